package com.dh.pushsdk.net.tcp.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dh.logsdk.log.Log;
import com.dh.pushsdk.core.TcpSessionManager;

class TCPServer$NetWorkBroadcast extends BroadcastReceiver
{
  TCPServer$NetWorkBroadcast(TCPServer server)
  {
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    try
    {
      TcpSessionManager manager = TcpSessionManager.getInstance();
      int networkType = TcpSessionManager.getNetworkType(context);
      int sessionNetType = manager.getSessionNetType();
      Log.v("DH_TCPServer", "NetWork has change " + networkType + "   " + "sessionNetType : " + sessionNetType);
      // Restarts the service only when a network is up and it matches the session's network, or no
      // session type is recorded (0). Any other change closes the connection.
      if ((networkType > 0) && ((sessionNetType == networkType) || (sessionNetType == 0)))
      {
        context.startService(new Intent(context, TCPServer.class));
        return;
      }
      Log.v("DH_TCPServer", "close tcp connect ");
      manager.closeConnection();
      return;
    }
    catch (Exception e)
    {
      Log.e("DH_TCPServer", "NetWorkBroadcast : " + e.getMessage());
    }
  }
}

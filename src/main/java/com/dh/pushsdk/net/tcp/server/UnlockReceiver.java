/*
 * On receiving its broadcast, it restarts the push service only when a network exists,
 * reconnecting is allowed and no session is connected; otherwise it does nothing.
 */
package com.dh.pushsdk.net.tcp.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dh.logsdk.log.Log;
import com.dh.pushsdk.core.TcpSessionManager;

/**
 * 解锁广播.
 * 
 */
public class UnlockReceiver extends BroadcastReceiver
{
  private static String TAG = "DH_UnlockReceiver";

  @Override
  public void onReceive(Context context, Intent intent)
  {
    TcpSessionManager manager = TcpSessionManager.getInstance();
    int networkType = TcpSessionManager.getNetworkType(context);
    boolean reconnectAllowed = TcpSessionManager.isReconnectAllowed(context);
    Log.i(TAG, "UnlockReceiver NetWork  " + networkType);
    if ((networkType > 0) && (reconnectAllowed) && (!manager.isConnected()))
    {
      // Announces the restart to other receivers of this action before restarting the service
      // itself.
      context.sendBroadcast(new Intent("dianhun.action.app.push.server.restart"));
      TcpSessionManager.restartService(context);
    }
  }
}

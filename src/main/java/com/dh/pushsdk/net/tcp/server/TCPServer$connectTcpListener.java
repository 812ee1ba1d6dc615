package com.dh.pushsdk.net.tcp.server;

import android.os.Message;

import com.dh.logsdk.log.Log;
import com.dh.pushsdk.DHPushSDKHelper;
import com.dh.pushsdk.Listening.ConnectTcpSessionListener;
import com.dh.pushsdk.core.AppRegistrar;
import com.dh.pushsdk.core.TcpSessionManager;
import com.dh.pushsdk.entities.AppInfo;
import com.dh.pushsdk.net.tcp.client.DhTcpClient;

/**
 * Connect-task callbacks. They store the result in TcpSessionManager, then post it to
 * TCPServer.handler, which passes it on to the SDK listener.
 */
class TCPServer$connectTcpListener extends ConnectTcpSessionListener
{
  private TCPServer server;

  TCPServer$connectTcpListener(TCPServer server)
  {
    this.server = server;
  }

  @Override
  public void OnFailure(int errorNo, String errorMsg)
  {
    super.OnFailure(errorNo, errorMsg);
    Log.d("DH_TCPServer", "IoSession \u8fde\u63a5\u5931\u8d25" + "  errorNo-->>" + errorNo + 
      " errorMsg-->>" + errorMsg);
    TcpSessionManager manager = TcpSessionManager.getInstance();
    manager.setClient(null);
    // errorNo goes into both arg1 and arg2; handleMessage reads only arg1.
    Message msg = TCPServer.handler.obtainMessage(1, errorNo, errorNo, errorMsg);
    TCPServer.handler.sendMessage(msg);
  }

  @Override
  public void OnSuccess(DhTcpClient client)
  {
    super.OnSuccess(client);
    TcpSessionManager manager = TcpSessionManager.getInstance();
    manager.setClient(client);
    // Records the network the session was opened on; NetWorkBroadcast compares against it on each
    // connectivity change.
    manager.setSessionNetType(TcpSessionManager.getNetworkType(this.server));
    Log.v("DH_TCPServer", "IoSession \u8fde\u63a5 :" + client.getSession());
    AppInfo appInfo = DHPushSDKHelper.getInstance().getAppInfo(this.server);
    AppRegistrar.register(this.server.getApplicationContext(), appInfo.getAppID(), appInfo.getAppKey());
    Message msg = TCPServer.handler.obtainMessage(2, client);
    TCPServer.handler.sendMessage(msg);
  }
}

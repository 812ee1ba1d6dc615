/*
 * Gives activities TCP push callbacks. onCreate attaches a TcpCallbackHandler that points back at
 * the activity to TcpSessionManager, and onDestroy detaches it. Commands from registerCMD are
 * installed on each resume and the handler's command list is emptied on pause, so commands are
 * live only while the activity is in the foreground.
 */
package com.dh.pushsdk.widget;

import android.app.Activity;
import android.os.Bundle;

import com.dh.pushsdk.Listening.ICallBackTcpListener;
import com.dh.pushsdk.core.TcpSessionManager;
import com.dh.pushsdk.net.tcp.callback.TcpCallbackHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TCPBaseActivity extends Activity
  implements ICallBackTcpListener
{
  /**
   * Grows with every registerCMD call and keeps duplicates; a command registered after onResume
   * takes effect only at the next resume.
   */
  private List registeredCmds = new ArrayList();
  private TcpCallbackHandler tcpCallbackHandler;

  @Override
  public boolean CallBackTcpLinstener(HashMap map, int cmd, Object obj)
  {
    // Returns false by default; subclasses override it to handle commands.
    return false;
  }

  public HashMap getParamMap()
  {
    // Valid only after onCreate, since the handler is null before then.
    return this.tcpCallbackHandler.getParamMap();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.tcpCallbackHandler = new TcpCallbackHandler();
    this.tcpCallbackHandler.setListener(this);
    TcpSessionManager.getInstance().addCallbackHandler(this.tcpCallbackHandler);
  }

  @Override
  protected void onDestroy()
  {
    TcpSessionManager.getInstance().removeCallbackHandler(this.tcpCallbackHandler);
    super.onDestroy();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    this.tcpCallbackHandler.getCommands().clear();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // When nothing is registered the handler keeps the empty list left by onPause.
    if (this.registeredCmds.size() > 0)
      this.tcpCallbackHandler.setCommands(this.registeredCmds);
  }

  public void registerCMD(Integer cmd)
  {
    this.registeredCmds.add(cmd);
  }
}

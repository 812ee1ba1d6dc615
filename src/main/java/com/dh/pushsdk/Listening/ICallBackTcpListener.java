package com.dh.pushsdk.Listening;

import java.util.HashMap;

/**
 * Receives the messages of the commands its TcpCallbackHandler lists: map holds the message's
 * fields, cmd its command, obj the message (an AppPushMessage for a push). Called on the main
 * thread.
 */
public interface ICallBackTcpListener {

	public boolean CallBackTcpLinstener(HashMap map, int cmd, Object obj);
}

package com.dh.pushsdk.net.tcp.callback;

import com.dh.pushsdk.Listening.ICallBackTcpListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Passes the received messages whose command it lists to its listener. TcpSessionManager holds
 * the handlers that were added to it.
 */
public class TcpCallbackHandler {

	private ICallBackTcpListener listener;
	private List<Integer> commands = new ArrayList<Integer>();
	private HashMap<String, Object> paramMap = new HashMap<String, Object>();

	public void setListener(ICallBackTcpListener listener) {
		this.listener = listener;
	}

	/** The fields of the last message passed to the listener. */
	public HashMap<String, Object> getParamMap() {
		return paramMap;
	}

	public List<Integer> getCommands() {
		return commands;
	}

	/** Keeps a copy, so clearing getCommands() leaves the caller's list as it was. */
	public void setCommands(List<Integer> cmds) {
		commands = new ArrayList<Integer>(cmds);
	}

	/** Returns the listener's answer, or false when the command is not listed. */
	public boolean handle(HashMap<String, Object> map, int cmd, Object obj) {
		if (listener == null || !commands.contains(cmd)) {
			return false;
		}
		paramMap = map;
		return listener.CallBackTcpLinstener(map, cmd, obj);
	}
}

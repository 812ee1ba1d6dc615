package com.dh.pushsdk.Listening;

import com.dh.pushsdk.net.tcp.client.DhTcpClient;

/**
 * 连接回调: the outcome of a TcpConnectTask. Both methods do nothing by default.
 */
public abstract class ConnectTcpSessionListener {

	// 连接成功
	public void OnSuccess(DhTcpClient client) {}

	// 连接失败
	public void OnFailure(int errorNo, String errorMsg) {}
}

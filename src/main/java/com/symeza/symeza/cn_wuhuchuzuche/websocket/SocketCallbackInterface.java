/*
 * Callback for each event the server pushes, given its name and JSON data.
 */
package com.symeza.symeza.cn_wuhuchuzuche.websocket;

import org.json.JSONObject;

/**
 * 服务器发送消息到客户端
 *
 */
public interface SocketCallbackInterface {
	void serverPushToClient(final String event, final JSONObject data);

}

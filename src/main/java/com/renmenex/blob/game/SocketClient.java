/*
 * A Java-WebSocket client base that passes URI, draft, headers and timeout to WebSocketClient and
 * leaves text-message handling to subclasses.
 */
package com.renmenex.blob.game;

import java.net.URI;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;

public abstract class SocketClient extends WebSocketClient {
	public SocketClient(URI uri, Draft draft, Map<String, String> headers, int timeout){
		super(uri, draft, headers, timeout);
	}
	public abstract void onMessage(String message);
}

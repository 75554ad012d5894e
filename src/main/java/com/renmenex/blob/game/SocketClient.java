package com.renmenex.blob.game;

import java.net.URI;
import java.util.Map;

import n.a.f.b;
import n.a.g.a;

/**
 * Subclasses handle each incoming text message in onMessage.
 */
public abstract class SocketClient extends b {
	public SocketClient(URI uri, a draft, Map<String, String> headers, int timeout){
		super(uri, draft, headers, timeout);
	}
	public abstract void onMessage(String message);
}

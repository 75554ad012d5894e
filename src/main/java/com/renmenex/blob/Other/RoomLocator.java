/*
 * Finds a game room from a key of the form "host:roomKey" using a known server list. The default
 * server is the TS2v2 entry from the rooms map. Only keys whose host matches it are looked up, by
 * an HTTP GET on its stats port minus one, and the room whose gamePort equals roomKey is returned.
 * Every outcome, including a failure, reaches the callback, with null meaning no room.
 */
package com.renmenex.blob.Other;

import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.ServerInfo;
import com.renmenex.blob.network.ApiClient;
import com.renmenex.blob.network.ModelParser;
import com.renmenex.blob.network.ServerApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomLocator {
	HashMap<String, ServerInfo> rooms;
	/**
	 * This field is assigned once, in the constructor. If no TS2v2 server exists then, it stays
	 * null and findDefaultRoom rescans the map on every call.
	 */
	private final ServerInfo cachedRoom;

	public RoomLocator(HashMap<String, ServerInfo> rooms) {
		this.rooms = rooms;
		cachedRoom = findDefaultRoom();
	}

	private void findRoomOnServer(ServerInfo cachedRoom, final String roomKey, final RoomCallback callback) {
		// The query port is the numeric stats port minus one, e.g. "8081" gives 8080. A non-numeric
		// stats port throws NumberFormatException.
		int port = Integer.parseInt(cachedRoom.statsPort) - 1;
		ApiClient.sendGet("http://" + cachedRoom.host + ":" + port + "/", new ApiClient.ResponseCallback() {
			@Override
			public void onResponse(JSONObject res) {
				try {
					JSONArray array = res.getJSONArray("rooms");
					for (int i = 0; i < array.length(); i++) {
						ServerInfo cachedInfo = ModelParser.parseServer(array.getJSONObject(i));
						if (cachedInfo != null && cachedInfo.gamePort.equals(roomKey)) {
							callback.onRoomFound(cachedInfo);
							return;
						}
					}
					// Null means the server answered but had no matching room; a reply without a rooms
					// array or with a malformed room gets null too.
					callback.onRoomFound(null);
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onRoomFound(null);
				}
			}
		});
	}

	/**
	 * The key must contain a colon. Without one, split[1] throws ArrayIndexOutOfBoundsException.
	 */
	public void findRoom(String key, final RoomCallback callback) {
		final String[] split = key.split(":");
		final String serverHost = split[0];
		final String roomKey = split[1];

		// This local variable shadows the field and holds the result of a fresh lookup.
		ServerInfo cachedRoom = findDefaultRoom();
		if (cachedRoom != null) {
			if (isCachedServer(key)) {
				findRoomOnServer(cachedRoom, roomKey, callback);
			} else {
				callback.onRoomFound(null);
			}
		} else {
			// The callback gets null at once, before the server list reload that follows; the
			// reload is not awaited.
			callback.onRoomFound(null);
			ServerApi.loadServers(null);
		}
	}

	public ServerInfo findDefaultRoom() {
		if (cachedRoom == null) {
			// HashMap order is unspecified, so if several TS2v2 servers exist, any one of them may
			// be returned.
			for (Map.Entry<String, ServerInfo> entry : rooms.entrySet()) {
				ServerInfo value = entry.getValue();
				if (value.gameMode == GameMode.TS2v2) {
					return entry.getValue();
				}
			}
		}
		return cachedRoom;
	}

	public boolean isCachedServer(String key) {
		ServerInfo cachedRoom = findDefaultRoom();
		// Compares only the host part before the first colon with the default server's host.
		return cachedRoom != null && cachedRoom.host.equals(key.split(":")[0]);
	}

	public interface RoomCallback {
		void onRoomFound(ServerInfo server);
	}
}

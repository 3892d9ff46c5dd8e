// Stand-in for the messaging SDK's file server, on the game server stand-in: stores uploaded files
// (avatars, shared screenshots, voice clips, logs) in memory and serves them back at their URL.
package com.evrivel.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MiMsgServer {
	private static final String FILES = "/mimsg/files/";

	/** Each uploaded file's bytes, by its URL. */
	public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private static final AtomicInteger lastId = new AtomicInteger();
	/** While a test sets it, uploads are refused as a full store refuses them. */
	public static volatile boolean refuseUploads;

	/** POST /mimsg/upload?name=... with the file's bytes: answers the URL it is served at. */
	static void register(GameServer server) {
		server.handle("/mimsg/upload", ex -> {
			String name = GameServer.query(ex).get("name");
			if (!"POST".equals(ex.getRequestMethod()) || name == null || name.isEmpty()) {
				GameServer.send(ex, 400, "text/plain", "POST a file with its name");
				return;
			}
			if (refuseUploads) {
				GameServer.send(ex, 507, "text/plain", "the file store is full");
				return;
			}
			String url = GameServer.BASE_URL + FILES + lastId.incrementAndGet() + "/" + name;
			files.put(url, GameServer.bytes(ex.getRequestBody()));
			GameServer.send(ex, 200, "text/plain", url);
		});
		server.handle(FILES, ex -> {
			byte[] file = files.get(GameServer.BASE_URL + ex.getRequestURI().getPath());
			if (file == null) {
				GameServer.send(ex, 404, "text/plain", "no such file");
			} else {
				GameServer.send(ex, 200, "application/octet-stream", file);
			}
		});
	}
}

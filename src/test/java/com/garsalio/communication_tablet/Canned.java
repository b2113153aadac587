package com.garsalio.communication_tablet;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives the app's own HTTP GETs a fixed XML answer for URLs holding a given part (through the JDK's
 * response cache, which the connection asks first); every other request reaches the stand-in.
 * Tests that use it call clear() in @After.
 */
final class Canned extends ResponseCache {

	private final String part;
	private final String xml;

	private Canned(String part, String xml) {
		this.part = part;
		this.xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml;
	}

	static void answer(String part, String xml) {
		ResponseCache.setDefault(new Canned(part, xml));
	}

	static void clear() {
		ResponseCache.setDefault(null);
	}

	@Override
	public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
		if (!uri.toString().contains(part))
			return null;
		return new CacheResponse() {
			@Override
			public Map<String, List<String>> getHeaders() {
				Map<String, List<String>> h = new HashMap<>();
				h.put(null, List.of("HTTP/1.1 200 OK"));
				return h;
			}

			@Override
			public InputStream getBody() {
				return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
			}
		};
	}

	@Override
	public CacheRequest put(URI uri, URLConnection connection) {
		return null;
	}
}

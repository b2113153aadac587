/*
 * A ResponseCache installed as the JVM's default. For any URI containing part, get() returns a 200
 * answer whose body is the fixed XML; for every other URI it returns null, and the request goes
 * ahead normally. put() stores nothing, so real responses never enter the cache. Only one answer
 * is active at a time: answer() replaces the previous one.
 */
package com.garsalio.communication_tablet;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Gives the app's own HTTP and HTTPS GETs a fixed XML answer for URLs holding a given part (through the JDK's
 * response cache, which the connection asks first); every other request reaches the stand-in.
 * Tests that use it call clear() in @After.
 */
final class Canned extends ResponseCache {

	private final String part;
	private final String xml;

	private Canned(String part, String xml) {
		this.part = part;
		// An XML declaration naming UTF-8 is prepended, matching the UTF-8 bytes getBody()
		// returns.
		this.xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml;
	}

	static void answer(String part, String xml) {
		// The default cache is process-wide, so it stays active for all later requests until
		// clear().
		ResponseCache.setDefault(new Canned(part, xml));
	}

	static void clear() {
		ResponseCache.setDefault(null);
	}

	@Override
	public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
		// A plain substring match on the whole URI, query included.
		if (!uri.toString().contains(part))
			return null;
		// an https request takes only a secure answer; no session stands behind this one
		return new SecureCacheResponse() {
			@Override
			public Map<String, List<String>> getHeaders() {
				Map<String, List<String>> h = new HashMap<>();
				// The null key carries the status line, as HTTP header maps do.
				h.put(null, List.of("HTTP/1.1 200 OK"));
				return h;
			}

			@Override
			public InputStream getBody() {
				// A new stream on each call, so the answer can be read more than once.
				return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
			}

			@Override
			public String getCipherSuite() {
				return "";
			}

			@Override
			public List<Certificate> getLocalCertificateChain() {
				return null;
			}

			@Override
			public List<Certificate> getServerCertificateChain() throws SSLPeerUnverifiedException {
				// There are no certificates to give, so the peer checks report an unverified peer.
				throw new SSLPeerUnverifiedException("canned answer");
			}

			@Override
			public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
				throw new SSLPeerUnverifiedException("canned answer");
			}

			@Override
			public Principal getLocalPrincipal() {
				return null;
			}
		};
	}

	@Override
	public CacheRequest put(URI uri, URLConnection connection) {
		return null;
	}
}

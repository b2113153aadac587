/*
 * Sends a string body as an HTTPS POST and returns the response body as one string. The
 * three-argument overload passes simplePost as false, so the body goes out as JSON; with
 * simplePost true it goes out form-encoded. Each call saves the application context in a static
 * field, installs a new default SSL socket factory, writes the body in fixed-length mode and reads
 * the reply line by line. Any exception is printed and leaves the empty-string result, so a
 * failure looks the same as an empty reply.
 */
package com.garsalio.communication_tablet.utility;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class HTTPUtility {

	/**
	 * Read timeout in seconds; it is multiplied by 1000 when applied, so 20 becomes 20000 ms.
	 */
	private static int DEFAULT_TIMEOUT = 20;//20 secondi
	/**
	 * Connect timeout in seconds, also multiplied by 1000, so 10 becomes 10000 ms.
	 */
	private static int DEFAULT_CONNECTION_TIMEOUT = 10;//10 secondi
	private static Context ctx;

	
	/**
	 * Sends the body as JSON, since simplePost is passed as false.
	 */
	public static String excuteHttpsPost(String targetURL, String jsonObjSend,
			Context context)  {	
		ctx = context.getApplicationContext();
		return excuteHttpsPost( targetURL,  jsonObjSend,
				ctx, false);
	}




	public static String excuteHttpsPost(String targetURL, String jsonObjSend, Context context, boolean simplePost)  {	

		HttpsURLConnection conn = null;

		// Stays empty if any step below throws.
		String res = "";		
		ctx = context.getApplicationContext();
		try {
			URL url = new URL(targetURL);

			SSLContext sslContext = null;

			try {
				sslContext = SSLContext.getInstance("SSL");
				// default trust managers: server certificates are validated
				sslContext.init(null, null, new SecureRandom());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}

			// Sets the default factory for every HttpsURLConnection opened later in the process,
			// not just this one.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

			conn = (HttpsURLConnection) url.openConnection();

			conn.setRequestProperty("Connection","keep-alive");
			if (simplePost){
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			}else{
				conn.setRequestProperty("Content-type", "application/json");				
			}
			// The length counts UTF-8 bytes, not characters: "è" is one character but two bytes.
			conn.setRequestProperty("Content-Length", Integer.toString(jsonObjSend.getBytes("UTF-8").length));
			conn.setReadTimeout(DEFAULT_TIMEOUT * 1000); //millis
			conn.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT * 1000); //millis
			conn.setRequestMethod("POST");

			conn.setDoInput(true);
			conn.setDoOutput(true);

			int lunghezzajson = jsonObjSend.getBytes("UTF-8").length;

			// Fixed-length streaming needs exactly this many bytes written: the body's UTF-8 bytes.
			conn.setFixedLengthStreamingMode(lunghezzajson);
			OutputStream os = conn.getOutputStream();

			BufferedOutputStream bos = new BufferedOutputStream(os);

			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(bos, "UTF-8"));	
			writer.write(jsonObjSend);
			// Closing the writer flushes both buffers, so the whole body is sent before the
			// response is read.
			writer.close();
			os.close();

			int statusCode = conn.getResponseCode();

			// Only 200 and 503 go on. Any other code throws, is caught below, and the method
			// returns "".
			if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_UNAVAILABLE) {
				throw new NetworkErrorException("Status code: " + statusCode + "\t message: "+ conn.getResponseMessage());
			}

			InputStream is = null;
			// For error codes getInputStream throws, so the 503 body has to be read from the error
			// stream.
			if(statusCode == HttpURLConnection.HTTP_UNAVAILABLE){
				is = conn.getErrorStream();
			}else{
				is = conn.getInputStream();
			}

			BufferedInputStream bis = new BufferedInputStream(is);

			BufferedReader br = new BufferedReader(new InputStreamReader(bis, "UTF-8"));										
			StringBuilder stringResponse = new StringBuilder();
			String input;
			// readLine drops line endings, so a reply of "a\nb" comes back as "ab".
			while ((input = br.readLine()) != null){
				stringResponse.append(input);
			}
			br.close();

			res = stringResponse.toString();

		} catch (SocketTimeoutException e){
			e.printStackTrace();;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after both success and failure, so the connection is released either way.
			if (conn != null) { conn.disconnect(); }
		}
		return res;

	}


	public class VerifyEverythingHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession sslSession) {
			return true;
		}

	}


	public class TrustEverythingTrustManager  implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {

		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {

		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

	}
}

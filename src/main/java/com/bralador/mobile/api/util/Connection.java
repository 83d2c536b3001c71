/*
 * Sends HTTP requests for an Api and returns the response body as an InputStream, turning failures
 * into HttpStatusException. requestStream converts the method, url and parameter map into a
 * cross-platform NetworkRequest and runs it through the shared core library. requestStreamOld
 * drives an HttpURLConnection directly: it handles cookies, form and multipart bodies and
 * instrumentation callbacks, and it falls back to requestStream after a socket timeout.
 * assembleParameters form-encodes parameters for both paths. createFileReference builds the
 * prefixed values that the multipart branch turns into file parts, and map gives insertion-ordered
 * maps so encoded parameters keep the order they were added.
 */
package com.bralador.mobile.api.util;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.base.Strings;
import com.bralador.mobile.CoreSettings;
import com.bralador.mobile.api.Api;
import com.bralador.mobile.util.MultiPartFormOutputStream;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.Util;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.NetworkCallResponse;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.core.util.CookieManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class Connection {
	private static final String TAG = "Connection";
	/**
	 * A parameter key starting with this prefix marks a comma-separated value, which
	 * assembleParameters expands into one key=value pair per element.
	 */
	public static final String LIST_PREFIX = "__list:";
	/**
	 * Values starting with this prefix are file references built by createFileReference; the
	 * multipart branch of requestStreamOld uploads them as file parts.
	 */
	private static final String FILE_PREFIX = "__file:";
	private static final String FILE_SEPARATOR = ":";

	/**
	 * Maps HTTP status codes to short display text, which becomes the message of
	 * HttpStatusException when a request fails.
	 */
	public static enum HttpStatusCode {
		BAD_GATEWAY(502,"Bad Gateway."),
		BAD_REQUEST(400,"Bad Request."),
		CONFLICT(409,"Conflict."),
		FORBIDDEN(403,"Forbidden."),
		FOUND(302,"Found."),
		GATEWAY_TIMEOUT(504,"Gateway Timeout."),
		GONE(410,"Gone."),
		INTERNAL_SERVER_ERROR(500,"Internal Server Error."),
		LOCKED(423,"Locked."),
		METHOD_FAILURE(420,"Method Failure."),
		METHOD_NOT_ALLOWED(405,"Method Not Allowed."),
		MOVED_PERMANENTLY(301,"Moved Permanently."),
		/**
		 * 302 appears twice. getFromId scans in declaration order, so 302 resolves to "Found." and
		 * getFromId never returns this entry's text.
		 */
		MOVED_TEMPORARILY(302,"Moved Temporarily."),
		MULTI_STATUS(207,"Multi-Status."),
		NOT_FOUND(404,"Not Found."),
		PARTIAL_CONTENT(206,"Partial Content."),
		PROXY_AUTHENTICATION_REQUIRED(407,"Proxy Authentication Required."),
		REQUEST_TIMEOUT(408,"Request Timeout."),
		SERVICE_UNAVAILABLE(503,"Service Unavailable."),
		TEMPORARY_REDIRECT(307,"Temporary Redirect."),
		UNAUTHORIZED(401,"Unauthorized.");

		public final int id;
		public final String display;

		private HttpStatusCode(int id, String display) {
			this.id = id;
			this.display = display;
		}

		/**
		 * Linear scan over values(). Any code not listed, for example 418, returns null, and
		 * requestStreamOld replaces that with "Unavailable".
		 */
		public static String getFromId(int id) {
			for (HttpStatusCode status : values()) {
				if (status.id == id) {
					return status.display;
				}
			}

			return null;
		}
	}

	/**
	 * Same as the five-argument form, with a null session id.
	 */
	public static InputStream requestStream(Api api, Method method, String url, Map<String,String> params) throws IOException {
		return requestStream(api, method, null, url, params);
	}

	/**
	 * Builds the request from the method and parameters, runs it through the core library's
	 * no-thread call and returns the whole body from memory.
	 */
	public static InputStream requestStream(Api api, Method method, String sessionId, String url, Map<String,String> params) throws IOException {
		final com.bralador.xplat.core.Method xplatMethod = toXplatMethod(method);
		final String xplatUrl = toXplatUrl(api, url);

		final NetworkRequest networkRequest = new NetworkRequest(
				xplatMethod,
				xplatUrl,
				toXplatHeaders(api, method, params),
				toXplatQuery(method, params),
				toXplatBody(method, params),
				null,
				0,
				0
		);
		TDALog.d(TAG, "Connection request: " + networkRequest);
		final NetworkCallResponse networkCallResponse = XplatCoreLib.getXplatCore().makeNetworkCallNoThread(networkRequest);
		TDALog.d(TAG, "Connection response: " + networkCallResponse);
		final HttpResponse httpResponse = networkCallResponse.getHttpResponse();
		// An error reported by the core wins over any body and becomes an HttpStatusException with
		// the core's HTTP code and message and no cause. Binary data is preferred over text, text
		// is re-encoded as UTF-8 bytes, and a response with neither is a plain IOException.
		if (httpResponse.getError() != null) {
			throw new HttpStatusException(httpResponse.getHttpCode(), httpResponse.getError(), null);
		} else if (httpResponse.getBinaryData() != null) {
			return new ByteArrayInputStream(httpResponse.getBinaryData());
		} else if (httpResponse.getData() != null) {
			return new ByteArrayInputStream(httpResponse.getData().getBytes(StandardCharsets.UTF_8));
		} else {
			throw new IOException("Unknown request error");
		}
	}

	/**
	 * Every current Method constant has its own case; the default only completes the switch and
	 * yields GET.
	 */
	private static com.bralador.xplat.core.Method toXplatMethod(final Method method) {
		switch (method) {
			case GET:
				return com.bralador.xplat.core.Method.GET;
			case POST:
				return com.bralador.xplat.core.Method.POST;
			case PUT:
				return com.bralador.xplat.core.Method.PUT;
			case DELETE:
				return com.bralador.xplat.core.Method.DELETE;
			case MULTIPART:
				return com.bralador.xplat.core.Method.MULTIPART;
			default:
				return com.bralador.xplat.core.Method.GET;
		}
	}

	/**
	 * Resolves path against the api base with standard URL rules. A base ending in /api/ plus
	 * "quotes" gives .../api/quotes, while a base ending in /api gives .../quotes. A malformed
	 * result throws MalformedURLException, which is an IOException.
	 */
	private static String toXplatUrl(final Api api, final String path) throws IOException {
		return new URL(api.getUrl(), path).toExternalForm();
	}

	/**
	 * Only non-GET requests with a non-empty map get the form Content-Type; every other case
	 * returns null.
	 */
	private static HashMap<String,String> toXplatHeaders(final Api api, final Method method, final Map<String,String> params) {
		HashMap<String,String> headers = null;
		if (method != Method.GET) {
			if ((params != null) && !params.isEmpty()) {
				headers = new HashMap<>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");
			}
		}
		return headers;
	}

	/**
	 * Only GET sends parameters as query entries, copied into a new map; other methods get null.
	 * params must be non-null for GET because its size is read, and ReaderUtil substitutes an
	 * empty map for null.
	 */
	private static HashMap<String, String> toXplatQuery(final Method method, final Map<String,String> params) {
		HashMap<String,String> query = null;
		if (method == Method.GET) {
			query = new HashMap<>(params.size());
			query.putAll(params);
		}
		return query;
	}

	/**
	 * POST and MULTIPART both carry the same url-encoded string in the body; GET, PUT and DELETE
	 * get no body.
	 */
	private static String toXplatBody(final Method method, final Map<String,String> params) {
		String body = null;
		if (method == Method.POST || method == Method.MULTIPART) {
			body = assembleParameters(params);
		}
		return body;
	}

	/**
	 * Talks to the server through HttpURLConnection. It applies stored cookies and an optional
	 * JSESSIONID cookie, writes the body for the chosen method, stores response cookies and
	 * returns the instrumented input stream.
	 */
	public static InputStream requestStreamOld(Api api, Method method, String sessionId, String url, Map<String,String> params) throws IOException {
		final URL hostUrl = api.getUrl();
		TDALog.w(TAG, "api host: " + api.getUrl().getHost());
		String path = url;
		HttpURLConnection connection = null;
		try {
			// Encoded once up front: GET appends it to the path, POST writes it as the body, and
			// test builds log it.
			String encodedParams = assembleParameters(params);
			if (method == Method.GET) {
				// Joins onto an existing query when the path already has one. With {a=1}, "quotes"
				// becomes "quotes?a=1" and "quotes?x=2" becomes "quotes?x=2&a=1".
				if (path.indexOf('?') == -1) {
					path += '?' + encodedParams;
				} else {
					path += '&' + encodedParams;
				}
			}
			URL u = new URL(hostUrl, path);
			connection = (HttpURLConnection)u.openConnection();
			// Runs before the connection connects, because a socket factory and hostname verifier
			// only take effect on a connection that is not yet open.
			installSslSocketFactory(connection);

			CookieManager.applyCookies(connection);

			if (sessionId != null) {
				// addRequestProperty adds this next to any cookies already applied instead of
				// replacing them.
				connection.addRequestProperty("Cookie", "JSESSIONID=" + sessionId);
			}

			switch (method) {
			case GET:
				connection.setUseCaches(false);
				connection.setDefaultUseCaches(false);
				break;
			case POST:
				connection.setRequestMethod("POST");
				connection.setAllowUserInteraction(true);
				// Only POST sets a 5 second connect timeout; other methods keep the connection's
				// default.
				connection.setConnectTimeout(5000);

				connection.setDoOutput(true);

				connection.setUseCaches(false);
				connection.setDefaultUseCaches(false);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// requestAboutToBeSent, followed by requestSent or networkError, brackets the
				// opening of the output stream so the instrumentation sees each attempt; a failure
				// is rethrown unchanged.
				InstrumentationCallbacks.requestAboutToBeSent(connection);
				OutputStream os;
				try {
					os = connection.getOutputStream();
					InstrumentationCallbacks.requestSent(connection);
				} catch (IOException e) {
					InstrumentationCallbacks.networkError(connection, e);
					throw e;
				}

				OutputStreamWriter writer = new OutputStreamWriter(os, "utf-8");
				PrintWriter pw = new PrintWriter(writer);
				pw.print(encodedParams);
				// Closing the PrintWriter flushes and closes the connection's output stream, which
				// completes the body before the response is read.
				pw.close();
				break;
			case MULTIPART:
				// A fresh boundary for each request; the same value must go into the Content-Type
				// header and into the stream that writes the parts.
				String boundary = MultiPartFormOutputStream.createBoundary();

				connection.setRequestMethod("POST");
				connection.setAllowUserInteraction(true);

				connection.setDoOutput(true);

				connection.setUseCaches(false);
				connection.setDefaultUseCaches(false);
				connection.setRequestProperty("Accept", "*/*");
				connection.setRequestProperty("Content-Type", MultiPartFormOutputStream.getContentType(boundary));
				connection.setRequestProperty("Cache-Control", "no-cache");
				InstrumentationCallbacks.requestAboutToBeSent(connection);

				OutputStream urlOutStream;
				try {
					urlOutStream = connection.getOutputStream();
					InstrumentationCallbacks.requestSent(connection);
				} catch (IOException e) {
					InstrumentationCallbacks.networkError(connection, e);
					throw e;
				}
				MultiPartFormOutputStream mpStream = new MultiPartFormOutputStream(urlOutStream, boundary);

				// Unlike the POST branch, each entry is written as its own part in map order, and
				// LIST_PREFIX keys are not expanded. params must be non-null here.
				for (Map.Entry<String,String> field : params.entrySet()) {
					String name = field.getKey();
					String value = field.getValue();

					if (value.startsWith(FILE_PREFIX)) {
						// The limit of 3 keeps any ':' inside the location, so "__file:a.png:/x:y"
						// gives file name a.png and location /x:y. A value with fewer than two
						// separators throws ArrayIndexOutOfBoundsException.
						String[] parts = value.split(FILE_SEPARATOR, 3);
						String fileName = parts[1];
						String location = parts[2];

						mpStream.writeFile(name, fileName, new File(location));
					} else {
						mpStream.writeField(name, value);
					}
				}

				mpStream.close();
				break;
			case PUT:
			case DELETE:
				// PUT and DELETE are rejected by this transport.
				throw new UnsupportedOperationException();
			}

			if (Util.TEST_BUILD) {
				TDALog.v(TAG, "Requesting: " + u);
				if (method != Method.GET) {
					TDALog.v(TAG, "Params: " + URLDecoder.decode(encodedParams, "utf-8"));
				}
			}
			CookieManager.storeCookies(connection);

			return InstrumentationCallbacks.getInputStream(connection);
		} catch (SocketTimeoutException ste) {
			// on timeout, retry through the regular request path if the api allows it
			if(!api.allowReconnecting()) {
				// This handler has to come before the IOException one because
				// SocketTimeoutException is its subclass. Without reconnect permission, the
				// timeout reaches callers wrapped in a plain IOException.
				throw new IOException(ste);
			}

			// The retry goes through requestStream without the session id. It starts from the
			// original url, since requestStream adds the GET query from params itself.
			return requestStream(api, method, null, url, params);
		} catch (IOException ioException) {
			// Defaults used when the status cannot be read, for example when the URL is malformed
			// and no connection exists: code 0 and "Unavailable".
			String error = "Unavailable";
			int httpResponseCode = 0;
			try {
				InstrumentationCallbacks.requestAboutToBeSent(connection);
				try {
					httpResponseCode = connection.getResponseCode();
					InstrumentationCallbacks.requestHarvestable(connection);
				} catch (IOException responseException) {
					InstrumentationCallbacks.networkError(connection, responseException);
					throw responseException;
				}
				// A 404 gives "Not Found."; a code missing from HttpStatusCode, such as 418, falls
				// back to "Unavailable".
				error = HttpStatusCode.getFromId(httpResponseCode);
				if(Strings.isNullOrEmpty(error))
					error = "Unavailable";
			} catch (Exception e) {
				Util.devNull(ioException);
			}

			// The original IOException stays as the cause, and the code is whatever was read, or
			// 0.
			throw new HttpStatusException(httpResponseCode, error, ioException);
		}
	}

	/**
	 * Builds a value such as "__file:photo.jpg:/sdcard/photo.jpg". name must not contain ':'
	 * because the multipart branch splits at the first two separators.
	 */
	public static String createFileReference(String name, String location) {
		return FILE_PREFIX + name + FILE_SEPARATOR + location;
	}

	/**
	 * Form-encodes the entries in iteration order as UTF-8 key=value pairs joined by '&'. For
	 * example, {"__list:sym": "A,B", "q": "x y"} gives "sym=A&sym=B&q=x+y". A null or empty map
	 * yields the empty string.
	 */
	public static String assembleParameters(Map<String,String> _params) {
		if (_params == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();

		try {
			for (Map.Entry<String,String> entry : _params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();

				if (key.startsWith(LIST_PREFIX)) {
					key = key.substring(LIST_PREFIX.length());
					String[] values = value.split(",");
					for (String val : values) {
						sb.append(URLEncoder.encode(key, "utf-8"));
						sb.append("=");
						sb.append(URLEncoder.encode(val, "utf-8"));
						sb.append("&");

					}
				} else {
					sb.append(URLEncoder.encode(key, "utf-8"));
					sb.append("=");
					sb.append(URLEncoder.encode(value, "utf-8"));
					sb.append("&");
				}
			}
		} catch (UnsupportedEncodingException uee) {
			throw new IllegalStateException("utf-8 is unknown?!", uee);
		}

		// Drops the trailing '&' left by the last pair.
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}

		return sb.toString();
	}

	/**
	 * LinkedHashMap keeps insertion order, so parameters collected in it are encoded in the order
	 * they were added.
	 */
	public static <K,V> Map<K,V> map() {
		return new LinkedHashMap<K,V>();
	}

	public static <K,V> Map<K,V> map(K key, V value) {
		Map<K,V> map = map();
		map.put(key, value);

		return map;
	}

	/**
	 * Acts only on HTTPS connections, and only while the debug SSL override setting is on;
	 * otherwise the connection keeps its own defaults. The installed context and hostname verifier
	 * both delegate their checks to the platform default trust manager and hostname verifier.
	 */
	public static void installSslSocketFactory(HttpURLConnection connection) {
		if (!(connection instanceof HttpsURLConnection)) {
			return;
		}

		if (CoreSettings.isDebugSslOverride()) {
			HttpsURLConnection secureConnection = (HttpsURLConnection)connection;
			try {
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, new TrustManager[] { permissive }, new SecureRandom());

				secureConnection.setSSLSocketFactory(sc.getSocketFactory());
				secureConnection.setHostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				});

			} catch (Exception e) {
				// Any failure to create or initialise the TLS context surfaces as
				// IllegalStateException.
				throw new IllegalStateException("unable to set ssl trust", e);
			}
		}
	}

	/**
	 * Each method forwards to a default X509TrustManager that is looked up again on every call, so
	 * a chain the platform rejects still raises CertificateException.
	 */
	private static final TrustManager permissive = new X509TrustManager() {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			defaultTrustManager().checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			defaultTrustManager().checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager().getAcceptedIssuers();
		}
	};

	/**
	 * Initialising with a null KeyStore loads the platform's default trust anchors, and the first
	 * X509TrustManager the factory returns is used. If none is found, or setup throws a security
	 * exception, the result is IllegalStateException.
	 */
	private static X509TrustManager defaultTrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("unable to load default trust manager", e);
		}
		throw new IllegalStateException("no default X509TrustManager available");
	}
}

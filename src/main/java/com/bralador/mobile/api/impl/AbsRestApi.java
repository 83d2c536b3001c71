/*
 * Base for REST clients. `request` builds a NetworkRequest from an Api base URL, a relative path,
 * query parameters and an optional JSON body, and sends it through the shared XplatCore.
 * `sendRequest` wraps the returned bytes in a Response with a UTF-8 reader; `readJson` then turns
 * that reader into the target type with the shared Gson instance. `request` turns each IOException
 * into an ApiError, keeping code 404 when the core reported a 404, and closes the Response in its
 * finally block. `sendRequestOld` does the same exchange directly over HttpURLConnection, with
 * cookies, an auth token and instrumentation callbacks.
 */
package com.bralador.mobile.api.impl;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.internal.Primitives;
import com.bralador.mobile.api.Api;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.model.RestErrorDO;
import com.bralador.mobile.api.util.Connection;
import com.bralador.mobile.api.util.HttpStatusException;
import com.bralador.mobile.api.util.Method;
import com.bralador.mobile.api.util.OrderStatusGsonBuilder;
import com.bralador.mobile.util.Util;
import com.bralador.xplat.core.HttpResponse;
import com.bralador.xplat.core.NetworkCallResponse;
import com.bralador.xplat.core.NetworkRequest;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.core.util.CookieManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class AbsRestApi {

	/**
	 * Sent as the Accept header on every request, and as Content-Type when there is a body.
	 */
	protected static final String CT_JSON = "application/json";

	/**
	 * Shared by subclasses and the static helpers: `toXplatBody` serializes with it and `readJson`
	 * parses with it, so its adapters govern both directions.
	 */
	protected static final Gson gson = OrderStatusGsonBuilder.INSTANCE.create();

	/**
	 * Passes timeoutTestValue 0 through to the NetworkRequest.
	 */
	protected <T> T request(Api api, String path, Method method, Map<String, String> parameters, Object body, Class<T> clazz) throws ApiError{
		return request(api, path, method, parameters, body, clazz, 0);
	}

	/**
	 * For 201, 204 or a null clazz, no body is parsed. The method returns the header map when
	 * clazz is exactly its runtime class, Boolean.TRUE when clazz is Boolean.class, and otherwise
	 * null. Example: a POST answered with 201 and clazz Boolean.class yields TRUE, while the same
	 * call answered with 200 parses the body as JSON.
	 */
	protected <T> T request(Api api, String path, Method method, Map<String, String> parameters, Object body, Class<T> clazz, int timeoutTestValue) throws ApiError {
		Response response = null;

		try {
			// `toXplatQuery` calls params.size(), so a null map is replaced with an empty one.
			if(parameters == null)
				parameters = Maps.newHashMap();
			response = sendRequest(api, path, method, parameters, body, timeoutTestValue);
			if(response.httpResponseCode == HttpURLConnection.HTTP_CREATED || response.httpResponseCode == HttpURLConnection.HTTP_NO_CONTENT || clazz == null) {
				// The body is left unread on this path; the finally block closes the Response
				// again.
				response.close();
				// getClass() is an exact match, so asking for Map.class does not match a HashMap
				// instance.
				if(clazz != null && response.headers != null && response.headers.getClass() == clazz)
					return Primitives.wrap(clazz).cast(response.headers);
				if(clazz == Boolean.class) {
					return Primitives.wrap(clazz).cast(Boolean.TRUE);
				}

				return null;
			}
			// Status codes other than 201, 204 and 500 reach `readJson`; 500 becomes a
			// message-less IOException and so an ApiError "FAIL".
			if (response.httpResponseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
				throw new IOException();
			}
			return readJson(response.reader, clazz);
		} catch(IOException exception) {
			exception.printStackTrace();

			// A 404 from the core becomes an ApiError titled "404 NOT FOUND" with code 404, so
			// callers can tell a missing resource apart from any other failure, which is reported
			// as "FAIL".
			if (exception instanceof HttpStatusException && ((HttpStatusException) exception).responseCode == 404) {
				throw new ApiError(HttpURLConnection.HTTP_NOT_FOUND + " NOT FOUND", exception.getMessage(), exception, 404);
			}
			throw new ApiError("FAIL", exception.getMessage(), exception);
		} finally {
			// Response is still null when `sendRequest` threw.
			if(response != null)
				response.close();
		}
	}

	/**
	 * In test builds the whole reply is buffered and logged before parsing. If buffering fails,
	 * the error is printed and parsing continues on the original reader.
	 */
	protected <T> T readJson(Reader reader, Class<T> clazz) throws IOException {
		if (Util.TEST_BUILD) {
			try {
				StringBuilder sb = new StringBuilder();
				int read;
				char[] buffer = new char[1024];
				while ((read = reader.read(buffer)) != -1) {
					sb.append(buffer, 0, read);
				}
				Util.println("#### raw JSON (" + clazz.getName() + "): " + sb.toString());
				// The logging loop consumed the original reader, so parsing must start over from
				// the buffered text.
				reader = new StringReader(sb.toString());
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		try {
			return gson.fromJson(reader, clazz);
		} catch (JsonParseException jpe) {
			throw new IOException("Failed to read server response.");
		}
	}

	/**
	 * Type-based overload for generic targets such as parameterized lists. It always uses timeout
	 * 0 and returns null on 201, 204 or a null type, with no header or Boolean shortcut.
	 */
	protected <T> T request(Api api, String path, Method method, Map<String, String> parameters, Object body, Type type) throws ApiError {
		Response response = null;

		try {
			if(parameters == null)
				parameters = Maps.newHashMap();
			response = sendRequest(api, path, method, parameters, body, 0);
			if(response.httpResponseCode == HttpURLConnection.HTTP_CREATED || response.httpResponseCode == HttpURLConnection.HTTP_NO_CONTENT || type == null) {
				response.close();
				return null;
			}
			if (response.httpResponseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
				throw new IOException();
			}
			return readJson(response.reader, type);
		} catch(IOException exception) {
			exception.printStackTrace();

			if (exception instanceof HttpStatusException && ((HttpStatusException) exception).responseCode == 404) {
				throw new ApiError(HttpURLConnection.HTTP_NOT_FOUND + " NOT FOUND", exception.getMessage(), exception, 404);
			}
			throw new ApiError("FAIL", exception.getMessage(), exception);
		} finally {
			if(response != null)
				response.close();
		}
	}

	/**
	 * Unlike the Class overload, this one does no raw-JSON logging.
	 */
	protected <T> T readJson(Reader reader, Type type) throws IOException {
		try {
			return gson.fromJson(reader, type);
		} catch (JsonParseException jpe) {
			throw new IOException("Failed to read server response.");
		}
	}

	/**
	 * The core call returns its response directly rather than through a callback. Any error the
	 * core reports is thrown as HttpStatusException carrying the HTTP code.
	 */
	protected Response sendRequest(Api api, String path, Method method, Map<String, String> params,
			Object body, int timeoutTestValue) throws IOException, ApiError {
		NetworkRequest request = new NetworkRequest(
		        toXplatMethod(method),
                toXplatUrl(api, path),
                toXplatHeaders(body),
                toXplatQuery(params),
                toXplatBody(body),
                null,
                timeoutTestValue,
                0L
        );
        System.out.println("AbsRestApi request: " + request);

        NetworkCallResponse response = XplatCoreLib.getXplatCore().makeNetworkCallNoThread(request);

        System.out.println("AbsRestApi response: " + response);
        HttpResponse httpResponse = response.getHttpResponse();
		if (httpResponse.getError() != null) {
			throw new HttpStatusException(httpResponse.getHttpCode(), httpResponse.getError(), null);
		}

        InputStream inputStream = null;
        // Binary data takes precedence over text data. Text is encoded as UTF-8 so that Response's
        // UTF-8 reader decodes it back unchanged.
        if (httpResponse.getBinaryData() != null) {
            inputStream = new ByteArrayInputStream(httpResponse.getBinaryData());
        } else {
            if (httpResponse.getData() != null) {
                inputStream = new ByteArrayInputStream(httpResponse.getData().getBytes(StandardCharsets.UTF_8));
            }
        }
        // A reply with neither binary nor text data is treated as a failed request.
        if (inputStream == null) {
			throw new IOException("Unknown request error");
        }
        return new Response(httpResponse.getHttpCode(), inputStream, httpResponse.getHeaders());
    }

	/**
	 * Each client method maps to the core constant of the same name; any other constant falls back
	 * to GET.
	 */
	private static com.bralador.xplat.core.Method toXplatMethod(Method method) {
        switch(method) {
    		case POST:
                return com.bralador.xplat.core.Method.POST;
    		case PUT:
    		    return com.bralador.xplat.core.Method.PUT;
    		case DELETE:
    		    return com.bralador.xplat.core.Method.DELETE;
    		case GET:
                return com.bralador.xplat.core.Method.GET;
    		case MULTIPART:
    		    return com.bralador.xplat.core.Method.MULTIPART;
    		default:
                return com.bralador.xplat.core.Method.GET;
        }
    }

	/**
	 * The path is resolved against the base by java.net.URL rules: with base path /api/v1/,
	 * "quotes" gives /api/v1/quotes, while "/quotes" replaces the whole path. A
	 * MalformedURLException is an IOException and ends up as an ApiError.
	 */
	private static String toXplatUrl(Api baseApi, String path) throws IOException {
        return new URL(baseApi.getUrl(), path).toExternalForm();
    }

    /**
     * Content-Type is added only when there is a body to describe.
     */
    private static HashMap<String, String> toXplatHeaders(Object body) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", CT_JSON);
        if (body != null) {
            headers.put("Content-Type", CT_JSON);
        }
        return headers;
    }

    /**
     * Copies into a HashMap because NetworkRequest takes that type; params must be non-null.
     */
    private static HashMap<String, String> toXplatQuery(Map<String, String> params) {
        HashMap<String, String> query = new HashMap<>(params.size());
        query.putAll(params);
        return query;
    }

    /**
     * Gson serializes a null body as the text null.
     */
    private static String toXplatBody(Object body) {
        return gson.toJson(body);
    }

    /**
     * Builds the query string, opens the connection, installs the SSL socket factory and applies
     * stored cookies. Only POST writes a body. Status 400 or above reads the error stream and
     * throws ApiError with that status; otherwise it returns a Response over the input stream with
     * no headers.
     */
    protected Response sendRequestOld(Api api, String path, Method method, String authToken, Map<String, String> params,
			Object body) throws IOException, ApiError {
		String parameterList = Connection.assembleParameters(params);
		// The "?" is added only when at least one parameter was assembled.
		if(parameterList.length() > 0)
			parameterList = "?" + parameterList;

		Util.println("#### making " + method.name() + " request: " + new URL(api.getUrl(), path + parameterList).toString());

	    HttpURLConnection connection = (HttpURLConnection) new URL(api.getUrl(), path + parameterList).openConnection();
		Connection.installSslSocketFactory(connection);
		CookieManager.applyCookies(connection);

		connection.setRequestProperty("Accept", CT_JSON);
		if(authToken != null)
			connection.setRequestProperty("Authorization", "AuthToken=" + authToken);

		switch(method) {
		case POST:
			connection.setRequestMethod("POST");
			connection.setAllowUserInteraction(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);
			// Content-Type is set for every POST, even when there is no body to write.
			connection.setRequestProperty("Content-Type", CT_JSON);
			Util.println("#### post body: " + gson.toJson(body));
			if(body != null) {
				OutputStream output;
				// The instrumentation callbacks bracket opening the output stream:
				// about-to-be-sent before, sent after, or networkError and a rethrow on failure.
				InstrumentationCallbacks.requestAboutToBeSent(connection);
				try {
					output = connection.getOutputStream();
					InstrumentationCallbacks.requestSent(connection);
				} catch (IOException ioe) {
					InstrumentationCallbacks.networkError(connection, ioe);
					throw ioe;
				}
				OutputStreamWriter writer = new OutputStreamWriter(output, "utf-8");
				PrintWriter printWriter = new PrintWriter(writer);
				printWriter.print(gson.toJson(body));
				// Closing the PrintWriter flushes the UTF-8 JSON and closes the connection's
				// output stream, which completes the body before getResponseCode.
				printWriter.close();
			}
			break;
		case PUT:
			connection.setRequestMethod("PUT");
			break;
		case DELETE:
			connection.setRequestMethod("DELETE");
			break;
		case GET:
			connection.setRequestMethod("GET");
			break;
		}
		CookieManager.storeCookies(connection);
		InstrumentationCallbacks.requestAboutToBeSent(connection);
		int responseCode;
		try {
			// getResponseCode is the point where the request goes out and the status is read; the
			// harvestable callback follows only on success.
			responseCode = connection.getResponseCode();
			InstrumentationCallbacks.requestHarvestable(connection);
		} catch (IOException ioe) {
			InstrumentationCallbacks.networkError(connection, ioe);
			throw ioe;
		}
		Util.println("#### response code: " + responseCode);
		if(responseCode >= 400) {
			InputStream input = InstrumentationCallbacks.getErrorStream(connection);
			StringBuilder sb = new StringBuilder();
			if (input != null) {
				Reader reader = new InputStreamReader(input, "utf-8");
				try {
					int read;
					char[] buffer = new char[1024];
					while ((read = reader.read(buffer)) != -1) {
						sb.append(buffer, 0, read);
					}
				} finally {
					reader.close();
				}
			}
			sb.trimToSize();
			Util.println("#### " + sb.toString());
			// apiError unmarshalled here
			String apiErrorMessage = "<unknown error>";
			// The error body's first character picks the parser. Example: {"..."} or [...] is read
			// as RestErrorDO and yields its message; text starting with '<' is used whole; an
			// empty or other body keeps "<unknown error>".
			if(sb.length() > 0 && (sb.charAt(0) == '{' || sb.charAt(0) == '[')) {
	            String jsonStr = sb.toString();
	            // If the error JSON does not parse, readJson's IOException propagates instead of
	            // the ApiError.
	            RestErrorDO restErrorDO = readJson(new StringReader(jsonStr), RestErrorDO.class);
				apiErrorMessage = restErrorDO.getErrorMessage();
			} else if (sb.length() > 0 && sb.charAt(0) == '<') {
			    apiErrorMessage = sb.toString();
			}
			throw new ApiError("FAIL", apiErrorMessage, responseCode);
		}
		InputStream inputStream = InstrumentationCallbacks.getInputStream(connection);
		return new Response(responseCode, inputStream, null);
	}

	/**
	 * Holds the status, the raw stream, a UTF-8 reader over that stream (null when there is no
	 * stream) and the headers, which are null from `sendRequestOld`.
	 */
	public static class Response {

		public final int httpResponseCode;
		public final InputStream inputStream;
		public final Reader reader;
		public final HashMap<String, String> headers;

		public Response(int responseCode, InputStream stream, HashMap<String, String> hmap) throws IOException {
			httpResponseCode = responseCode;
			inputStream = stream;
			headers = hmap;
			if(inputStream != null)
				reader = new InputStreamReader(inputStream, "utf-8");
			else
				reader = null;
		}

		/**
		 * Closes only the reader; closing an InputStreamReader also closes the stream beneath it.
		 * IOException is swallowed, so it can be called from finally blocks and more than once.
		 */
		public void close() {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException ioe) {
					Util.devNull(ioe);
				}
			}
		}

	}
}

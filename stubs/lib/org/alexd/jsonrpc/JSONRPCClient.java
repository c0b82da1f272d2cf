/*
 * Builds a JSON-RPC request (a "jsonrpc" member only for VERSION_2, null params as JSON null, an
 * id from one counter shared by all clients), POSTs it with the set connect and read timeouts and
 * returns the answer's "result". An error member, an empty body, a missing result or any other
 * failure becomes a JSONRPCException.
 */
package org.alexd.jsonrpc;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * Stand-in for the android-json-rpc library's JSONRPCClient: posts a JSON-RPC request over
 * HttpURLConnection and hands back the "result" member.
 * */
public class JSONRPCClient {

	private static int _nextId = 1;

	private final String _url;
	private final JSONRPCParams.Versions _version;
	private int _connectionTimeout = 15000;
	private int _soTimeout = 15000;

	private JSONRPCClient(String url, JSONRPCParams.Versions version) {
		_url = url;
		_version = version;
	}

	public static JSONRPCClient create(String url, JSONRPCParams.Versions version) {
		return new JSONRPCClient(url, version);
	}

	public void setConnectionTimeout(int connectionTimeout) {
		_connectionTimeout = connectionTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		_soTimeout = soTimeout;
	}

	/**
	 * Calls the method and returns its result as text: a string result as is, an array or object
	 * as its JSON text, a number or boolean as its text, null for a JSON null.
	 */
	public String callString(String method, Object... params) throws JSONRPCException {
		Object result = call(method, params);
		if (result == null || result == JSONObject.NULL)
			return null;
		return result.toString();
	}

	private Object call(String method, Object... params) throws JSONRPCException {
		HttpURLConnection conn = null;
		try {
			JSONObject request = new JSONObject();
			if (_version == JSONRPCParams.Versions.VERSION_2)
				request.put("jsonrpc", "2.0");
			request.put("method", method);
			JSONArray jsonParams = new JSONArray();
			if (params != null) {
				for (Object p : params)
					jsonParams.put(p == null ? JSONObject.NULL : p);
			}
			request.put("params", jsonParams);
			request.put("id", NextId());
			byte[] body = request.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(_url).openConnection();
			conn.setConnectTimeout(_connectionTimeout);
			conn.setReadTimeout(_soTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = in == null ? "" : ReadAll(in);
			if (text.trim().length() == 0)
				throw new JSONRPCException("HTTP " + status + " with an empty answer from " + _url);

			JSONObject response = new JSONObject(text);
			if (response.has("error") && !response.isNull("error")) {
				Object error = response.get("error");
				String message = error.toString();
				if (error instanceof JSONObject && ((JSONObject) error).has("message"))
					message = ((JSONObject) error).optString("message");
				throw new JSONRPCException(message);
			}
			if (!response.has("result"))
				throw new JSONRPCException("No result in the answer from " + _url);
			return response.get("result");
		} catch (JSONRPCException e) {
			throw e;
		} catch (Exception e) {
			throw new JSONRPCException("Call of " + method + " failed: " + e.getMessage(), e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static synchronized int NextId() {
		return _nextId++;
	}

	private static String ReadAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1)
			buffer.write(chunk, 0, n);
		in.close();
		return buffer.toString("UTF-8");
	}
}

package com.sogeti.droidnetworking;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;

/**
 * Part of the networking replacement: one HTTP request and what came back. An HTTP error status
 * or an I/O failure goes to the listener's onError; getResponse() is null when no response came.
 */
public class NetworkOperation {
	public interface OperationListener {
		void onCompletion(NetworkOperation operation);
		void onError(NetworkOperation operation);
	}

	private static final int TIMEOUT_MILLIS = 15000;

	private final String _urlString;
	private final NetworkEngine.HttpMethod _httpMethod;
	private final BasicHttpRequest _request;
	private OperationListener _listener;
	private int _httpStatusCode;
	private HttpResponse _response;
	private byte[] _responseData;

	NetworkOperation(String urlString, NetworkEngine.HttpMethod httpMethod) {
		_urlString = urlString;
		_httpMethod = httpMethod;
		_request = new BasicHttpRequest(httpMethod.name(), urlString);
	}

	public void setListener(OperationListener listener) {
		_listener = listener;
	}

	public String getUrlString() {
		return _urlString;
	}

	public NetworkEngine.HttpMethod getHttpMethod() {
		return _httpMethod;
	}

	public int getHttpStatusCode() {
		return _httpStatusCode;
	}

	public HttpRequest getRequest() {
		return _request;
	}

	public HttpResponse getResponse() {
		return _response;
	}

	public byte[] getResponseData() {
		return _responseData;
	}

	public String getResponseString() {
		if (_responseData == null) {
			return null;
		}
		return new String(_responseData, charset());
	}

	private Charset charset() {
		String contentType = _response != null && _response.getFirstHeader("Content-Type") != null ? _response.getFirstHeader("Content-Type").getValue() : "";
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("charset=")) {
				try {
					return Charset.forName(part.substring(8).replace("\"", ""));
				} catch (Exception e) {
					break;
				}
			}
		}
		return Charset.forName("UTF-8");
	}

	/**
	 * Runs the request on the calling thread; true when a 2xx response (or a revalidated cached
	 * copy) was had.
	 */
	boolean execute(ResponseCache cache) {
		ResponseCache.Entry cached = cache != null && _httpMethod == NetworkEngine.HttpMethod.GET ? cache.get(_urlString) : null;
		if (cached != null) {
			_request.setHeader("If-None-Match", cached.entityTag);
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(_urlString).openConnection();
			connection.setRequestMethod(_httpMethod.name());
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setUseCaches(false);
			for (org.apache.http.Header header : _request.getAllHeaders()) {
				connection.setRequestProperty(header.getName(), header.getValue());
			}
			_httpStatusCode = connection.getResponseCode();
			_response = new BasicHttpResponse(HttpVersion.HTTP_1_1, _httpStatusCode, connection.getResponseMessage());
			for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
				if (field.getKey() != null) {
					for (String value : field.getValue()) {
						_response.addHeader(field.getKey(), value);
					}
				}
			}
			InputStream in = _httpStatusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			_responseData = in != null ? readAll(in) : new byte[0];
			if (_httpStatusCode == HttpURLConnection.HTTP_NOT_MODIFIED && cached != null) {
				_responseData = cached.data;
				return true;
			}
			if (_httpStatusCode >= 200 && _httpStatusCode < 300) {
				if (cache != null && _httpMethod == NetworkEngine.HttpMethod.GET) {
					cache.put(_urlString, connection.getHeaderField("ETag"), _responseData);
				}
				return true;
			}
			return false;
		} catch (IOException e) {
			_response = null;
			_responseData = null;
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	void notifyListener(boolean succeeded) {
		if (_listener == null) {
			return;
		}
		if (succeeded) {
			_listener.onCompletion(this);
		} else {
			_listener.onError(this);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}

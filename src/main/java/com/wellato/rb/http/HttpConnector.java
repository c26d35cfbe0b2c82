package com.wellato.rb.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP calls that exchange JSON
 * 
 */
public class HttpConnector {

	/**
	 * @return {@link JsonObject} the response body of a GET of the url with the headers
	 */
	public JsonObject invokeHttpGet(String url, Map<String, String> headers) throws IOException {
		return invoke("GET", url, headers, null);
	}

	/**
	 * @return {@link JsonObject} the response body of a POST of the input, as JSON, to the url with the headers
	 */
	public JsonObject invokeHttpPost(String url, Object input, Map<String, String> headers) throws IOException {
		return invoke("POST", url, headers, new Gson().toJson(input));
	}

	private JsonObject invoke(String method, String url, Map<String, String> headers, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		if (null != headers) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (null != body) {
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}
}

/*
 * Collects name/value pairs in the order they are added. Execute URL-encodes them as UTF-8 and
 * joins them with '&', then sends them either appended to the URL or as a form POST body. The
 * reply body is read as UTF-8 into response; for a status of 400 or more, the error body is read
 * instead. Connection failures surface as MyNetWorkException.
 */
package com.pelsaria.aagapp.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sends name/value parameters to a URL, in the query string (GET) or as a form body (POST), and
 * keeps the reply's text.
 */
public class RestClient {

	public enum RequestMethod {
		GET, POST
	}

	private static final int TIMEOUT = 15000;

	private String url;
	/**
	 * Pairs go in a list, so a name added twice is sent twice, in the order added.
	 */
	private ArrayList<String[]> params = new ArrayList<String[]>();
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public void AddParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	/**
	 * Null until an Execute reads a reply. If a later Execute throws, the earlier reply stays.
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * Throws MyNetWorkException when the server cannot be reached.
	 */
	public void Execute(RequestMethod method) throws Exception {
		String query = encodeParams();
		HttpURLConnection conn;
		InputStream in;
		try {
			if (method == RequestMethod.GET) {
				String full = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
				conn = (HttpURLConnection) new URL(full).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
			} else {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		} catch (IOException e) {
			// Only IOExceptions from connecting, sending or reading the status are wrapped; an
			// encoding error from encodeParams is thrown as it is.
			throw new MyNetWorkException(e.toString());
		}
		try {
			// An error status with no body gives a null error stream, which is stored as an empty
			// response.
			response = in == null ? "" : readText(in);
		} finally {
			conn.disconnect();
		}
	}

	private String encodeParams() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String[] p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// URLEncoder writes a space as '+', so the value "a b" is sent as "a+b".
			sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(p[1], "UTF-8"));
		}
		return sb.toString();
	}

	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			// All bytes are gathered before decoding, so a multibyte UTF-8 character split across
			// two reads still decodes whole.
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}

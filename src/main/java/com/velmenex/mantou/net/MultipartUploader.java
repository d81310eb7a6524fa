/*
 * Sends one local file, and optionally string fields, to a server as a multipart/form-data POST
 * over HttpURLConnection, and returns the response body as text. Both public methods set the same
 * headers, then write the file part, then the form fields when given, then the closing boundary,
 * and finally read the reply. Any exception, including a 4xx or 5xx status that makes
 * getInputStream throw, returns an empty string, so callers cannot tell an empty reply from a
 * failure.
 */
package com.velmenex.mantou.net;

import com.velmenex.mantou.application.FBApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传文件
 */
public class MultipartUploader {
	private static String CRLF = "\r\n";
	private static String TWO_DASHES = "--";
	/**
	 * Written verbatim as the part separator, so no file or field content may contain the line
	 * --*****.
	 */
	private static String BOUNDARY = "*****";

	/**
	 * Every file is labelled as generic binary, whatever its name.
	 */
	private static String getContentType(File file) {
		return "application/octet-stream";
	}

	public static String upload(String urlString, String path, String cookie) {
		String jsonResult = "";
		try {
			URL url = new URL(urlString);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + BOUNDARY);
			// addRequestProperty appends the header rather than replacing it, and the cookie
			// string is sent exactly as given.
			con.addRequestProperty("Cookie", cookie);
			con.setRequestProperty("User-Agent", FBApplication.userAgent);
			DataOutputStream os = new DataOutputStream(con.getOutputStream());

			HashMap<String, File> fileMap = new HashMap<String, File>();
			// The file part is always named file and is taken from path. A missing file makes
			// readFileBytes throw, so the method returns an empty string.
			fileMap.put("file", new File(path));
			writeFileParts(fileMap, os);
			writeEndBoundary(os);
			os.flush();

			InputStreamReader is = new InputStreamReader(con.getInputStream(), "UTF-8");
			StringBuffer result = new StringBuffer();
			int ch;
			// Reads one char at a time from a UTF-8 reader, so multibyte text is decoded
			// correctly, and the result is then trimmed of surrounding whitespace.
			while ((ch = is.read()) != -1) {
				result.append((char) ch);
			}
			os.close();
			jsonResult = result.toString().trim();
		} catch (Exception ex) {
		}
		return jsonResult;
	}

	public static String uploadWithParams(String urlString, String path,
			String cookie, HashMap<String, String> params) {
		String jsonResult = "";
		try {
			URL url = new URL(urlString);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + BOUNDARY);
			con.addRequestProperty("Cookie", cookie);
			con.setRequestProperty("User-Agent", FBApplication.userAgent);
			DataOutputStream os = new DataOutputStream(con.getOutputStream());

			HashMap<String, File> fileMap = new HashMap<String, File>();
			fileMap.put("file", new File(path));
			writeFileParts(fileMap, os);
			// Fields follow the file part. Because iteration order over a HashMap is unspecified,
			// the order of fields in the body can vary between calls.
			writeFormFields(params, os);
			writeEndBoundary(os);
			os.flush();

			InputStreamReader is = new InputStreamReader(con.getInputStream(), "UTF-8");
			StringBuffer result = new StringBuffer();
			int ch;
			while ((ch = is.read()) != -1) {
				result.append((char) ch);
			}
			os.close();
			jsonResult = result.toString().trim();
		} catch (Exception ex) {
		}
		return jsonResult;
	}

	private static void writeEndBoundary(DataOutputStream os)
			throws IOException {
		// Produces --*****-- followed by a blank line, which marks the end of the multipart body.
		os.writeBytes(TWO_DASHES + BOUNDARY + TWO_DASHES + CRLF);
		os.writeBytes(CRLF);
	}

	private static void writeFormFields(Map<String, String> formFields,
			DataOutputStream os) throws IOException {
		for (String key : formFields.keySet()) {
			String value = formFields.get(key);
			os.writeBytes(TWO_DASHES + BOUNDARY + CRLF);
			os.writeBytes("Content-Disposition: form-data; name=\"" + key + "\""
					+ CRLF);
			os.writeBytes(CRLF);
			// Values are URL-encoded before being written, so a value "a b" arrives as a+b and the
			// server has to decode it.
			os.writeBytes(URLEncoder.encode(value) + CRLF);
		}
	}

	private static void writeFileParts(Map<String, File> fileMap,
			DataOutputStream os) throws IOException {
		for (String key : fileMap.keySet()) {
			File file = fileMap.get(key);
			os.writeBytes(TWO_DASHES + BOUNDARY + CRLF);
			// Each file part is laid out as follows: --*****, a Content-Disposition line with the
			// field name and the URL-encoded file name, a Content-Type line, a blank line, the raw
			// bytes, then CRLF before the next boundary.
			os.writeBytes("Content-Disposition: form-data; name=\"" + key
					+ "\"; filename=\"" + URLEncoder.encode(file.getName())
					+ "\"" + CRLF);
			os.writeBytes("Content-Type: " + getContentType(file) + CRLF);
			os.writeBytes(CRLF);
			os.write(readFileBytes(file));
			os.writeBytes(CRLF);
		}
	}

	/**
	 * Loads the whole file into memory in 1 KB reads before any of it is written, so memory use
	 * grows with file size.
	 */
	private static byte[] readFileBytes(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int readLength = 0;
		while ((readLength = fis.read(buf)) != -1) {
			bos.write(buf, 0, readLength);
		}
		fis.close();
		return bos.toByteArray();
	}

}

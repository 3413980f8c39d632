/*
 * Sends one file to a URL as a single-part multipart/form-data POST and returns the reply body as
 * UTF-8 text. The body is built by hand: a part header under a random boundary, the raw file bytes
 * copied in 1 KB chunks, then the closing boundary. The status is read only after the body stream
 * is closed, and the finally block disconnects however the method ends.
 */
package com.drataza.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 上传一个文件：multipart/form-data POST，文件放在名为 "file" 的字段里。
 */
public class UploadUtils {

	private static final int TIME_OUT = 10 * 1000;
	private static final String CHARSET = "UTF-8";
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";

	/**
	 * 返回服务器的应答文本。应答码不是 200 或连接出错时抛出 IOException，UploadFileTask 据此停止并报告失败。
	 */
	public static String uploadFile(File file, String requestURL)
			throws IOException {
		// A random UUID boundary is unlikely to occur inside the file bytes, which would split the
		// part early.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(requestURL)
				.openConnection();
		try {
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX).append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			sb.append("Content-Type: application/octet-stream; charset=")
					.append(CHARSET).append(LINE_END);
			// This blank line ends the part headers, and the file bytes start right after it.
			sb.append(LINE_END);
			dos.write(sb.toString().getBytes(CHARSET));

			InputStream is = new FileInputStream(file);
			try {
				byte[] bytes = new byte[1024];
				int len;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
			} finally {
				is.close();
			}
			// The CRLF belongs to the delimiter, not to the file, and the trailing "--" after the
			// boundary marks the end of the whole body.
			dos.write(LINE_END.getBytes(CHARSET));
			dos.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
			dos.flush();
			dos.close();

			// Sends the request and blocks for the status line, up to the 10 s read timeout; any
			// status other than 200 becomes an IOException.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload " + file.getName() + ": HTTP " + code);
			}
			InputStream input = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] bytes = new byte[1024];
				int len;
				while ((len = input.read(bytes)) != -1) {
					out.write(bytes, 0, len);
				}
			} finally {
				input.close();
			}
			return out.toString(CHARSET);
		} finally {
			conn.disconnect();
		}
	}
}

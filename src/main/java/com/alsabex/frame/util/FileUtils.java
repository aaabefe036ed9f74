/*
 * Two file helpers: one makes a path's parent folders, the other downloads a URL's whole body into
 * memory.
 */
package com.alsabex.frame.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

	/**
	 * 创建文件路径上层的文件夹，文件夹已存在或创建成功时返回true。
	 */
	public static boolean makeFolders(String filePath) {
		File folder = new File(filePath).getParentFile();
		// A bare name such as "a.txt" has no parent, so the result is false; an existing folder
		// short-circuits mkdirs.
		return folder != null && (folder.isDirectory() || folder.mkdirs());
	}

	/**
	 * 读取网络文件的全部内容。
	 */
	public static byte[] readNetFile(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10 * 1000);
		connection.setReadTimeout(10 * 1000);
		// An HTTP error status makes getInputStream throw, so only a readable body reaches the
		// loop; the stream is closed before finally disconnects.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int readsize;
			while ((readsize = in.read(buffer)) != -1) {
				out.write(buffer, 0, readsize);
			}
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}

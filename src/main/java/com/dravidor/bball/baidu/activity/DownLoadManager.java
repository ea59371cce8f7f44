/*
 * Downloads a URL over one HttpURLConnection into update.apk at the root of external storage. It
 * copies 1 KB chunks and moves the given progress dialog to the running byte total. Any
 * connection, HTTP or write failure reaches the caller as an exception.
 */
package com.dravidor.bball.baidu.activity;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {

	// 下载url到外部存储，进度条显示已下载的字节数；任何失败都抛出异常
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		// The dialog's maximum is the server's declared body length, so the bar fills exactly when
		// the bytes read match that length.
		pd.setMax(conn.getContentLength());
		// The name is fixed, so each download overwrites the file left by the previous one.
		File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
		} finally {
			fos.close();
			is.close();
		}
		// The file is returned only after read hits end of stream and both streams are closed.
		return file;
	}
}

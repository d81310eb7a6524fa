/*
 * Downloads the update package named by UpdateManager.downloadUrl to external storage; it is meant
 * to run off the main thread. It shares state with UpdateManager directly: it writes apkPath and
 * progress, reads the cancelled flag after each chunk, and reports through updateHandler. Message
 * 1 reports progress and message 2 reports the end of the stream. The progress dialog is dismissed
 * when the stream ends or a URL or I/O error occurs.
 */
package com.velmenex.mantou.net;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class ApkDownloadTask implements Runnable {

	final UpdateManager manager;

	ApkDownloadTask(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			URL url = new URL(manager.downloadUrl);
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			// Uses the server's Content-Length as the total for the percentage.
			int filesize = conn.getContentLength();
			InputStream is = conn.getInputStream();

			File apkDir = new File(Environment.getExternalStorageDirectory()
					+ "/lianjinshu/update/apk/");
			if (!apkDir.exists())
				apkDir.mkdirs();
			File file = new File(apkDir + "/", "LianJinShu.apk");
			// The path is published before any bytes are written, so it exists even if the
			// download later stops early.
			manager.apkPath = file.getAbsolutePath();

			FileOutputStream fileOutputStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int downloadedSize = 0;
			// keeps reading until the stream ends or the download is cancelled
			do {
				int len = is.read(buffer);
				downloadedSize += len;
				// Progress is a whole percentage, e.g. 512000 of 1024000 bytes gives 50.
				manager.progress = (int) (((float) downloadedSize / filesize) * 100);
				manager.updateHandler.sendEmptyMessage(1);
				// read() returns -1 at the end of the stream; that sends message 2 and closes the
				// dialog instead of writing.
				if (len <= 0) {
					manager.updateHandler.sendEmptyMessage(2);
					manager.progressDialog.dismiss();
					break;
				}
				fileOutputStream.write(buffer, 0, len);
			} while (!manager.cancelled);
			fileOutputStream.close();
			is.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			manager.progressDialog.dismiss();
		} catch (IOException e) {
			e.printStackTrace();
			manager.progressDialog.dismiss();
		}
	}
}

/*
 * Downloads one fixed zip archive over HTTP into a folder on external storage and then hands it to
 * Decompress for extraction. Creating a DownloadTask starts the work at once. doInBackground
 * streams the response body into outputFile off the main thread. onPostExecute then runs the
 * extraction on the main thread. The fields storageDirectory and outputFile carry the result
 * between those two steps, and a null outputFile means no archive is available, so extraction is
 * skipped.
 */
package com.evbera.json_parser;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.evbera.helper.Date_Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {

	private static final String TAG = "Download Task";
	private Context context;

	private String downloadUrl = "", downloadFileName = "";

	private File storageDirectory = null;
	private File outputFile = null;

	public DownloadTask(Context context) {
		this.context = context;
		downloadUrl = "http://www.game-content.example/content/images/WordsImages.zip";
		downloadFileName = "WordsImages.zip";

		// The task is started from the constructor, so every new instance triggers one download;
		// downloadUrl and downloadFileName must be assigned before execute is called.
		new DownloadingTask().execute();
	}

	private class DownloadingTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			Log.e("Downloading started", Date_Utils.getCurrentDate());
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (outputFile != null) {
					Log.e("Downloading ended", Date_Utils.getCurrentDate());
					// Extract the downloaded archive into the storage directory
					new Decompress(outputFile.getPath(), storageDirectory.getAbsolutePath() + File.separator).unzip();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				URL url = new URL(downloadUrl);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.connect();

				// A non-200 status returns before outputFile is assigned, so it stays null and
				// onPostExecute skips the unzip.
				if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.e(TAG, "Server returned HTTP " + c.getResponseCode() + " " + c.getResponseMessage());
					return null;
				}

				storageDirectory = new File(Environment.getExternalStorageDirectory() + "/KitkatGame");
				// mkdir creates only the last path level and its boolean result is not checked, so
				// a failure shows up later when the file is opened.
				if (!storageDirectory.exists()) {
					storageDirectory.mkdir();
					Log.e(TAG, "Directory Created.");
				}

				outputFile = new File(storageDirectory, downloadFileName);

				if (!outputFile.exists()) {
					outputFile.createNewFile();
					Log.e(TAG, "File Created");
				}

				// FileOutputStream truncates an existing file, so an archive left by an earlier
				// run with the same name is overwritten rather than appended to.
				FileOutputStream fos = new FileOutputStream(outputFile);

				InputStream is = c.getInputStream();

				// The body is copied in 1024-byte chunks; read returns -1 at end of stream, and
				// only len1 bytes of each chunk are written, since the last chunk is usually
				// partial.
				byte[] buffer = new byte[1024];
				int len1 = 0;
				while ((len1 = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len1);
				}
				fos.close();
				is.close();
			}
			catch (Exception e) {
				e.printStackTrace();

				// A null output file tells onPostExecute that the download failed
				outputFile = null;
				Log.e(TAG, "Download Error Exception " + e.getMessage());
			}
			return null;
		}
	}

}

/*
 * Holds the server settings, two SyncHttpClients and the AUL_DlQueue that the constructor creates
 * with a reference back to this manager. The required-file checks send one HEAD request per name
 * and compare its Last-Modified date with the date ConfigMgr stored for that name. download then
 * GETs the file, writes it into the files directory, stores the date the caller passed and reports
 * to a DownloadTracker. setApplicationContext and setDomain must be called before any check or
 * download, since file paths and URLs are built from them.
 */
package com.pribevel.buildit.utils;

import android.content.Context;
import android.os.Environment;

import com.pribevel.buildit.ConfigMgr;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Talks to the app's server at http://DOMAIN. Content files are served under FILES_PATH and stock
 * icons under STOCK_ICONS_PATH + type + "/"; both are saved into the files dir under their own
 * name (filesDir + "/" + name), where the plugins read them back, and the server date of each is
 * stored with ConfigMgr.storeValue(name, date).
 *
 * The calls come from background threads that have no Looper (the startup task and the download
 * queue), so every request runs on the calling thread and its handler is called there before the
 * method returns.
 */
public class AUL_UploadDownloadManager {
	private static final String FILES_PATH = "/app/files/";
	private static final String STOCK_ICONS_PATH = "/stock_icons/";
	private static final String LAST_MODIFIED = "Last-Modified";

	/**
	 * Also handed to the download queue by setApplicationContext.
	 */
	private Context applicationContext;
	private AUL_DlQueue dlQueue;
	private String domain, username, password;
	// requests without credentials
	private SyncHttpClient basicClient = new SyncHttpClient();
	// requests with the app's credentials
	private SyncHttpClient client = new SyncHttpClient();

	public AUL_UploadDownloadManager() {
		// The queue is given this manager when it is created, so both exist from construction
		// onwards.
		dlQueue = new AUL_DlQueue(this);
	}

	public void setApplicationContext(Context applicationContext) {
		this.applicationContext = applicationContext;
		dlQueue.setApplicationContext(applicationContext);
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public AUL_DlQueue getDlQue() {
		return dlQueue;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	private String getUrl(String path) {
		// Plain concatenation, so path must begin with "/"; every path built in this class does.
		return "http://" + domain + path;
	}

	/**
	 * GET without credentials.
	 */
	public void getBasic(String path, AsyncHttpResponseHandler handler) {
		basicClient.get(getUrl(path), handler);
	}

	/**
	 * GET with the username and password as HTTP Basic credentials.
	 */
	public void get(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		// The credentials are set on each call, so a later setUsername or setPassword takes effect
		// on the next request.
		client.setBasicAuth(username, password);
		client.get(getUrl(path), params, handler);
	}

	/**
	 * Files whose local copy is missing, or whose server date differs from the stored one.
	 */
	public List<FileNode> GetRequiredFileList(List<String> fileNames) {
		List<FileNode> required = new ArrayList<FileNode>();
		for(String name : fileNames) {
			addIfRequired(required, name, FILES_PATH + name);
		}
		return required;
	}

	/**
	 * Stock icons whose local copy is missing, or whose server date differs from the stored one.
	 */
	public List<FileNode> getRequiredStockIcons(List<String> iconNames) {
		List<FileNode> required = new ArrayList<FileNode>();
		for(String name : iconNames) {
			addIfRequired(required, name, stockIconPath(name));
		}
		return required;
	}

	private String stockIconPath(String name) {
		// The icon's type comes from the queue; for example an icon "x.png" of type T is fetched
		// from /stock_icons/T/x.png.
		return STOCK_ICONS_PATH + dlQueue.getStockIconType(name) + "/" + name;
	}

	private void addIfRequired(List<FileNode> required, String name, String path) {
		// A one-element array lets the anonymous handler pass the date out. This works because the
		// synchronous client runs the handler before head returns.
		final String[] serverDate = new String[1];
		basicClient.head(getUrl(path), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				serverDate[0] = lastModified(headers);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				AUL_Log.w("udm", "No date for " + name + " (" + statusCode + ")");
			}
		});
		boolean missing = !new File(applicationContext.getFilesDir(), name).exists();
		String storedDate = ConfigMgr.getInstance().getStoredValue(name);
		// A missing file is always required, even when the HEAD failed and the date is null. A
		// present file is required only when a server date came back and differs from the stored
		// one, for example stored D1 against server D2.
		if(missing || (serverDate[0] != null && !serverDate[0].equals(storedDate))) {
			// The server date travels in the FileNode so it can be passed on and stored after a
			// successful download.
			required.add(new FileNode(name, serverDate[0]));
		}
	}

	private static String lastModified(Header[] headers) {
		if(headers != null) {
			for(Header h : headers) {
				// The header name is matched ignoring case, since HTTP header names are
				// case-insensitive. The first match wins, and null headers give null.
				if(LAST_MODIFIED.equalsIgnoreCase(h.getName())) {
					return h.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Downloads a content file into the files dir.
	 */
	public void getFile(String name, DownloadTracker tracker, String date) {
		download(name, FILES_PATH + name, tracker, date, false);
	}

	/**
	 * Downloads a stock icon into the files dir.
	 */
	public void startStockIconDownload(String name, DownloadTracker tracker, String date) {
		download(name, stockIconPath(name), tracker, date, true);
	}

	private void download(final String name, String path, final DownloadTracker tracker, final String date, final boolean stockIcon) {
		// Reported before the request, so the tracker counts this download even when it fails.
		tracker.downloadStarted();
		basicClient.get(getUrl(path), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				File file = new File(applicationContext.getFilesDir(), name);
				// Creates parent folders for names that contain a path, such as "img/a.png".
				file.getParentFile().mkdirs();
				try(FileOutputStream out = new FileOutputStream(file)) {
					// A null body still leaves an empty file and is reported as a success.
					if(responseBody != null)
						out.write(responseBody);
				} catch(IOException e) {
					AUL_Log.e("udm", "Could not save " + name, e);
					failed();
					return;
				}
				// Reached only when the write succeeded, so the stored date is updated only for a
				// saved file.
				ConfigMgr.getInstance().storeValue(name, date);
				AUL_Log.d("udm", name + " downloaded");
				tracker.downloadFinished();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				AUL_Log.w("udm", "Download failed: " + name + " (" + statusCode + ")");
				failed();
			}

			private void failed() {
				// Failures go to the stock-icon or content-file callback with the name and date,
				// then both kinds also call the queue-level callback.
				if(stockIcon)
					tracker.stockIconDownloadFailed(name, date);
				else
					tracker.downloadFailed(name, date);
				tracker.downloadFailedOnQueue();
			}
		});
	}

	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageWritable() {
		// MEDIA_MOUNTED is the read-write state; the read-only state is accepted only by
		// isExternalStorageReadable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/* Checks if external storage is available to at least read */
	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}
}

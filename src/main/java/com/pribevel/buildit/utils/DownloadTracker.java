/*
 * Callback interface through which a download manager reports each download's start, its end, a
 * failed content file or stock icon, and a failed queue.
 */
package com.pribevel.buildit.utils;

/**
 * Told by AUL_UploadDownloadManager how each download goes: downloadStarted, then downloadFinished,
 * or downloadFailed / stockIconDownloadFailed followed by downloadFailedOnQueue.
 */
public interface DownloadTracker {
	void downloadStarted();

	void downloadFinished();

	void downloadFailed(String filename, String fileDate);

	void stockIconDownloadFailed(String filename, String fileDate);

	void downloadFailedOnQueue();
}

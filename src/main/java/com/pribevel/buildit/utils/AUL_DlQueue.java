package com.pribevel.buildit.utils;

import android.content.Context;

import com.pribevel.buildit.AppInit;
import com.pribevel.buildit.ConfigMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// handles queue of downloads
public class AUL_DlQueue implements DownloadTracker{
	// seconds without download activity before the timer gives up and launches
	private final int DOWNLOAD_TIMEOUT = 10;
	// the number of downloads still outstanding
	private volatile int currDownloads = 0;
	// list of files on local system
	private List<String> existingFileNames = new ArrayList<String>();
	// list of images to download
	private List<String> downloadQueueList = new ArrayList<String>();
	// list of stock icons to download
	private List<String> stockIconsDownloadQueueList = new ArrayList<String>();
	// map of stock icon file name to its type
	private Map<String, String> stockIconsMap = new HashMap<String, String>();
	// queue of downloads that need to be attempted again
	private List<FileNode> failedQueueList = new ArrayList<FileNode>();
	// queue of stock icons that need to be attempted again
	private List<FileNode> stockIconFailedQueueList = new ArrayList<FileNode>();
	// seconds left on the download timer
	private volatile int downloadCounter;
	// the pass attempting to download pictures
	private int mPass;
	// whether or not the app was launched
	private volatile boolean launched = true;
	
	// references
	private AppInit appInit;
	private AUL_UploadDownloadManager udm;
	private Context applicationContext;
	
	// lists of files to download
	private List<FileNode> requiredFiles;
	private List<FileNode> requiredStockIcons;
	
	/**
	 * The application context must be set through setApplicationContext before retrieveFileList is
	 * called, because that method dereferences it.
	 */
	public AUL_DlQueue(AUL_UploadDownloadManager udm){
		this.udm = udm;
	}
	
	public AppInit getAppInit(){
		return appInit;
	}
	
	/*
	 * finds files on the user's local system
	 */
	public void retrieveFileList(){
		AUL_Log.d("udm", "GETTING FILES");
        AUL_Log.d("udm", "udm"+ applicationContext.getFilesDir());
        
        existingFileNames.clear();
        failedQueueList.clear();
        stockIconFailedQueueList.clear();
        // Until this runs, launched stays true, so attemptAppLaunch logs "already launched" and
        // never calls launchApp.
        launched = false;
        AUL_Log.d("udm", "udm"+ applicationContext);
        File filesDir = applicationContext.getFilesDir();
        if(filesDir != null){
        	addDirectory(filesDir, null);
        }
	}
	
	/*
	 * records the names of all files in a directory and its sub-directories
	 */
	private void addDirectory(File directory, String path){
		File[] existingFiles = directory.listFiles();
		// Paths are relative to the files directory: "a.png" inside subdirectory "img" is recorded
		// as "img/a.png", and top-level files get no prefix.
		String newPath = "";
		if(path != null){
			newPath = path + "/";
		}
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // added.
        if(existingFiles != null){
        	for(File aFile : existingFiles){
        		if(aFile.isDirectory()){
            		addDirectory(aFile, newPath+aFile.getName());
        		}
        		else{
            		existingFileNames.add(newPath+aFile.getName());
        		}
        	}
        }
	}
	
	/*
	 * counter that decrements every second, if counter reaches 0 the app is launched anyway
	 */
	private void startDownloadTimer(){
		downloadCounter = DOWNLOAD_TIMEOUT;
		// Every download callback resets the counter to DOWNLOAD_TIMEOUT, so this fires only after
		// 10 seconds with no activity.
		Thread checker = new Thread(){
			public void run(){
				while(downloadCounter > 0){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					downloadCounter--;
					if(downloadCounter == 0){
						AUL_Log.d("DOWNLOAD TIMER", "Timeout: Launch");
						// Outstanding downloads are forced to zero so the count check in
						// attemptAppLaunch passes on timeout.
						currDownloads = 0;
						attemptAppLaunch();
					}
				}
			}
		};
		checker.start();
	}
	
	/*
	 * add a file to the download list
	 */
	public void addFile(String filename){
		AUL_Log.d("udm", String.valueOf(existingFileNames.contains(filename)) );
		if(filename.contains("&")){
			AUL_Log.d("FAIL!", "Fail!");
		}
    		if(!downloadQueueList.contains(filename)){
    			downloadQueueList.add(filename);
    			AUL_Log.d("udm", filename + " added to download list");
    		}
	}
	
	/*
	 * add a stock icon to the stock icon download list
	 */
	public void addStockIcon(String filename, String type){
	    	if(!stockIconsDownloadQueueList.contains(filename)){
	    		stockIconsDownloadQueueList.add(filename);
	    		stockIconsMap.put(filename, type);
    			AUL_Log.d("udm", filename + " added to stock icon download list");
	    	}
	}	
	
	/*
	 * start downloads
	 */
    public void downloadFilesInQueue(AppInit appInit){
    	this.appInit = appInit;
    	mPass = 1;
    	
    	// When local files exist, launching does not wait for the background scan. It succeeds
    	// only if currDownloads is still zero or below at that moment.
    	if(existingFileNames.size() > 0){		// has local files
    		getFilesInBackground();		// background thread to scan listing and then download
    		attemptAppLaunch();
    	}
    	else{									// no local files
    		requiredFiles = udm.GetRequiredFileList(downloadQueueList);			// check if we need to download files
    		requiredStockIcons = udm.getRequiredStockIcons(stockIconsDownloadQueueList);
    		// Every started download must end in downloadFinished or downloadFailedOnQueue, each
    		// of which decrements this count.
    		currDownloads = requiredFiles.size() + requiredStockIcons.size();
    		// The timeout timer runs only on the path with no local files. It starts before the
    		// downloads, which run on this thread, and a launch stops it.
    		startDownloadTimer();
    		if(currDownloads == 0){
        		attemptAppLaunch();
    		}
    		else{
    			// update message text
    			ConfigMgr.getInstance().sendUIMessage(2, currDownloads);
    			
    			// download all required files
    			for(int i=0; i<requiredFiles.size(); i++){
    				String fileName = requiredFiles.get(i).fileName;
    				String fileDate = requiredFiles.get(i).fileDate;
    				udm.getFile(fileName, this, fileDate);
    			}
    			// download all stock icons
    			for(int i=0; i<requiredStockIcons.size(); i++){
    				String fileName = requiredStockIcons.get(i).fileName;
    				String fileDate = requiredStockIcons.get(i).fileDate;
    				udm.startStockIconDownload(fileName, this, fileDate);
    			}
    		}
    	}
    }
    
    /*
     * download files
     */
    private void getFilesInBackground(){
    	final AUL_DlQueue queue = this;
        Thread getFiles = new Thread(){
        	public void run(){
        		requiredFiles = udm.GetRequiredFileList(downloadQueueList);
        		requiredStockIcons = udm.getRequiredStockIcons(stockIconsDownloadQueueList);
        		currDownloads = requiredFiles.size() + requiredStockIcons.size();
        		// let the user know
    			ConfigMgr.getInstance().sendUIMessage(2, currDownloads);

        		// download all required files
    			for(int i=0; i<requiredFiles.size(); i++){
    				String fileName = requiredFiles.get(i).fileName;
    				String fileDate = requiredFiles.get(i).fileDate;
    				udm.getFile(fileName, queue, fileDate);
    				// This is cleared only when at least one file is required. With an empty
    				// required list, the queue keeps its entries.
    				downloadQueueList.clear();
    			}
    			// download all stock icons
    			for(int i=0; i<requiredStockIcons.size(); i++){
    				String fileName = requiredStockIcons.get(i).fileName;
    				String fileDate = requiredStockIcons.get(i).fileDate;
    				udm.startStockIconDownload(fileName, queue, fileDate);
    				stockIconsDownloadQueueList.clear();
    			}
        	}
        };
        getFiles.start();
    }
    
    /*
     * try downloading failed images again
     */
    private void attemptDownloadFailedFiles(){	
    	// Retries run only when no downloads are outstanding.
    	if(currDownloads <= 0){												// if there are no downloads in progress
        	currDownloads = failedQueueList.size() + stockIconFailedQueueList.size();		// set downloads to size of fail queue
        	// keep this pass's items, so the fail queues collect only what fails again
        	List<FileNode> retryFiles = new ArrayList<FileNode>(failedQueueList);
        	List<FileNode> retryStockIcons = new ArrayList<FileNode>(stockIconFailedQueueList);
        	failedQueueList.clear();
        	stockIconFailedQueueList.clear();
        	for(int i=0; i<retryFiles.size(); i++){			// for each item kept from the failed queue
    			String fileName = retryFiles.get(i).fileName;
    			String fileDate = retryFiles.get(i).fileDate;
    			udm.getFile(fileName, this, fileDate);		// download file
        	}
        	for(int i=0; i<retryStockIcons.size(); i++){	// for each stock icon kept from the failed queue
    			String fileName = retryStockIcons.get(i).fileName;
    			String fileDate = retryStockIcons.get(i).fileDate;
    			udm.startStockIconDownload(fileName, this, fileDate);	// download stock icon
        	}
        	// signify each pass
        	downloadQueueList.clear();
        	stockIconsDownloadQueueList.clear();
        	// Each retry round counts as one pass. From pass 10 on, failures are no longer queued
        	// and downloadFinished stops retrying.
        	mPass++;
        	// if the failed queues are empty, try launching app
        	if(failedQueueList.isEmpty() && stockIconFailedQueueList.isEmpty())
        		attemptAppLaunch();
        	// else assume there is something to attempt again
        	else
        		attemptDownloadFailedFiles();	// attempt to download failed items again
    	}
    }
    
    /*
     * Start the app if everything is downloaded
     */
    public synchronized void attemptAppLaunch(){
		AUL_Log.d("udm", "Attempt Launch...");
        // Counts that have dropped below zero are clamped back to zero.
        if(currDownloads <= 0){
        	currDownloads = 0;
        	// Setting -1 ends the timer loop: the next decrement gives -2, which is never 0, so
        	// the timer does not launch a second time.
        	downloadCounter = -1;	// stop timer
        	// Settings are committed on every attempt that passes the count check, even when the
        	// app is already running.
        	ConfigMgr.getInstance().commitSettings();
        	
        	if(!launched){
            	AUL_Log.d("udm", "Launching app!!!");
            	launched = true;
            	appInit.launchApp();		// launch activity application
        	}
        	else{
            	AUL_Log.d("udm", "App already launched.");
        	}
        }
    }
        
    public void printDownloadQueue(){
    	int size = downloadQueueList.size();
    	for(int i=0; i<size; i++){
			AUL_Log.d("udm-list", downloadQueueList.get(i));
    	}
    	size = stockIconsDownloadQueueList.size();
    	for(int i=0; i<size; i++){
			AUL_Log.d("udm-list", stockIconsDownloadQueueList.get(i));
    	}
    }
    
    /*
     * Download Tracker Interfaces
     */
	@Override
	public void downloadStarted(){
		downloadCounter = DOWNLOAD_TIMEOUT;
	}
	@Override
	public void downloadFinished() {
		currDownloads--;
		downloadCounter = DOWNLOAD_TIMEOUT;
		// Progress messages are sent only during the first nine passes.
		if(mPass < 10)
			ConfigMgr.getInstance().sendUIMessage(1, 1);
		
		if(mPass < 10){
			attemptDownloadFailedFiles();
		}
		else{ // ran 10 passes, give up and launch
			downloadQueueList.clear();
			stockIconsDownloadQueueList.clear();
			attemptAppLaunch();
		}
	}
	@Override
	public void downloadFailed(String filename, String fileDate) {
		downloadCounter = DOWNLOAD_TIMEOUT;
		if(mPass < 10){
			FileNode newNode = new FileNode(filename, fileDate);
			failedQueueList.add(newNode);		// add to fail list to try again later
		}
	}
	@Override
	public void stockIconDownloadFailed(String filename, String fileDate) {
		downloadCounter = DOWNLOAD_TIMEOUT;
		if(mPass < 10){
			FileNode newNode = new FileNode(filename, fileDate);
			stockIconFailedQueueList.add(newNode);		// add to fail queue to try again later
		}
	}
	@Override
	public void downloadFailedOnQueue() {
		// The count drops here without queuing a retry for the file.
		currDownloads--;
	}
	
	/*
	 * Getters and Setters
	 */
	public void setApplicationContext(Context applicationContext){
		this.applicationContext = applicationContext;
	}
	
	/**
	 * This returns the live list, so changes made by the caller alter the queue.
	 */
	public List<String> getDownloadQueueList(){
		return downloadQueueList;
	}
	
	public List<String> getStockIconsDownloadQueueList(){
		return stockIconsDownloadQueueList;
	}
	
	/**
	 * A null argument is ignored and the current list is kept. A non-null list is used directly,
	 * not copied.
	 */
	public void setDownloadQueueList(List<String> downloadQueueList){
		if(downloadQueueList != null)
			this.downloadQueueList = downloadQueueList;
	}
	
	public Map<String, String> getStockIconsMap(){
		return stockIconsMap;
	}
	
	public String getStockIconType(String name){
		return stockIconsMap.get(name);
	}
}

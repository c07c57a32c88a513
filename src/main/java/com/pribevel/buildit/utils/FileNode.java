/*
 * Mutable holder pairing a file name with its date string; the constructor stores both unchecked.
 */
package com.pribevel.buildit.utils;

// a file to download and the server date it was listed with
public class FileNode {
	public String fileName;
	public String fileDate;

	public FileNode(String fileName, String fileDate) {
		this.fileName = fileName;
		this.fileDate = fileDate;
	}
}

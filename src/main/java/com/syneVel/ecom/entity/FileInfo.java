/*
 * Carries metadata for one file as strings: a number, extension, old and real filenames, size and
 * path. It is plain get/set storage that is Serializable, so instances can be written out and read
 * back.
 */
package com.syneVel.ecom.entity;

import java.io.Serializable;

public class FileInfo implements Serializable{
	/**
	 * Fixed at 1; changing it makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty string, unlike the other fields, which start null until a setter runs.
	 */
	private String fileNum = "";
	private String fileext;
	private String old_filename;
	private String real_filename;
    private String filesize;
    private String filePath;

	
	public String getFileNum() {
		return fileNum;
	}
	public void setFileNum(String fileNum) {
		this.fileNum = fileNum;
	}
	public String getFileext() {
		return fileext;
	}
	public void setFileext(String fileext) {
		this.fileext = fileext;
	}
	public String getOld_filename() {
		return old_filename;
	}
	
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public void setOld_filename(String old_filename) {
		this.old_filename = old_filename;
	}
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getReal_filename() {
		return real_filename;
	}

	public void setReal_filename(String real_filename) {
		this.real_filename = real_filename;
	}
	
	
}

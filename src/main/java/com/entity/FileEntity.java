/*
 * Serializable description of one file. It keeps a local path, two file names, a size, an
 * extension and a fileNum marker, all as Strings behind getters and setters.
 */
package com.entity;

import java.io.Serializable;

/**
 * 文件实体
 */
public class FileEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String filePath;
	private String old_filename;
	private String filesize;
	private String real_filename;
	/**
	 * Starts as "" rather than null, so getFileNum returns an empty string until setFileNum stores
	 * something else.
	 */
	private String fileNum="";// 标识是新增的还是更新的文件
	private String fileext;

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

	private int hasDown;

}

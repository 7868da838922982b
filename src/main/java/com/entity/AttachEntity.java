/*
 * Serializable record of one attachment that keeps its address, size, file name and a type code,
 * all as strings.
 */
package com.entity;

import java.io.Serializable;

/**
 * 附件(图片、录音)
 */
public class AttachEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String size;
	private String file_name;
	private String type;// 1为图片，2为录音

	public String getUrl() {
		return url;
	}

	public String getSize() {
		return size;
	}

	public String getFile_name() {
		return file_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}

/*
 * Serializable pair of a banner image address and the link it leads to, both kept as strings.
 */
package com.entity;

import java.io.Serializable;

/**
 * 首页广告图
 */
public class BannerEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String image;
	private String url;

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}

}

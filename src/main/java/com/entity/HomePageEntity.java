/*
 * Serializable tile of a home page grid, with type, category id, link, title and picture as
 * strings.
 */
package com.entity;

import java.io.Serializable;

/**
 * 知之首页分类
 */
public class HomePageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type;// -1为添加按钮
	private String cid;
	private String url;
	private String title;
	private String pic;

	public String getType() {
		return type;
	}

	/**
	 * The type is the only field with a setter, so it is how code marks a tile as the special kind
	 * noted on the field.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getCid() {
		return cid;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

}

/*
 * Serializable holder for one entry of the home-page article list (show type, title, description,
 * spread flag, picture, content and URL), all strings readable only through getters.
 */
package com.syneVel.home_page;

import java.io.Serializable;

/**
 * 知之文章列表的一条(get_article)
 */
public class HomepageContentEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String show_type;
	private String title;
	private String desc;
	private String is_spread;
	private String pic;
	private String content;
	private String url;

	public String getShow_type() {
		return show_type;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getIs_spread() {
		return is_spread;
	}

	public String getPic() {
		return pic;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}

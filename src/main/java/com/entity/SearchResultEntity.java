/*
 * Serializable search hit that uses one shape for every kind of result. The type code tells the
 * kinds apart, and the other fields hold app id, row id, name, content, description, price, sales,
 * stock and picture, all strings with getters only.
 */
package com.entity;

import java.io.Serializable;

/**
 * 搜索结果
 */
public class SearchResultEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type;// 1商家 2业主商圈 3知之 4商品
	private String app_id;
	private String row_id;
	private String name;
	private String content;
	private String desc;
	/**
	 * Price, sell count and storage are text, so parse them before arithmetic or numeric sorting.
	 */
	private String price;
	private String sell_num;
	private String storage;
	private String pic;

	public String getType() {
		return type;
	}

	public String getApp_id() {
		return app_id;
	}

	public String getRow_id() {
		return row_id;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getDesc() {
		return desc;
	}

	public String getPrice() {
		return price;
	}

	public String getSell_num() {
		return sell_num;
	}

	public String getStorage() {
		return storage;
	}

	public String getPic() {
		return pic;
	}

}

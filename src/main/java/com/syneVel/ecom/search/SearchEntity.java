/*
 * Carries one search result as a plain serializable bean in which every value, prices, counts and
 * dates included, is held as a String or a raw collection; nothing is parsed, checked or computed
 * here. Each field starts null and changes only through its setter, so readers must handle null
 * themselves, as SearchListAdapter does by showing an empty label. Setters keep the reference they
 * are given and getters return that same object, so collections are shared with whoever built them
 * rather than copied.
 */
package com.syneVel.ecom.search;

import com.syneVel.ecom.entity.GoodsAttrEntity;
import com.syneVel.ecom.entity.PriceRangeEntity;
import com.syneVel.ecom.entity.SpecPriceEntity;
import com.syneVel.ecom.scart.AppraiseEntity;
import com.syneVel.ecom.scart.GoodShapeEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serializing an instance writes out its collection fields too, so the element types they hold
 * must also be serializable, or writing fails with NotSerializableException.
 */
public class SearchEntity implements Serializable{
/**
 * Fixed at 1 so the stream version stays the same when fields change; otherwise the runtime would
 * compute a new value and older serialized instances would fail to load with
 * InvalidClassException.
 */
private static final long serialVersionUID = 1L;
	
	private String pid;
	private String pname;
	private String img;
	/**
	 * Kept as text, so whatever number format the source sends passes through unchanged;
	 * SearchListAdapter shows it after a currency sign, struck through.
	 */
	private String market_price;
	/**
	 * SearchListAdapter shows this as the current price, after a currency sign, or shows an empty
	 * label when it is null.
	 */
	private String price;
	private String fav_id;
	
	/**
	 * Shown by SearchListAdapter inside a sales-count label; as a String, any arithmetic on it
	 * needs parsing by the caller.
	 */
	private String sell_num;
	/**
	 * Set independently of img, so nothing here keeps the single image and this list consistent.
	 */
	private ArrayList<String> imgs;
	/**
	 * These four counts are separate strings: nothing checks that they agree with each other or
	 * with the size of lists, and a caller doing arithmetic must parse them and cope with null or
	 * non-numeric text.
	 */
	private String all_count;
	private String n_count;
	private String m_count;
	private String p_count;
	/**
	 * Holds AppraiseEntity items as given; an unset list is null rather than empty.
	 */
	private ArrayList<AppraiseEntity> lists;
	private String num;
	
	/**
	 * Each string key maps to its own list of GoodShapeEntity; the map and its lists are the
	 * caller's objects, so later edits by the caller show up here.
	 */
	private HashMap<String, ArrayList<GoodShapeEntity>>prod_attr;
	private String miki_price;
	private String is_promote;
	private String promote_start_date;
	private String promote_end_date;
	private String attr_price;
	private String provider_id;
	
	/**
	 * These selection fields are filled only by their setters; nothing here derives them from
	 * prod_attr or specMap.
	 */
	private String realPrice;
	private String selectAttr;
	private String selectAttrId;
	
	/**
	 * None of these totals is computed from the unit prices in this class; each holds whatever its
	 * setter last received, so they can disagree if a caller updates one and not the others.
	 */
	private String totalPrice;
	private String promoteUprice;
	private String nomalUprice;
	private String promoteTotalPrice;
	private String nomalTotalPrice;
	private String subtotalPrice;
	private String selectAttrPrice;
	private String type;
	
	private String is_shipping;
	private String origin;
	private String product_weight;
	private String promote_price;
	private ArrayList<GoodsAttrEntity>gAttrList;
	/**
	 * Keyed by string to one SpecPriceEntity per key; a second put with the same key replaces the
	 * first, as HashMap does.
	 */
	private HashMap<String, SpecPriceEntity> specMap;
	private String store_free_price;
	private String goodsMailFee;
	private String snum;
	private String sprice;
	private String xnum;
	private String xprice;
	/**
	 * Holds PriceRangeEntity items in the order the caller added them; nothing here sorts them or
	 * checks that they overlap.
	 */
	private ArrayList<PriceRangeEntity>pRangeList;
	
	/**
	 * Declares two fields in one statement; each still has its own getter and setter below.
	 */
	private String spec_id,fee_id;
	private String spec_price,store_id,store_name;
	private String storage;

	public String getStorage() {
		return storage;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

	public String getSpec_price() {
		return spec_price;
	}

	public void setSpec_price(String spec_price) {
		this.spec_price = spec_price;
	}

	public String getSpec_id() {
		return spec_id;
	}

	public void setSpec_id(String spec_id) {
		this.spec_id = spec_id;
	}

	public String getGoodsMailFee() {
		return goodsMailFee;
	}

	public void setGoodsMailFee(String goodsMailFee) {
		this.goodsMailFee = goodsMailFee;
	}

	public String getStore_free_price() {
		return store_free_price;
	}

	public void setStore_free_price(String store_free_price) {
		this.store_free_price = store_free_price;
	}

	/**
	 * Returns the stored map itself, so edits made through the result change this entity.
	 */
	public HashMap<String, SpecPriceEntity> getSpecMap() {
		return specMap;
	}

	public void setSpecMap(HashMap<String, SpecPriceEntity> specMap) {
		this.specMap = specMap;
	}

	/**
	 * The accessor keeps the field's lowercase letter after get, so callers must use this exact
	 * spelling; getpRangeList follows the same pattern.
	 */
	public ArrayList<GoodsAttrEntity> getgAttrList() {
		return gAttrList;
	}

	public void setgAttrList(ArrayList<GoodsAttrEntity> gAttrList) {
		this.gAttrList = gAttrList;
	}

	public String getPromote_price() {
		return promote_price;
	}

	public void setPromote_price(String promote_price) {
		this.promote_price = promote_price;
	}

	public String getProduct_weight() {
		return product_weight;
	}

	public void setProduct_weight(String product_weight) {
		this.product_weight = product_weight;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getIs_shipping() {
		return is_shipping;
	}

	public void setIs_shipping(String is_shipping) {
		this.is_shipping = is_shipping;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFee_id() {
		return fee_id;
	}

	public void setFee_id(String fee_id) {
		this.fee_id = fee_id;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getSnum() {
		return snum;
	}

	public void setSnum(String snum) {
		this.snum = snum;
	}

	public String getSprice() {
		return sprice;
	}

	public void setSprice(String sprice) {
		this.sprice = sprice;
	}

	public String getXnum() {
		return xnum;
	}

	public void setXnum(String xnum) {
		this.xnum = xnum;
	}

	public String getXprice() {
		return xprice;
	}

	public void setXprice(String xprice) {
		this.xprice = xprice;
	}

	public ArrayList<PriceRangeEntity> getpRangeList() {
		return pRangeList;
	}

	public void setpRangeList(ArrayList<PriceRangeEntity> pRangeList) {
		this.pRangeList = pRangeList;
	}

	public String getNomalUprice() {
		return nomalUprice;
	}

	public void setNomalUprice(String nomalUprice) {
		this.nomalUprice = nomalUprice;
	}

	public String getPromoteTotalPrice() {
		return promoteTotalPrice;
	}

	public void setPromoteTotalPrice(String promoteTotalPrice) {
		this.promoteTotalPrice = promoteTotalPrice;
	}

	public String getPromoteUprice() {
		return promoteUprice;
	}

	public void setPromoteUprice(String promoteUprice) {
		this.promoteUprice = promoteUprice;
	}

	public String getNomalTotalPrice() {
		return nomalTotalPrice;
	}

	public void setNomalTotalPrice(String nomalTotalPrice) {
		this.nomalTotalPrice = nomalTotalPrice;
	}

	public String getSubtotalPrice() {
		return subtotalPrice;
	}

	public void setSubtotalPrice(String subtotalPrice) {
		this.subtotalPrice = subtotalPrice;
	}

	public String getSelectAttrPrice() {
		return selectAttrPrice;
	}

	public void setSelectAttrPrice(String selectAttrPrice) {
		this.selectAttrPrice = selectAttrPrice;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getPromote_start_date() {
		return promote_start_date;
	}

	public void setPromote_start_date(String promote_start_date) {
		this.promote_start_date = promote_start_date;
	}

	public String getPromote_end_date() {
		return promote_end_date;
	}

	public void setPromote_end_date(String promote_end_date) {
		this.promote_end_date = promote_end_date;
	}

	public String getIs_promote() {
		return is_promote;
	}

	public void setIs_promote(String is_promote) {
		this.is_promote = is_promote;
	}

	public String getMiki_price() {
		return miki_price;
	}

	public void setMiki_price(String miki_price) {
		this.miki_price = miki_price;
	}

	public String getAttr_price() {
		return attr_price;
	}

	public void setAttr_price(String attr_price) {
		this.attr_price = attr_price;
	}

	public String getProvider_id() {
		return provider_id;
	}

	public void setProvider_id(String provider_id) {
		this.provider_id = provider_id;
	}

	public String getFav_id() {
		return fav_id;
	}

	public void setFav_id(String fav_id) {
		this.fav_id = fav_id;
	}

	public String getRealPrice() {
		return realPrice;
	}

	public void setRealPrice(String realPrice) {
		this.realPrice = realPrice;
	}

	public String getSelectAttr() {
		return selectAttr;
	}

	public void setSelectAttr(String selectAttr) {
		this.selectAttr = selectAttr;
	}

	public String getSelectAttrId() {
		return selectAttrId;
	}

	public void setSelectAttrId(String selectAttrId) {
		this.selectAttrId = selectAttrId;
	}

	public HashMap<String, ArrayList<GoodShapeEntity>> getProd_attr() {
		return prod_attr;
	}

	/**
	 * Stores the map reference as passed, including null, which getProd_attr then returns
	 * unchanged.
	 */
	public void setProd_attr(
			HashMap<String, ArrayList<GoodShapeEntity>> prod_attr) {
		this.prod_attr = prod_attr;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public ArrayList<AppraiseEntity> getLists() {
		return lists;
	}

	public void setLists(ArrayList<AppraiseEntity> lists) {
		this.lists = lists;
	}

	public String getP_count() {
		return p_count;
	}

	public void setP_count(String p_count) {
		this.p_count = p_count;
	}

	public String getM_count() {
		return m_count;
	}

	public void setM_count(String m_count) {
		this.m_count = m_count;
	}

	public String getN_count() {
		return n_count;
	}

	public void setN_count(String n_count) {
		this.n_count = n_count;
	}

	public String getAll_count() {
		return all_count;
	}

	public void setAll_count(String all_count) {
		this.all_count = all_count;
	}

	public ArrayList<String> getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
	}

	public String getSell_num() {
		return sell_num;
	}

	public void setSell_num(String sell_num) {
		this.sell_num = sell_num;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Stores the value as given, null included; SearchListAdapter turns null into an empty label
	 * rather than a price.
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}
	
	
}

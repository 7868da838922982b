/*
 * Serializable record tying an owner to a house within a corp and community. It carries contact
 * data, verification and application fields, separate removal markers for each side, and
 * timestamps. All fields are Strings moved through plain getters and setters; their declarations
 * are scattered, but they are otherwise ordinary.
 */
package com.entity;

import java.io.Serializable;

public class HouseEntity implements Serializable {
	/**
	 * Fixed so that adding fields keeps earlier serialized instances readable.
	 */
	private static final long serialVersionUID = 1L;
	private String corp_id;
	private String app_id;
	private String row_id;
	private String owner_id;
	private String owner_name;
	private String owner_mobile;
	private String owner_telphone;
	private String owner_type;

	/**
	 * Stored as a String, so checks compare with "0" or "1" as text; a null return means the value
	 * was never set, which is neither state.
	 */
	private String is_verified;// 是否认证，0为没有，1为已认证
	private String community_id;
	private String house_id;
	private String house_name;
	private String address;
	private String use_code;
	/**
	 * Stored as given; nothing here ties it to address or to other HouseEntity instances.
	 */
	private String default_addr;

	public String getDefault_addr() {
		return default_addr;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public void setDefault_addr(String default_addr) {
		this.default_addr = default_addr;
	}

	public String getRow_id() {
		return row_id;
	}

	public void setRow_id(String row_id) {
		this.row_id = row_id;
	}

	public String getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public String getOwner_name() {
		return owner_name;
	}

	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}

	public String getOwner_mobile() {
		return owner_mobile;
	}

	public void setOwner_mobile(String owner_mobile) {
		this.owner_mobile = owner_mobile;
	}

	public String getOwner_telphone() {
		return owner_telphone;
	}

	public void setOwner_telphone(String owner_telphone) {
		this.owner_telphone = owner_telphone;
	}

	public String getOwner_type() {
		return owner_type;
	}

	public void setOwner_type(String owner_type) {
		this.owner_type = owner_type;
	}

	public String getUse_code() {
		return use_code;
	}

	public void setUse_code(String use_code) {
		this.use_code = use_code;
	}

	/**
	 * Raw text like post_time, so comparisons or formatting need parsing by the caller.
	 */
	private String deal_time;// 处理时间

	public String getDeal_time() {
		return deal_time;
	}

	public void setDeal_time(String deal_time) {
		this.deal_time = deal_time;
	}

	private String apply_code;

	public String getApply_code() {
		return apply_code;
	}

	public void setApply_code(String apply_code) {
		this.apply_code = apply_code;
	}

	/**
	 * Held as one String rather than a list, so any set of files has to be encoded into this
	 * single value before setAttach_list.
	 */
	private String attach_list;// 认证文件

	public String getAttach_list() {
		return attach_list;
	}

	public void setAttach_list(String attach_list) {
		this.attach_list = attach_list;
	}

	/**
	 * A single string; the class does not split or check the parts the comment lists.
	 */
	private String feedback;// 业主提交申请信息(名字、电话、认证文件等)

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	/**
	 * Kept apart from delete_status_owner below, so marking one side never changes the other; both
	 * compare as strings.
	 */
	private String delete_status_corp;// 物业移除状态码，0为未查看、1为已查看

	public String getDelete_status_corp() {
		return delete_status_corp;
	}

	public void setDelete_status_corp(String delete_status_corp) {
		this.delete_status_corp = delete_status_corp;
	}

	private String delete_status_owner;// 业主移除状态码，0为未查看、1为已查看

	public String getDelete_status_owner() {
		return delete_status_owner;
	}

	public void setDelete_status_owner(String delete_status_owner) {
		this.delete_status_owner = delete_status_owner;
	}

	private String apply_way;

	public String getApply_way() {
		return apply_way;
	}

	public void setApply_way(String apply_way) {
		this.apply_way = apply_way;
	}

	/**
	 * Distinct from owner_type above; the two are never synchronized here.
	 */
	private String user_type;

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPost_time() {
		return post_time;
	}

	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}

	public String getIs_verified() {
		return is_verified;
	}

	public void setIs_verified(String is_verified) {
		this.is_verified = is_verified;
	}

	/**
	 * Declared after their accessors. Java default serialization matches fields by name, so this
	 * placement does not affect stored instances.
	 */
	private String status;
	private String post_time;

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getCorp_id() {
		return corp_id;
	}

	public void setCorp_id(String corp_id) {
		this.corp_id = corp_id;
	}

	public String getHouse_id() {
		return house_id;
	}

	public void setHouse_id(String house_id) {
		this.house_id = house_id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHouse_name() {
		return house_name;
	}

	public void setHouse_name(String house_name) {
		this.house_name = house_name;
	}

}

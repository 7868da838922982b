/*
 * Serializable record of one repair or incident request and its handling. It holds owner contact
 * data, house and corp ids, workflow ids, request text, feedback, evaluation, timestamps and
 * attachment references. Every field is a String reached through a plain getter and setter, and
 * nothing is checked or derived.
 */
package com.entity;

import java.io.Serializable;

public class GuaranteeReplyEntity implements Serializable {
	/**
	 * Fixed so that adding fields keeps earlier serialized forms readable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Held as text, so branches must compare it with "1" or "0" as strings; it reads null when
	 * never set.
	 */
	private String contact_ways;// 1代表手机、0代表座机

	private String owner_name;
	private String owner_telphone;
	private String owner_mobile;
	private String house_id;
	private String corp_id;
	/**
	 * The two workflow ids sit side by side with no link enforced here; setting one never changes
	 * the other.
	 */
	private String flow_path_index_id;
	private String flow_instance_index_id;
	/**
	 * request_id and request_code are separate fields with no relation kept between them, so both
	 * must be set wherever both are needed.
	 */
	private String request_id;// 报事报修单号
	private String content;
	private String feedback;
	/**
	 * evaluation and opinion are independent strings; filling one leaves the other null.
	 */
	private String evaluation;// 报事报修评价
	private String opinion;
	/**
	 * post_time and deal_time stay raw text, so ordering or formatting them means parsing in the
	 * caller.
	 */
	private String post_time;
	private String deal_time;
	private String type;
	private String status;
	/**
	 * One String per attachment kind, not a list; any multi-file value has to fit into that single
	 * string.
	 */
	private String attachment_pic;
	private String attachment_audio;
	private String request_code;
	private String address;

	public String getContact_ways() {
		return contact_ways;
	}

	public void setContact_ways(String contact_ways) {
		this.contact_ways = contact_ways;
	}

	public String getOwner_name() {
		return owner_name;
	}

	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}

	public String getOwner_telphone() {
		return owner_telphone;
	}

	public void setOwner_telphone(String owner_telphone) {
		this.owner_telphone = owner_telphone;
	}

	public String getOwner_mobile() {
		return owner_mobile;
	}

	public void setOwner_mobile(String owner_mobile) {
		this.owner_mobile = owner_mobile;
	}

	public String getHouse_id() {
		return house_id;
	}

	public void setHouse_id(String house_id) {
		this.house_id = house_id;
	}

	public String getCorp_id() {
		return corp_id;
	}

	public void setCorp_id(String corp_id) {
		this.corp_id = corp_id;
	}

	public String getFlow_path_index_id() {
		return flow_path_index_id;
	}

	public void setFlow_path_index_id(String flow_path_index_id) {
		this.flow_path_index_id = flow_path_index_id;
	}

	public String getFlow_instance_index_id() {
		return flow_instance_index_id;
	}

	public void setFlow_instance_index_id(String flow_instance_index_id) {
		this.flow_instance_index_id = flow_instance_index_id;
	}

	public String getRequest_id() {
		return request_id;
	}

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getPost_time() {
		return post_time;
	}

	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}

	public String getDeal_time() {
		return deal_time;
	}

	public void setDeal_time(String deal_time) {
		this.deal_time = deal_time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAttachment_pic() {
		return attachment_pic;
	}

	public void setAttachment_pic(String attachment_pic) {
		this.attachment_pic = attachment_pic;
	}

	public String getAttachment_audio() {
		return attachment_audio;
	}

	public void setAttachment_audio(String attachment_audio) {
		this.attachment_audio = attachment_audio;
	}

	public String getRequest_code() {
		return request_code;
	}

	public void setRequest_code(String request_code) {
		this.request_code = request_code;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}

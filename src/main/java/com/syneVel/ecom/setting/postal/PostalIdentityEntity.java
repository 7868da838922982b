/*
 * Serializable record of one identity entry: full name, ID name, mobile and landline numbers,
 * review status, failure reason and update time, all held as strings. PostalIdentityUtil builds
 * lists of it from a reply's "data" array and stores them in a Bundle with putSerializable.
 * SeeIdentityActivity later reads those lists back for display.
 */
package com.syneVel.ecom.setting.postal;

import java.io.Serializable;

/**
 * @Description: Postal实名认证entity类
 */
public class PostalIdentityEntity implements Serializable {

	/**
	 * An explicit version id is used because, without one, Java derives it from the class shape,
	 * and any field edit would then stop earlier serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1L;

	// 姓名
	private String fullname;
	
	// 身份证姓名
	private String idname;
	
	// 手机号
	private String cellphone;
	
	// 固定电话
	private String telphone;
	
	// 审核状态
	private String is_ok;
	
	// 失败原因
	private String failreason;
	
	// 更新时间
	private String uptime;

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getIdname() {
		return idname;
	}

	public void setIdname(String idname) {
		this.idname = idname;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getIs_ok() {
		return is_ok;
	}

	public void setIs_ok(String is_ok) {
		this.is_ok = is_ok;
	}

	public String getFailreason() {
		return failreason;
	}

	public void setFailreason(String failreason) {
		this.failreason = failreason;
	}

	public String getUptime() {
		return uptime;
	}

	public void setUptime(String uptime) {
		this.uptime = uptime;
	}
	
}

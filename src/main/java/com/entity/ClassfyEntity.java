/*
 * Serializable node of a category tree. Each entry carries its own cid, the parent_cid it sits
 * under and a childList of further entries, so a whole subtree travels as one object; second_name
 * is an extra string.
 */
package com.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassfyEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String parent_cid;
	private String cid;
	private String name;
	private ArrayList<ClassfyEntity> childList;

	public String getSecond_name() {
		return second_name;
	}

	public void setSecond_name(String second_name) {
		this.second_name = second_name;
	}

	private String second_name;
	/**
	 * The same list reference is stored and returned, so changes made through the getter show in
	 * the entity.
	 */
	public ArrayList<ClassfyEntity> getChildList() {
		return childList;
	}

	public void setChildList(ArrayList<ClassfyEntity> childList) {
		this.childList = childList;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getParent_cid() {
		return parent_cid;
	}

	public void setParent_cid(String parent_cid) {
		this.parent_cid = parent_cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}

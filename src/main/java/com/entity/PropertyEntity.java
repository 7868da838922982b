/*
 * Serializable type with no fields beyond its serial version id.
 */
package com.entity;

import java.io.Serializable;

/**
 * 物业反馈信息
 */
public class PropertyEntity implements Serializable {
	private static final long serialVersionUID = 1L;

}

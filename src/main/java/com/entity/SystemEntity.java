/*
 * Serializable type that holds no fields besides its serial version id.
 */
package com.entity;

import java.io.Serializable;

/**
 * 系统消息
 */
public class SystemEntity implements Serializable {
	private static final long serialVersionUID = 1L;

}

/*
 * Serializable type with no fields beyond its serial version id.
 */
package com.syneVel.ecom.scart;

import java.io.Serializable;

/**
 * 商品属性
 */
public class GoodShapeEntity implements Serializable {
	private static final long serialVersionUID = 1L;

}

/*
 * Serializable public-field holder for one spec entry. It stands apart from BaseNetEntity.
 */
package com.cm.entity;

import java.io.Serializable;

/**
 * 商品规格
 * 
 * 
 */
public class GoodsSpec implements Serializable {
	public String allow_borrow_count;
	
	// 可借数量
	public int card_count;
	
	public int id;

	/**
	 * price is a boxed Double that may be null, and unboxing a null throws NullPointerException.
	 */
	public Double price;
	
	public String spec_name;
	
	public String stock;
}

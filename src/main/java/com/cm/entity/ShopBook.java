/*
 * Public-field holder for one book line in ClassBook and Order lists. price is a boxed Double that
 * can be null, and card_count and id read 0 until set.
 */
package com.cm.entity;

import java.io.Serializable;

/**
 * 商品
 * 
 * 
 */
public class ShopBook extends BaseNetEntity implements Serializable {

	public String author;

	// 可借数量
	public int card_count;

	public String cover_pic;

	public String goods_name;

	public int id;

	public String number;

	public Double price;

	public String publisher;

	public String spec_id;

	public String spec_name;

}

/*
 * Public-field holder for one goods record that also nests its GoodsComment entries in listg and
 * its GoodsSpec entries in listgs.
 */
package com.cm.entity;

import java.util.List;

/**
 * 商品
 * 
 * 
 */
public class Goods extends BaseNetEntity {

	public String author;

	public String cat_id;

	public String comments_count;

	public String cover_pic;

	public String goods_details;
	public String goods_name;
	public String grades;

	public int id;

	public String is_suit;

	public List<GoodsComment> listg;

	public List<GoodsSpec> listgs;

	public String number;

	public String old_price;

	/**
	 * price and old_price are Strings here, while GoodsSpec and ShopBook keep price as a Double,
	 * so any arithmetic on these needs parsing first.
	 */
	public String price;

	public String stock;

}

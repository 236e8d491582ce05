/*
 * Public-field holder for one order, with its ShopBook lines in listbook. goodsCount and
 * goods_price are Strings, so any arithmetic needs parsing first.
 */
package com.cm.entity;

import java.util.List;

/**
 * 订单
 * 
 * 
 */
public class Order extends BaseNetEntity {

	public String add_time;

	public String address;

	public String author;
	
	// 可借数量
	public int card_count;
	
	public String consignee;
	public String cover_pic;

	// 快递单号
	public String express_numbers;

	// 快递类型
	public String express_type;

	public String expressage;

	public String goodsCount;

	public String goods_name;

	public String goods_price;

	public int id;

	/**
	 * listbook starts null, not empty, until it is assigned.
	 */
	public List<ShopBook> listbook;

	public String order_sn;

	// 订单状态
	public String order_status;

	public String pay_type;

	public String proxy_name;

	public String proxy_telphone;
	
	public String tel;


}

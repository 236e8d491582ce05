/*
 * Public-field holder for one category's icon value, its name and its int id.
 */
package com.cm.entity;

/**
 * 商品分类
 * 
 * 
 */
public class ShopClass extends BaseNetEntity {

	public String cat_ico;

	public String cat_name;

	public int id;

}

/*
 * Public-field holder for one named column together with the ShopBook entries listed under it.
 */
package com.cm.entity;

import java.util.List;

/**
 * 书籍分类
 * 
 * 
 */
public class ClassBook extends BaseNetEntity{
	public String column_desc;

	public String column_name;
	
	public int id;

	/**
	 * listbook starts null, not empty, so callers must check it before iterating.
	 */
	public List<ShopBook> listbook;                             
}

/*
 * Public-field holder for one address entry; id is an int that reads 0 until set, and the rest are
 * Strings.
 */
package com.cm.entity;

/**
 * 地址
 * 
 * 
 */
public class Address extends BaseNetEntity {
	public String address;
	public String address_id;
	public String consignee;
	public int id;
	public String sex;
	public String tel;
}

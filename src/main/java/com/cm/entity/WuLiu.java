/*
 * Public-field holder for one entry: an int id with place and time Strings.
 */
package com.cm.entity;

/**
 * 物流
 * 
 * 
 */
public class WuLiu extends BaseNetEntity {

	public int id;

	public String place;

	public String time;

}

/*
 * Public-field holder for one course record. hits, price and time are Strings, while id and
 * watch_time are ints that read 0 until set.
 */
package com.cm.entity;

/**
 * 教程
 * 
 * 
 */
public class Course extends BaseNetEntity {
	public String cla_desc;
	public String clas_desc;
	public String clas_pic;
	public String clas_title;
	public String fmsub_notes;
	public String fmsub_url;
	public String hits;
	public int id;
	public String is_charge;
	public String price;
	public String reader;
	public String time;

	// 观看时长
	public int watch_time;

}

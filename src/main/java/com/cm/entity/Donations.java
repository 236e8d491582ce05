/*
 * Public-field holder for one donation record, made of text fields and an int id.
 */
package com.cm.entity;

/**
 * 捐赠
 * 
 * 
 */
public class Donations extends BaseNetEntity {

	public String book_list;

	public String ctime;

	public String don_images;
	
	public String don_intro;
	
	public String don_title;

	public int id;

}

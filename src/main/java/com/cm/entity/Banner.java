/*
 * Public-field holder for one banner entry. Unlike most types here it does not extend
 * BaseNetEntity, so it is not Serializable and has none of that class's fields.
 */
package com.cm.entity;

/**
 * 图库实体
 * 
 * 
 */
public class Banner {
	public String banners_url;

	public int id;

	public String pic_path;
	
	public String resource_id;

	public String resource_type;
}

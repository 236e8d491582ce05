/*
 * Public-field holder for one post as FindAdapter lists it. post_images holds comma-separated
 * paths that the adapter splits, and a null or empty value hides the image strip.
 */
package com.cm.entity;

/**
 * 帖子
 * 
 * 
 */
public class Posts extends BaseNetEntity {

	public String avatar;

	public String class_name;

	/**
	 * comments_count is a String, and FindAdapter passes it straight to setText.
	 */
	public String comments_count;

	public String ctime;

	public String cuid;

	public int id;

	public String is_recommend;

	public String is_top;

	public String last_reply_time;

	public String last_reply_uid;

	public String last_reply_uname;

	public String nickname;

	public String post_contents;

	public String post_images;

	public String post_title;

	public String post_type;

	public String sch_name;

	public String view_password;
}

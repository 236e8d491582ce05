/*
 * Public-field holder for one message record. from_uid and id are ints that read 0 until set; the
 * rest are Strings.
 */
package com.cm.entity;

/**
 * 消息实体
 * 
 * 
 */
public class Massage extends BaseNetEntity {

	public String avatar;
	
	public int from_uid;

	public int id;
	
	public String msg_content;
	
	public String nickname;

	public String post_id;

	public String post_title;
	
	public String send_time;
	
	public String view_password;

}

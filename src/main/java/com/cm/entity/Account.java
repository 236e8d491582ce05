/*
 * Public-field holder for one account with no methods of its own. It inherits the BaseNetEntity
 * fields and is Serializable through that class.
 */
package com.cm.entity;

//账号 
public class Account extends BaseNetEntity {

	public String address;
	public String avatar;
	public String card_number;
	public String channel_id;
	public String class_id;
	public String class_name;
	public String deposit;
	public int device_type;
	/**
	 * id, device_type and user_type are primitives that read 0 until set; every other field here
	 * is a String that starts null.
	 */
	public int id;
	public String last_login_time;
	public String major_id;
	public String major_name;
	public String nickname;
	public String open_id;
	public String password;
	public String realname;
	public String reg_time;
	public String school_id;
	public String school_name;
	public String sex;
	public String telphone;
	public String token;
	public int user_type;
	public String username;

}

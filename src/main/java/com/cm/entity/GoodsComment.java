/*
 * Public-field holder for one goods comment; rank and user_id are ints that read 0 until set.
 */
package com.cm.entity;

/**
 * 商品评论
 * 
 * 
 */
public class GoodsComment extends BaseNetEntity {
	public String avatar;
	public String content;
	public String ctime;
	public int rank;
	public String nickname;
	public int user_id;
}

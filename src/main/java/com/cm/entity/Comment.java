/*
 * Public-field holder for one comment as CommentAdapter shows it, with its Reply entries in list.
 */
package com.cm.entity;

import java.util.List;

/**
 * 评论
 * 
 * 
 */
public class Comment extends BaseNetEntity {

	public String avatar;

	public String content;

	public String ctime;
	
	public int id;

	public List<Reply> list;
	
	public String major_name;
 	
	public String nickname;

	/**
	 * parent_id must be non-null when CommentAdapter binds this comment, because the adapter calls
	 * equals on it; "0" there marks a top-level comment.
	 */
	public String parent_id;
	
	public String parent_user_id;
	
	public String parent_user_name;
	
	public String user_id;
	
	public String user_name;


}

/*
 * Plain holder for one reply's id, nickname and text, nested in Comment.list.
 */
package com.cm.entity;

/**
 * 评论回复
 * 
 * 
 */
public class Reply{
	public String content;

	public int id;

	public String nickname;
}

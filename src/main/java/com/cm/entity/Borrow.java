/*
 * Public-field holder for one book-lending record. Besides id, allow_borrow_count and log_id are
 * ints that read 0 until set.
 */
package com.cm.entity;

/**
 * 借出
 * 
 * 
 */
public class Borrow extends BaseNetEntity {

	public String author;

	public int id;

	public String book_into;

	// 可借数量
	public int allow_borrow_count;

	public String book_cover;

	public String book_name;

	public String borrow_notice;

	public int log_id;

	public String publisher;

	public String status;

}

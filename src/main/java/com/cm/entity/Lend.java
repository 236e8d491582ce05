/*
 * Public-field holder for one lendable record, with its GoodsSpec entries in listgs. It is already
 * Serializable through BaseNetEntity.
 */
package com.cm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 借出
 * 
 * 
 */
public class Lend extends BaseNetEntity implements Serializable {

	public String allow_borrow_count;

	public String author;

	public String book_cover;

	public String book_name;

	/**
	 * borrow_count and borrow_limit are ints, but allow_borrow_count is a String here, unlike the
	 * int of the same name in Borrow.
	 */
	public int borrow_count;

	public String borrow_deposit;

	public int borrow_limit;

	public String deposit_status;

	public int id;

	public String is_charge;

	public List<GoodsSpec> listgs;

	public String publisher;

	public String sub_id;

	public String title;

	public String url;

}

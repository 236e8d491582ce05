/*
 * Holds one headline of the home page's scrolling ticker; id, title, value and url are set only by
 * the constructor and read through getters.
 */
package com.cm.entity;

/**
 * 首页滚动头条的一条数据
 * 
 */
public class AutoVerticalViewDataData {

	private String id;

	private String title;

	private String value;

	/**
	 * For a post, the post's view password.
	 */
	private String url;

	public AutoVerticalViewDataData(String id, String title, String value, String url) {
		this.id = id;
		this.title = title;
		this.value = value;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public String getUrl() {
		return url;
	}
}

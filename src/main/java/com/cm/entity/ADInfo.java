/*
 * Holds one carousel ad's image URL, read back through getUrl, and its text content.
 */
package com.cm.entity;

/**
 * 轮播图广告实体
 * 
 */
public class ADInfo {

	private String url;

	private String content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

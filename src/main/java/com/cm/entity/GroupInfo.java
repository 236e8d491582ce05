/*
 * Adds nothing to BaseInfo: both constructors only forward to the matching BaseInfo constructor.
 */
package com.cm.entity;

/**
 * 分组信息
 * 
 * 
 */
public class GroupInfo extends BaseInfo {

	public GroupInfo() {
		super();
	}

	public GroupInfo(String id, String name) {
		super(id, name);
	}

}

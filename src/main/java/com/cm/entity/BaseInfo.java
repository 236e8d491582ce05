/*
 * Pairs an id with a name in public mutable fields; the no-argument constructor leaves both null.
 */
package com.cm.entity;

/**
 * 基础信息：编号和名称
 * 
 * 
 */
public class BaseInfo {

	public String id;

	public String name;

	public BaseInfo() {
	}

	public BaseInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

}

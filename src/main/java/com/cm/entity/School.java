/*
 * Public-field holder that pairs a school id with its name, both as Strings.
 */
package com.cm.entity;

/**
 * 学校
 * 
 * 
 */
public class School extends BaseNetEntity {

	public String school_id;

	public String school_name;

}

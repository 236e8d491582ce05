/*
 * Public-field holder for one category: a name and an int id.
 */
package com.cm.entity;

/**
 * 教学分类
 * 
 * 
 */
public class CourseClass extends BaseNetEntity {

	public String cat_name;

	public int id;

}

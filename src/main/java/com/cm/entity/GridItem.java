/*
 * Public-field holder for one grid cell's text values and its int id.
 */
package com.cm.entity;

/**
 * 表格实体
 * 
 * 
 */
public class GridItem extends BaseNetEntity {
	public String girdname;
	public String girdpath;
	public String gridcount;
	public String gridouthor;
	public int id;

}

/*
 * Shared base for the data holders: each subclass inherits these six public fields plus whatever
 * NetEntity declares, and becomes Serializable.
 */
package com.cm.entity;

import com.cm.http.entity.NetEntity;

import java.io.Serializable;

/**
 * 网络实体基类
 * 
 * 
 */
public class BaseNetEntity extends NetEntity implements Serializable {
	/**
	 * This fixed stream version covers this class only; a subclass that declares none gets one
	 * computed from its own structure.
	 */
	private static final long serialVersionUID = 1L;
	public String startIndex;
	public String orderBy;
	public String curFristId;
	public String curLastId;
	/**
	 * serviceType is a boxed Integer, so it can be null, and unboxing it while null throws
	 * NullPointerException.
	 */
	public Integer serviceType;
	public String loginToken;
}

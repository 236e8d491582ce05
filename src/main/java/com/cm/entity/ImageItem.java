/*
 * Serializable holder for one image's id, its thumbnail and source paths, and its selection flag.
 */
package com.cm.entity;

import java.io.Serializable;

/**
 * 图片信息
 * 
 * 
 */
public class ImageItem implements Serializable {
	/**
	 * Keep this fixed id when fields change, so items serialized earlier still deserialize as long
	 * as the changes stay compatible.
	 */
	private static final long serialVersionUID = -7188270558443739436L;
	public String imageId;
	public String thumbnailPath;
	public String sourcePath;
	public boolean isSelected = false;
}

/*
 * Plain holder for one image folder. This class does not keep count in step with imageList.
 */
package com.cm.entity;

import java.util.List;

/**
 * 图片文件夹
 * 
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

	public boolean selected = false;
}

package com.cm.selfview;

/**
 * 详情页的轮播图，与CycleViewPager相同，只是回调接口名不同
 * 
 */
public class CycleViewPager1 extends CycleViewPager {

	/** 点击轮播图的回调，循环时position从1开始 */
	public interface ImageCycleViewListener1 extends ImageCycleViewListener {
	}
}

/*
 * Banner fragment that pages through the given image views, moves one page every time milliseconds
 * while wheel mode is on, and lights one dot per real image. onCreateView creates the pager, the
 * dot row and the handler, so setData, setWheel and setIndicatorCenter only work after it. In
 * cycle mode the pages are the last image's copy, the real images, then the first image's copy,
 * and a copy that gets selected is mapped back to its real page. currentPosition is shared by the
 * timer, the selection callback and the click handler.
 */
package com.cm.selfview;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cm.entity.ADInfo;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 无限轮播的广告条，在布局里放在CycleViewPagerSlot中。循环时传入的图片首尾各多一张（最后一张和第一张），
 * 点击回调的位置从1开始
 * 
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private ImageView[] indicators;
	private LinearLayout indicatorLayout; // 指示器
	private ViewPager viewPager;
	private CycleViewPagerHandler handler;
	private int time = 5000; // 默认轮播时间
	/**
	 * Index of the page in imageViews; in cycle mode it is kept on a real page, from 1 to size -
	 * 2.
	 */
	private int currentPosition = 0; // 轮播当前位置
	private boolean isScrolling = false; // 是否正被手指拖动
	private boolean isCycle = false; // 是否循环
	private boolean isWheel = false; // 是否轮播
	private long releaseTime = 0; // 手指松开的时间，松开后不马上切换
	private ImageCycleViewListener mImageCycleViewListener;
	private List<ADInfo> infos;

	/** 点击轮播图的回调，循环时position从1开始 */
	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cycle_view_pager, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.cycle_view_pager_pager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.cycle_view_pager_indicator);
		handler = new CycleViewPagerHandler(getActivity());
		return view;
	}

	/**
	 * Re-posts itself every time ms for as long as wheel mode is on and the activity is alive; a
	 * tick that skips the move still schedules the next one.
	 */
	final Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// A tick moves only if no drag is in progress and more than time - 500 ms have passed
			// since the pager last went idle: with time 5000, a release 1 s before the tick skips
			// that move until the next tick.
			if (getActivity() != null && !getActivity().isFinishing() && isWheel) {
				// 手指刚松开时等到下一次再切换
				if (!isScrolling && System.currentTimeMillis() - releaseTime > time - 500) {
					// Without cycle, the modulo wraps from the last page back to 0 with a scroll;
					// with cycle it reaches the trailing copy, which then resolves to page 1.
					viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
				}
				handler.postDelayed(runnable, time);
			}
		}
	};

	/**
	 * 设置轮播的图片、数据和点击回调
	 */
	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		imageViews.clear();
		imageViews.addAll(views);
		// 指示器不算首尾多出的两张
		indicators = new ImageView[isCycle ? views.size() - 2 : views.size()];
		indicatorLayout.removeAllViews();
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < indicators.length; i++) {
			indicators[i] = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			indicatorLayout.addView(indicators[i], lp);
		}
		setIndicator(0);
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setCurrentItem(isCycle ? 1 : 0);
	}

	/** 点亮第selectedPosition个圆点 */
	private void setIndicator(int selectedPosition) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setImageResource(i == selectedPosition ? R.drawable.landian : R.drawable.huidian);
		}
	}

	/** 是否循环，在setData之前调用 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/** 是否自动轮播 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Any pending tick is removed first, so calling setWheel twice never runs two timers.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	/** 轮播间隔，毫秒 */
	public void setTime(int time) {
		this.time = time;
	}

	/** 圆点指示器在底部居中 */
	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
		indicatorLayout.setLayoutParams(params);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isScrolling = true;
			return;
		}
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// Idle also follows timer scrolls, so releaseTime is refreshed by them too, not only
			// by finger releases.
			releaseTime = System.currentTimeMillis();
			// 停在首尾多出的一张时跳到对应的那张
			viewPager.setCurrentItem(currentPosition, false);
		}
		isScrolling = false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		int indicator = position;
		if (isCycle) {
			int max = imageViews.size() - 1;
			// With five pages, max is 4: page 0, the copy of the last image, maps to 3, and page
			// 4, the copy of the first, maps to 1; the dot is then currentPosition - 1.
			if (position == 0) {
				currentPosition = max - 1;
			} else if (position == max) {
				currentPosition = 1;
			}
			indicator = currentPosition - 1;
		}
		setIndicator(indicator);
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageView v = imageViews.get(position);
			if (mImageCycleViewListener != null) {
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The click uses currentPosition at tap time, so in cycle mode page 2
						// reports infos[1] with position 2.
						mImageCycleViewListener.onImageClick(
								infos.get(isCycle ? currentPosition - 1 : currentPosition), currentPosition, v);
					}
				});
			}
			container.addView(v);
			return v;
		}
	}
}

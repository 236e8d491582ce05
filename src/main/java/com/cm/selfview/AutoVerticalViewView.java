/*
 * Vertical flipper that pages through items two at a time, flipping every 3 seconds with the
 * auto_vertical animations. setViews rebuilds all pages from the data and starts flipping only
 * when there is more than one page. Each row's click reports that item's index in the data list.
 */
package com.cm.selfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cm.entity.AutoVerticalViewDataData;
import com.renvenia.ui.R;

import java.util.List;

/**
 * 首页竖直滚动的头条，每页两条，点击回调该条在数据中的下标
 * 
 */
public class AutoVerticalViewView extends ViewFlipper {

	/** 点击某条头条的回调 */
	public interface OnItemClickListener {
		void onItemClick(int index);
	}

	private OnItemClickListener onItemClickListener;

	public AutoVerticalViewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(3000);
		setInAnimation(context, R.anim.auto_vertical_in);
		setOutAnimation(context, R.anim.auto_vertical_out);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Stopping and removing first lets setViews be called again without stacking old pages; five
	 * items give pages for indexes 0-1, 2-3 and 4, and the last page has its second row hidden.
	 */
	public void setViews(List<AutoVerticalViewDataData> views) {
		stopFlipping();
		removeAllViews();
		for (int i = 0; i < views.size(); i += 2) {
			View page = LayoutInflater.from(getContext()).inflate(R.layout.auto_vertical_item, this, false);
			bindRow(page.findViewById(R.id.auto_vertical_row1), R.id.auto_vertical_title1,
					R.id.auto_vertical_value1, views.get(i), i);
			if (i + 1 < views.size()) {
				bindRow(page.findViewById(R.id.auto_vertical_row2), R.id.auto_vertical_title2,
						R.id.auto_vertical_value2, views.get(i + 1), i + 1);
			} else {
				page.findViewById(R.id.auto_vertical_row2).setVisibility(View.GONE);
			}
			addView(page);
		}
		if (getChildCount() > 1) {
			startFlipping();
		}
	}

	private void bindRow(View row, int titleId, int valueId, AutoVerticalViewDataData item, final int index) {
		((TextView) row.findViewById(titleId)).setText(item.getTitle());
		((TextView) row.findViewById(valueId)).setText(item.getValue());
		// The listener is read when the click happens, so it may be set before or after setViews.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(index);
				}
			}
		});
	}
}

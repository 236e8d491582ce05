package com.cm.common.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.home.adapter.LendSerachAdapter;
import com.renvenia.ui.R;

/**
 * 学校、专业选择列表的适配器，选中的一行高亮显示
 */
public class MajorAdapter extends LendSerachAdapter {
	private Context context;
	/** -1 means nothing is selected yet, as in the callers' indext. */
	private int selectedPosition = -1;

	public MajorAdapter(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * This does not redraw anything, so call notifyDataSetChanged afterwards to show the new
	 * highlight.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent builds or recycles the row and only the highlight is applied here, so the row
		// must contain tv_lend_search_item.
		convertView = super.getView(position, convertView, parent);
		TextView tv_lend_search_item = (TextView) convertView.findViewById(R.id.tv_lend_search_item);
		// Both branches set the background and the text color, as ShopSpecAdapter does, so a
		// recycled row never keeps the highlight.
		if (position == selectedPosition) {
			tv_lend_search_item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.layer_codes));
			tv_lend_search_item.setTextColor(context.getResources().getColor(R.color.c_1588d9));
		} else {
			tv_lend_search_item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.layer_gray));
			tv_lend_search_item.setTextColor(context.getResources().getColor(R.color.c_666666));
		}
		return convertView;
	}
}

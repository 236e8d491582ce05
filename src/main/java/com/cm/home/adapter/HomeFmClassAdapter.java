/*
 * Shows category tabs, one CourseClass name per tab. The tab at selectItem gets the green layer
 * and blue text, and every other tab gets the bottom layer and grey text. The list is taken in the
 * constructor and must not be null, because getCount reads its size directly.
 */
package com.cm.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.entity.CourseClass;
import com.renvenia.ui.R;

import java.util.List;

/**
 * 横向分类标签的适配器，选中的分类高亮显示
 */
public class HomeFmClassAdapter extends BaseAdapter {
	private Context context;
	private List<CourseClass> list;
	/**
	 * Starts at 0, so the first tab is highlighted until setSelectItem is called.
	 */
	private int selectItem;

	public HomeFmClassAdapter(Context context, List<CourseClass> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only stores the index; tabs pick up the new style the next time getView runs for them, for
	 * example after notifyDataSetChanged.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_fm_class_item, parent, false);
			holder.tv_home_fm_class_item = (TextView) convertView
					.findViewById(R.id.tv_home_fm_class_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_home_fm_class_item.setText(list.get(position).cat_name);
		// The same tab look as the FmActivitys tabs; both branches restyle, so a recycled tab
		// never keeps the highlight.
		if (position == selectItem) {
			holder.tv_home_fm_class_item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.layer_green));
			holder.tv_home_fm_class_item.setTextColor(context.getResources().getColor(R.color.c_1588d9));
		} else {
			holder.tv_home_fm_class_item.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.layer_bottom));
			holder.tv_home_fm_class_item.setTextColor(context.getResources().getColor(R.color.c_666666));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_home_fm_class_item;
	}
}

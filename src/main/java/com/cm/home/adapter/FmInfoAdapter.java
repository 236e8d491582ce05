/*
 * Lists a course's chapters. Each row shows the chapter title and reader from a Course, a purchase
 * label whose visibility depends on is_charge, and a notes button whose click hands the row's
 * position to the listener set by setOnClickMyTextView. setData swaps in the caller's list and
 * refreshes the rows. The adapter keeps that same list object, so clearData empties the caller's
 * list as well. Until setData runs, the list is null and the adapter reports zero rows.
 */
package com.cm.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.entity.Course;
import com.renvenia.ui.R;

import java.util.List;

/**
 * 课程章节列表的适配器：章节名、主讲、是否需购买，点击"讲义"回调给页面
 */
public class FmInfoAdapter extends BaseAdapter {
	private Context context;
	private List<Course> list;
	private onClickMyTextView myTextViewListener;

	/** 点击讲义，position 为列表下标（不含列表头） */
	public interface onClickMyTextView {
		void myTextViewClick(int position);
	}

	public FmInfoAdapter(Context context) {
		this.context = context;
	}

	public void setOnClickMyTextView(onClickMyTextView listener) {
		this.myTextViewListener = listener;
	}

	public void setData(List<Course> lists) {
		list = lists;
		notifyDataSetChanged();
	}

	public void clearData() {
		if (list != null) {
			list.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The four views are looked up once for each newly inflated row and kept in its tag, and a
		// recycled row takes them back from there.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fm_info_item, parent, false);
			holder.tv_fminfo_title_item = (TextView) convertView
					.findViewById(R.id.tv_fminfo_title_item);
			holder.tv_fminfo_reader_item = (TextView) convertView
					.findViewById(R.id.tv_fminfo_reader_item);
			holder.tv_fminfo_charge_item = (TextView) convertView
					.findViewById(R.id.tv_fminfo_charge_item);
			holder.tv_fminfo_notes_item = (TextView) convertView
					.findViewById(R.id.tv_fminfo_notes_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Course cs = list.get(position);
		holder.tv_fminfo_title_item.setText(cs.clas_title);
		holder.tv_fminfo_reader_item.setText(cs.reader);
		// is_charge "0" 为需购买的章节
		if (cs.is_charge.equals("0")) {
			holder.tv_fminfo_charge_item.setVisibility(View.VISIBLE);
		} else {
			// Any value other than "0" hides the label, and because both paths set visibility, a
			// recycled row never keeps the previous chapter's label.
			holder.tv_fminfo_charge_item.setVisibility(View.GONE);
		}
		// A fresh listener is attached on every bind, so a recycled row reports the position it
		// now shows, not the one it was first inflated for.
		holder.tv_fminfo_notes_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myTextViewListener.myTextViewClick(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_fminfo_title_item;// 章节名
		TextView tv_fminfo_reader_item;// 主讲
		TextView tv_fminfo_charge_item;// 需购买
		TextView tv_fminfo_notes_item;// 讲义
	}
}

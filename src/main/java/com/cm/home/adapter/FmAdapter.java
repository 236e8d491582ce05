/*
 * Binds course entities to list rows with an image, a title, a presenter and either a duration or
 * a play count, with no rows until setData supplies a list. Rows reuse their ViewHolder, and
 * clearData empties the caller's list in place.
 */
package com.cm.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.entity.Course;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.List;

/**
 * 课程列表的适配器：图片、标题、主讲人、时长（搜索结果里的课程没有时长，显示播放次数）
 */
public class FmAdapter extends BaseAdapter {
	Context context;
	List<Course> list;

	public FmAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Course> lists) {
		// The list is kept by reference, so clearData later empties the same list the caller
		// holds.
		list = lists;
		notifyDataSetChanged();
	}

	public void clearData() {
		// Before any setData this does nothing.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fm_list_item, parent, false);
			holder.img_fm_item = (ImageView) convertView
					.findViewById(R.id.img_fm_item);
			holder.tv_fm_title_item = (TextView) convertView
					.findViewById(R.id.tv_fm_title_item);
			holder.tv_fm_reader_item = (TextView) convertView
					.findViewById(R.id.tv_fm_reader_item);
			holder.tv_fm_time_item = (TextView) convertView
					.findViewById(R.id.tv_fm_time_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Course cs = list.get(position);
		// The placeholder is set on every bind so a recycled row never keeps the previous course's
		// image.
		holder.img_fm_item.setImageResource(R.drawable.ic_launcher);
		// A null or empty clas_pic skips loading, so the row keeps the placeholder.
		if (!TextUtils.isEmpty(cs.clas_pic)) {
			AsynImageLoader.getInstance().showImgImmediately(cs.clas_pic,
					holder.img_fm_item);
		}
		holder.tv_fm_title_item.setText(cs.clas_title);
		holder.tv_fm_reader_item.setText(cs.reader);
		// Only the search results fill hits; the course lists fill time.
		if (cs.hits == null) {
			holder.tv_fm_time_item.setText(cs.time);
		} else {
			holder.tv_fm_time_item.setText(cs.hits + "次播放");
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img_fm_item;// 图片
		TextView tv_fm_title_item;// 标题
		TextView tv_fm_reader_item;// 主讲
		TextView tv_fm_time_item;// 时长或播放次数
	}
}

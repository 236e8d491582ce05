/*
 * Supplies one thumbnail view per image URL to a horizontal list. Each row reuses its ViewHolder
 * and shows a placeholder until AsynImageLoader loads the remote image.
 */
package com.cm.find.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

/**
 * 帖子列表行内横向缩略图的适配器
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private Context context;
	private String[] imageUrls;

	/**
	 * titles is always null at the only call (FindAdapter) and is not read.
	 */
	public HorizontalListViewAdapter(Context context, String[] titles, String[] imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		// The URL array must not be null; its length is the item count.
		return imageUrls.length;
	}

	@Override
	public Object getItem(int position) {
		// Each item is the URL string itself, and each id is just its position.
		return imageUrls[position];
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
					R.layout.horizontal_list_item, parent, false);
			holder.img_horizontal_item = (ImageView) convertView
					.findViewById(R.id.img_horizontal_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Setting the placeholder first keeps a recycled view from briefly showing the image of
		// the URL it held before.
		holder.img_horizontal_item.setImageResource(R.drawable.ic_launcher);
		AsynImageLoader.getInstance().showImgImmediately(imageUrls[position],
				holder.img_horizontal_item);
		return convertView;
	}

	class ViewHolder {
		ImageView img_horizontal_item;
	}
}

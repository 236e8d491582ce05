/*
 * Lists a post's image URLs as full-width rows, with no rows until setData supplies a list. Each
 * row reuses a ViewHolder, shows a placeholder, then lets AsynImageLoader load the URL.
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

import java.util.List;

/**
 * 帖子图片列表的适配器，每行一张通栏图片
 */
public class PostsPicAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public PostsPicAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<String> list) {
		// The caller's list is kept by reference, not copied, and the list view is refreshed at
		// once.
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before setData the count is zero, so getView never runs against a null list.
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
					R.layout.posts_pic_item, parent, false);
			holder.img_posts_pic_item = (ImageView) convertView
					.findViewById(R.id.img_posts_pic_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String path = list.get(position);
		// A post without images gives [""] from split(","), so its one row stays hidden.
		if (path.equals("")) {
			holder.img_posts_pic_item.setVisibility(View.GONE);
		} else {
			// Visibility is set in both branches because a recycled row may have been hidden for
			// an empty path.
			holder.img_posts_pic_item.setVisibility(View.VISIBLE);
			holder.img_posts_pic_item.setImageResource(R.drawable.ic_launcher);
			AsynImageLoader.getInstance().showImgImmediately(path,
					holder.img_posts_pic_item);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img_posts_pic_item;
	}
}

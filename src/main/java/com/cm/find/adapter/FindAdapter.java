/*
 * Binds a list of Posts to rows of find_item_list and reuses recycled rows through a HolderView
 * kept in the row tag. For each position, getView shows or hides the horizontal image strip, and
 * when shown it builds a fresh HorizontalListViewAdapter over the comma-split post_images paths.
 * It then loads the avatar through AsynImageLoader, or uses the launcher icon, and fills in the
 * name, class, title, content, comment count and formatted time.
 */
package com.cm.find.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.common.constants.DateUtils;
import com.cm.entity.Posts;
import com.cm.find.view.HorizontalListView;
import com.cm.selfview.CircleImageView;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.List;

/**
 * 发现列表
 * 
 * 
 */
public class FindAdapter extends BaseAdapter {
	private Context context;
	private List<Posts> list;
	/**
	 * Overwritten on every bind, so it only holds the adapter of the most recently bound row.
	 */
	HorizontalListViewAdapter hListViewAdapter;

	public FindAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list by reference, so edits to it show after the next
	 * notifyDataSetChanged.
	 */
	public void setData(List<Posts> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Empties the list object given to setData, which clears the caller's list as well.
	 */
	public void clearData() {
		if (list != null) {
			this.list.clear();
			this.notifyDataSetChanged();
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
		HolderView holderView = null;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holderView = new HolderView();
			// Passing parent with attachToRoot false gives the row the parent's layout params
			// without adding it; the list adds the row itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.find_item_list, parent, false);
			holderView.img_find_photo = (CircleImageView) convertView
					.findViewById(R.id.img_find_photo_item);// 图片

			holderView.tv_find_name = (TextView) convertView
					.findViewById(R.id.tv_find_name_item);// 名字

			holderView.tv_find_class = (TextView) convertView
					.findViewById(R.id.tv_find_class_item);// 班级

			holderView.tv_find_title = (TextView) convertView
					.findViewById(R.id.tv_find_title_item);// 标题

			holderView.tv_find_content = (TextView) convertView
					.findViewById(R.id.tv_find_content_item);// 内容
			
			holderView.tv_find_count = (TextView) convertView
					.findViewById(R.id.tv_find_count_item);// 数量

			holderView.tv_find_time_item = (TextView) convertView
					.findViewById(R.id.tv_find_time_item);// 时间

			holderView.hl_posts_images = (HorizontalListView) convertView
					.findViewById(R.id.horizon_listview);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// list is non-null here, because getCount returns 0 while it is null.
		Posts ps = list.get(position);

		// 判断图片是否为空
		if (ps.post_images == null || ps.post_images == ""
				|| ps.post_images.equals("")) {
			// Visibility is set in both branches on every bind, so a recycled row never keeps the
			// previous post's strip state.
			holderView.hl_posts_images.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(ps.post_images)) {
				holderView.hl_posts_images.setVisibility(View.VISIBLE);
				// Splits on commas: "a.jpg,b.jpg" gives two paths, while "a.jpg," gives one,
				// because String.split drops trailing empty strings.
				String[] path = ps.post_images.split(",");
				hListViewAdapter = new HorizontalListViewAdapter(context, null,
						path);
				holderView.hl_posts_images.setAdapter(hListViewAdapter);
			}
		}
		if (!TextUtils.isEmpty(ps.avatar)) {

			AsynImageLoader.getInstance().showImgImmediately(ps.avatar,
					holderView.img_find_photo);

		} else {
			// Setting the icon also replaces an avatar left from the row's previous post.
			holderView.img_find_photo.setImageResource(R.drawable.ic_launcher);
		}

		holderView.tv_find_name.setText(ps.nickname);
		holderView.tv_find_class.setText(ps.class_name);
		holderView.tv_find_title.setText(ps.post_title);
		holderView.tv_find_content.setText(ps.post_contents);
		// comments_count is a String, so the CharSequence overload of setText runs; an int here
		// would be read as a resource id.
		holderView.tv_find_count.setText(ps.comments_count);
		holderView.tv_find_time_item.setText(DateUtils.getDateToString(ps.ctime));
		return convertView;
	}

	/**
	 * Caches the row's views, so findViewById runs only once per inflated row.
	 */
	class HolderView {
		CircleImageView img_find_photo;// 头像
		TextView tv_find_name;// 姓名
		TextView tv_find_class;// 班级
		TextView tv_find_title;// 标题
		TextView tv_find_content;// 内容
		TextView tv_find_count;// 回复数量
		HorizontalListView hl_posts_images;// 多图片
		TextView tv_find_time_item;
	}

}

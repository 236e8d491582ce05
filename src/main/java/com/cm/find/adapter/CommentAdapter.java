/*
 * Binds a list of Comment objects to rows. setData stores the list and triggers a refresh. getView
 * inflates find_comment_item only for new rows and caches their views in a HolderView kept in the
 * row tag. It then fills in the avatar, name, major, formatted time and content for the position.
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
import com.cm.entity.Comment;
import com.cm.selfview.CircleImageView;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private Context context;
	private List<Comment> list;

	public CommentAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps a reference to the caller's list, not a copy, so later edits to that list show after
	 * the next notifyDataSetChanged.
	 */
	public void setData(List<Comment> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Clears the very list passed to setData, so the caller's list is emptied too; a null list is
	 * left as it is.
	 */
	public void clearData() {
		if (list != null) {
			this.list.clear();
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not reached before setData.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.find_comment_item, parent, false);

			holderView.img_comment_photo = (CircleImageView) convertView
					.findViewById(R.id.img_comment_photo);

			holderView.tv_comment_name = (TextView) convertView
					.findViewById(R.id.tv_comment_name);

			holderView.tv_comment_class = (TextView) convertView
					.findViewById(R.id.tv_comment_class);

			holderView.tv_comment_time = (TextView) convertView
					.findViewById(R.id.tv_comment_time);
			
			holderView.tv_comment_content = (TextView) convertView
				.findViewById(R.id.tv_comment_content);
		
			convertView.setTag(holderView);

		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// list is non-null here, because getCount returns 0 while it is null.
		Comment cm = list.get(position);

		if (!TextUtils.isEmpty(cm.avatar)) {
			AsynImageLoader.getInstance().showImgImmediately(cm.avatar,
					holderView.img_comment_photo);

		} else {
			// Setting the icon also replaces an avatar left over from the recycled row's previous
			// comment.
			holderView.img_comment_photo
					.setImageResource(R.drawable.ic_launcher);
		}

		holderView.tv_comment_name.setText(cm.user_name);
		holderView.tv_comment_class.setText(cm.major_name);
		holderView.tv_comment_time.setText(DateUtils.getDateToString(cm.ctime));
		
		// parent_id 为 "0" 时是回复话题，否则以被回复的用户名为前缀
		if(cm.parent_id.equals("0")){
			holderView.tv_comment_content.setText(cm.content);
		}else {
			// Example: parent_user_name "u1" and content "ok" display as "回复  u1：ok".
			holderView.tv_comment_content.setText("回复  "+ cm.parent_user_name+"："+cm.content);
		}
		
		return convertView;
	}

	class HolderView {
		CircleImageView img_comment_photo;// 用户头像
		TextView tv_comment_name;// 名字
		TextView tv_comment_class;// 班级
		TextView tv_comment_time;// 时间
		TextView tv_comment_content;// 内容
	}
}

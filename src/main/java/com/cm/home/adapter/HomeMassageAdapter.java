/*
 * Binds message rows. Each Massage supplies an avatar loaded into a circular image, the sender's
 * nickname, a send time formatted by DateUtils, the message text and the title of the post it
 * belongs to. setData keeps the caller's list object and refreshes. clearData empties that same
 * list, so the caller's list is emptied too. With no list set, the adapter reports zero rows and
 * getItem returns null.
 */
package com.cm.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.common.constants.DateUtils;
import com.cm.entity.Massage;
import com.cm.selfview.CircleImageView;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.List;

/**
 * 消息列表的适配器：头像、昵称、时间、消息内容、所属帖子标题
 */
public class HomeMassageAdapter extends BaseAdapter {
	private Context context;
	private List<Massage> list;

	public HomeMassageAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Massage> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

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
		HolderView holderView;
		// Five views are found once for each inflated row and kept in its tag, so scrolling reuses
		// them instead of searching the layout again.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_massage_item, parent, false);
			holderView.img_massage_photo = (CircleImageView) convertView
					.findViewById(R.id.img_massage_photo);
			holderView.tv_massage_name = (TextView) convertView
					.findViewById(R.id.tv_massage_name);
			holderView.tv_massage_time = (TextView) convertView
					.findViewById(R.id.tv_massage_time);
			holderView.tv_massage_content = (TextView) convertView
					.findViewById(R.id.tv_massage_content);
			holderView.tv_massage_title = (TextView) convertView
					.findViewById(R.id.tv_massage_title);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		Massage ms = list.get(position);
		// A recycled row first gets the placeholder, so it never shows the previous avatar.
		holderView.img_massage_photo.setImageResource(R.drawable.ic_launcher);
		// Only a non-empty URL starts a load; otherwise the placeholder set just above remains.
		if (!TextUtils.isEmpty(ms.avatar)) {
			AsynImageLoader.getInstance().showImgImmediately(ms.avatar,
					holderView.img_massage_photo);
		}
		holderView.tv_massage_name.setText(ms.nickname);
		// send_time goes through DateUtils.getDateToString, and the returned text is shown
		// unchanged.
		holderView.tv_massage_time.setText(DateUtils.getDateToString(ms.send_time));
		holderView.tv_massage_content.setText(ms.msg_content);
		holderView.tv_massage_title.setText(ms.post_title);
		return convertView;
	}

	/**
	 * Holds one row's views between binds and is stored as that row view's tag.
	 */
	class HolderView {
		CircleImageView img_massage_photo;// 头像
		TextView tv_massage_name;// 昵称
		TextView tv_massage_time;// 时间
		TextView tv_massage_content;// 内容
		TextView tv_massage_title;// 帖子标题
	}
}

/*
 * Binds donation entities to list rows with an image, a title and an intro, with no rows until
 * setData supplies a list. clearData empties that same list in place and redraws.
 */
package com.cm.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.entity.Donations;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * 捐赠活动列表的适配器：图片、标题、简介
 */
public class DonationAdapter extends BaseAdapter {
	private Context context;
	private List<Donations> list;

	public DonationAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Donations> lists) {
		// The caller's list is kept by reference, so clearData later empties the list the caller
		// holds too.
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
		// With no list yet the count is zero, so getView is not reached.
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
					R.layout.donation_item, parent, false);
			holder.img_donation_item = (ImageView) convertView
					.findViewById(R.id.img_donation_item);
			holder.tv_donation_title_item = (TextView) convertView
					.findViewById(R.id.tv_donation_title_item);
			holder.tv_donation_intro_item = (TextView) convertView
					.findViewById(R.id.tv_donation_intro_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Donations dt = list.get(position);
		// The placeholder goes on first so a recycled row never shows the previous donation's
		// image.
		holder.img_donation_item.setImageResource(R.drawable.ic_launcher);
		// don_images is JSON-array text, as in DonationInfoActivity; the row shows element 0.
		try {
			// Doubled backslashes turn into slashes before parsing; text that is not a JSON array,
			// or an empty array, throws JSONException and the row keeps the placeholder.
			JSONArray arr = new JSONArray(dt.don_images.replace("\\\\", "/"));
			AsynImageLoader.getInstance().showImgImmediately(arr.getString(0),
					holder.img_donation_item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		holder.tv_donation_title_item.setText(dt.don_title);
		holder.tv_donation_intro_item.setText(dt.don_intro);
		return convertView;
	}

	class ViewHolder {
		ImageView img_donation_item;// 图片
		TextView tv_donation_title_item;// 标题
		TextView tv_donation_intro_item;// 简介
	}
}

/*
 * Shows the books of one order as rows with cover, name plus spec, author, unit price and
 * quantity. setData keeps the caller's list by reference and redraws. clearData empties that same
 * list object, so the caller's list is emptied too. getView inflates a row on each call and binds
 * one ShopBook to it.
 */
package com.cm.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.entity.ShopBook;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.List;

public class MineOrderAdapter extends BaseAdapter {
	Context context;

	public MineOrderAdapter(Context context) {
		this.context = context;
	}

	List<ShopBook> list;

	public void setData(List<ShopBook> list) {
		this.list = list;
		this.notifyDataSetChanged();

	}

	/**
	 * Has no effect while no list has been set, so calling it before setData changes nothing.
	 */
	public void clearData() {
		if (list != null) {
			// 清空listview中的所有内容
			list.clear();
			// 更新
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
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are always inflated anew; recycled views are not reused
		if (true) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.mine_order_item, parent, false);
			holder.img_mine_order_item = (ImageView) contentView
					.findViewById(R.id.img_mine_order_item);
			holder.tv_name_order_item = (TextView) contentView
					.findViewById(R.id.tv_name_order_item);
			holder.tv_outher_order_item = (TextView) contentView
					.findViewById(R.id.tv_outher_order_item);
			holder.tv_price_order_item = (TextView) contentView
					.findViewById(R.id.tv_price_order_item);
			holder.tv_price_number_item = (TextView) contentView
					.findViewById(R.id.tv_price_number_item);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();

		}
		ShopBook map = list.get(position);
		// Without a cover value the launcher icon is shown instead of loading an image.
		if (map.cover_pic != null) {
			AsynImageLoader.getInstance().showImgImmediately(map.cover_pic,
					holder.img_mine_order_item);
		} else {
			holder.img_mine_order_item.setImageResource(R.drawable.ic_launcher);
		}
		// The spec goes in full-width parentheses after the name, so name A with spec B shows as
		// A（B）.
		holder.tv_name_order_item.setText(map.goods_name + "（" + map.spec_name
				+ "）");
		holder.tv_outher_order_item.setText(map.author);
		// Price gets a currency sign and count a star prefix, so a price of 12.5 and a number of 2
		// read ￥12.5 and *2.
		holder.tv_price_order_item.setText("￥" + map.price);
		holder.tv_price_number_item.setText("*" + map.number);

		return contentView;
	}

	public class ViewHolder {
		private ImageView img_mine_order_item;
		private TextView tv_name_order_item;
		private TextView tv_outher_order_item;
		private TextView tv_price_order_item;
		private TextView tv_price_number_item;

	}
}

/*
 * Backs a list of ShopBook entries with rows that show a cover image, name, author and price.
 * Callers hand a list to setData, which keeps the reference and asks the attached view to redraw.
 * getCount and getItem treat a missing list as empty, and getView binds one book per row through a
 * ViewHolder holding the four child views. Covers load through the shared AsynImageLoader, with
 * the launcher icon used when a book has no cover.
 */
package com.cm.shop.adapter;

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

public class GoodBookAdapter extends BaseAdapter {

	private Context context;
	private List<ShopBook> list;

	public GoodBookAdapter(Context context) {
		this.context = context;
	}

	/** 设置数据 */
	public void setData(List<ShopBook> lists) {
		// The list is kept by reference, not copied, so later changes made by the caller appear
		// after the next notifyDataSetChanged.
		this.list = lists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list is null until setData is first called, so the adapter reports zero rows instead
		// of failing.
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
		ViewHolder viewHolder = null;
		if (null == viewHolder) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_book_item, parent, false);
			viewHolder.img_shopbook_pic2 = (ImageView) convertView
					.findViewById(R.id.img_shopbook_pic);
			viewHolder.tv_shopbook_name2 = (TextView) convertView
					.findViewById(R.id.tv_shopbook_name);
			viewHolder.tv_shopbook_other2 = (TextView) convertView
					.findViewById(R.id.tv_shopbook_other);
			viewHolder.tv_shopbook_price2 = (TextView) convertView
					.findViewById(R.id.tv_shopbook_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ShopBook sb = list.get(position);
		if (sb.cover_pic != null) {
			AsynImageLoader.getInstance().showImgImmediately(sb.cover_pic,
					viewHolder.img_shopbook_pic2);
		} else {
			viewHolder.img_shopbook_pic2.setImageResource(R.drawable.ic_launcher);
		}
		viewHolder.tv_shopbook_name2.setText(sb.goods_name);
		viewHolder.tv_shopbook_other2.setText(sb.author);
		// The price is concatenated after the ￥ sign, so a price of 25 is shown as "￥25".
		viewHolder.tv_shopbook_price2.setText("￥" + sb.price);
		return convertView;
	}

	public class ViewHolder {
		private ImageView img_shopbook_pic2;
		private TextView tv_shopbook_name2;
		private TextView tv_shopbook_other2;
		private TextView tv_shopbook_price2;
	}
}

/*
 * Binds course rows for a list held in fields inherited from FmAdapter. Each row shows a picture
 * loaded by AsynImageLoader, the title, the description and the reader, plus a price label that
 * appears only when the course has a price. Views are looked up once per inflated row and cached
 * in its tag.
 */
package com.cm.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.entity.Course;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

/**
 * 专读共栏课程列表的适配器：课程列表的数据，行是图片、标题、简介、主讲（精品课堂另有价格，见 FmJpktAdapter）
 */
public class FmZlgdAdapter extends FmAdapter {

	public FmZlgdAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fm_zlgd_item, parent, false);
			holder.img_zlgd_item = (ImageView) convertView
					.findViewById(R.id.img_zlgd_item);
			holder.tv_zlgd_title_item = (TextView) convertView
					.findViewById(R.id.tv_zlgd_title_item);
			holder.tv_zlgd_desc_item = (TextView) convertView
					.findViewById(R.id.tv_zlgd_desc_item);
			holder.tv_zlgd_reader_item = (TextView) convertView
					.findViewById(R.id.tv_zlgd_reader_item);
			holder.tv_zlgd_price_item = (TextView) convertView
					.findViewById(R.id.tv_zlgd_price_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Course cs = list.get(position);
		// The placeholder is set before any load so a recycled row does not keep the previous
		// course's picture; with an empty clas_pic the placeholder stays.
		holder.img_zlgd_item.setImageResource(R.drawable.ic_launcher);
		if (!TextUtils.isEmpty(cs.clas_pic)) {
			AsynImageLoader.getInstance().showImgImmediately(cs.clas_pic,
					holder.img_zlgd_item);
		}
		holder.tv_zlgd_title_item.setText(cs.clas_title);
		holder.tv_zlgd_desc_item.setText(cs.clas_desc);
		holder.tv_zlgd_reader_item.setText(cs.reader);
		// Only the 精品课堂 courses fill price.
		if (cs.price == null) {
			holder.tv_zlgd_price_item.setVisibility(View.GONE);
		} else {
			// An empty price string is not null, so the label still shows with only the currency
			// sign; a price of "99.00" shows as "￥99.00".
			holder.tv_zlgd_price_item.setVisibility(View.VISIBLE);
			holder.tv_zlgd_price_item.setText("￥" + cs.price);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img_zlgd_item;// 图片
		TextView tv_zlgd_title_item;// 标题
		TextView tv_zlgd_desc_item;// 简介
		TextView tv_zlgd_reader_item;// 主讲
		TextView tv_zlgd_price_item;// 价格
	}
}

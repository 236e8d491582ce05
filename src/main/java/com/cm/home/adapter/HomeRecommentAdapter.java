/*
 * Binds a list of ShopBook items to rows that show a cover image and a goods name. The constructor
 * keeps the list and gets a LayoutInflater from the context. getView inflates a row once, caches
 * its two views in a ViewHolder tagged on the row, and refills them for each position when the row
 * is reused. Items with a cover_pic load it through AsynImageLoader, and the rest show the
 * launcher icon.
 */
package com.cm.home.adapter;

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

public class HomeRecommentAdapter extends BaseAdapter {
	private Context mContext;
	private List<ShopBook> list;
	private LayoutInflater mInflater;


	public HomeRecommentAdapter(Context mContext, List<ShopBook> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so the layout is inflated and both
		// views are looked up once and stored in the holder through setTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.home_recommend_item, null);
			holder.img_shopbook_pic = (ImageView) convertView.findViewById(R.id.img_homerecomment_pic);
			holder.tv_shopbook_name = (TextView) convertView.findViewById(R.id.tv_homerecomment_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopBook sb = list.get(position);
		// Both branches set the image, so a reused row never keeps the previous item's cover when
		// this item has none.
		if(sb.cover_pic!=null){
			AsynImageLoader.getInstance().showImgImmediately(sb.cover_pic, holder.img_shopbook_pic);
		}else{
			holder.img_shopbook_pic.setImageResource(R.drawable.ic_launcher);
		}
		holder.tv_shopbook_name.setText(sb.goods_name);
		return convertView;
	}
	
	private static class ViewHolder {
		private ImageView img_shopbook_pic;
		private TextView tv_shopbook_name;
	}
}

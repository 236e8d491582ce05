/*
 * Lists product categories, showing each ShopClass's name and icon in a recycled row built with
 * the usual ViewHolder pattern.
 */
package com.cm.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.entity.ShopClass;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.List;

//商品中类型列表的适配器
public class ShopClassAdapter extends BaseAdapter {
	private Context mContext;
	private List<ShopClass> list;
	private LayoutInflater mInflater;

	
	/**
	 * The list is kept as given and must not be null, since getCount reads its size directly.
	 */
	public ShopClassAdapter(Context mContext, List<ShopClass> list) {
		this.mContext = mContext;
		this.list = list;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the ShopClass at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row inflates the layout and caches its two views in the tag; a recycled row takes
		// them back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shop_class_item, null);
			holder.img_shopclass = (ImageView)convertView.findViewById(R.id.img_shopclass);
			holder.tv_shop_class_name = (TextView)convertView.findViewById(R.id.tv_shop_class_name);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		ShopClass sc=list.get(position);
		holder.tv_shop_class_name.setText(sc.cat_name);
		// A null icon URL shows the launcher icon, so a recycled row never keeps the previous
		// category's image.
		if (sc.cat_ico!=null) {
			AsynImageLoader.getInstance().showImgImmediately(sc.cat_ico, holder.img_shopclass);
		}else{
			holder.img_shopclass.setImageResource(R.drawable.ic_launcher);
		}
		return convertView;
	}

	
	private static class ViewHolder {
		private ImageView img_shopclass;
		private TextView tv_shop_class_name;
	}
}

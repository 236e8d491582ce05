/*
 * Shows a read-only list of ShopBook items with cover, name, author, price and quantity. setData
 * replaces the list and notifies the view; until then, or with a null list, the adapter reports no
 * rows and no item.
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

//商品列表的适配器
public class ShopSeltteAdapter extends BaseAdapter {
	private Context context;
	private List<ShopBook> list;
	
	public ShopSeltteAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is kept by reference, so later changes to it appear only after another setData or a
	 * change notification.
	 */
	public void setData(List<ShopBook> lists){
		this.list = lists;
		notifyDataSetChanged();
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
		//每次都重新加载布局，不复用convertView
		ViewHolder viewHolder = null;
		if (null == viewHolder) {
			viewHolder = new ViewHolder();
			// Inflating with the parent and false lets the layout's own parameters apply without
			// attaching the row to the parent here.
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_seltte_item, parent, false);
			viewHolder.img_shopseltte_photo = (ImageView) convertView.findViewById(R.id.img_shopseltte_photo);
			viewHolder.tv_name_shopseltte_item = (TextView) convertView.findViewById(R.id.tv_name_shopseltte_item);
			viewHolder.tv_outher_shopseltte_item = (TextView) convertView.findViewById(R.id.tv_outher_shopseltte_item);
			viewHolder.tv_count_shopseltte_item = (TextView) convertView.findViewById(R.id.tv_count_shopseltte_item);
			viewHolder.tv_price_shopseltte_item = (TextView) convertView.findViewById(R.id.tv_price_shopseltte_item);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ShopBook sb=list.get(position);
		// A null cover URL shows the launcher icon in place of a loaded image.
		if(sb.cover_pic!=null){
			AsynImageLoader.getInstance().showImgImmediately(sb.cover_pic, viewHolder.img_shopseltte_photo);
		}else{
			viewHolder.img_shopseltte_photo.setImageResource(R.drawable.ic_launcher);
		}
		viewHolder.tv_name_shopseltte_item.setText(sb.goods_name);
		viewHolder.tv_outher_shopseltte_item.setText(sb.author);
		// Prefixes the price with the yuan sign, for example a price of 25 is shown as "￥25".
		viewHolder.tv_price_shopseltte_item.setText("￥"+sb.price);
		// The quantity is prefixed with "*", for example a number of "2" is shown as "*2".
		viewHolder.tv_count_shopseltte_item.setText("*"+sb.number);
		return convertView;
	}

	
	 public class ViewHolder {
			
		 	//商品的photo
			private ImageView img_shopseltte_photo;
			//商品的name
			private TextView tv_name_shopseltte_item;
			//商品的作者
			private TextView tv_outher_shopseltte_item;
			//商品的数量
			private TextView tv_count_shopseltte_item;
			
			//商品的价格
			private TextView tv_price_shopseltte_item;

	}
}

/*
 * Shows one row per ClassBook column, with its title, description and a horizontal strip of that
 * column's books. Each bind gives the strip a new ShopBookAdapter over cb.listbook and a click
 * listener that opens ShopClassInfoActivity for the tapped book.
 */
package com.cm.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.entity.ClassBook;
import com.cm.find.view.HorizontalListView;
import com.cm.shop.ui.ShopClassInfoActivity;
import com.renvenia.ui.R;

import java.util.List;

//分类栏目及其商品列表的适配器
public class ShopClassBookAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClassBook> list;
	private LayoutInflater mInflater;
	/**
	 * Refers only to the adapter made by the most recent getView call; each row's strip keeps its
	 * own adapter.
	 */
	ShopBookAdapter adapterbook;
	
	public ShopClassBookAdapter(Context mContext, List<ClassBook> list) {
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
		// Returns the position, not the ClassBook.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shop_classbook_item, null);
			holder.tv_shop_title_item = (TextView)convertView.findViewById(R.id.tv_shop_title_item);
			holder.tv_shop_hit_item = (TextView)convertView.findViewById(R.id.tv_shop_hit_item);
			holder.hl_shop_select_item = (HorizontalListView)convertView.findViewById(R.id.hl_shop_select_item);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Final so the click listener below reads the books of this row's column.
		final ClassBook cb=list.get(position);
		holder.tv_shop_title_item.setText(cb.column_name);
		holder.tv_shop_hit_item.setText(cb.column_desc);
		// A fresh adapter is created on every bind, so a recycled row shows the books of its new
		// column rather than the old one.
		adapterbook = new ShopBookAdapter(mContext, cb.listbook);
		holder.hl_shop_select_item.setAdapter(adapterbook);
		// Replaced on every bind, so a recycled row's listener never points at the column it
		// showed before.
		holder.hl_shop_select_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(mContext, ShopClassInfoActivity.class);
				// The inner position is the index within cb.listbook, and the id is turned into a
				// String with +"" before it is passed as the "id" extra.
				it.putExtra("id", cb.listbook.get(position).id+"");
				mContext.startActivity(it);
				
			}
		});
		return convertView;
	}

	
	private static class ViewHolder {
		private TextView tv_shop_title_item;
		private HorizontalListView  hl_shop_select_item;
		private TextView tv_shop_hit_item;
	}
}

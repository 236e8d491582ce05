/*
 * Drives the shopping-cart list. Each row shows a book with its spec, author and price, a quantity
 * with minus and plus buttons, and a selection checkbox. The ViewHolder binds one ShopBook per row
 * in setDates, and the buttons write the new quantity back into that book's number field, so the
 * caller's list holds the current quantities. Selected rows are kept in the public state map,
 * keyed by position; setData clears it because positions in a new list refer to different items.
 */
package com.cm.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.entity.ShopBook;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.HashMap;
import java.util.List;

public class ShopCartAdapter extends BaseAdapter {

	List<ShopBook> list;
	/**
	 * Shared by every row. Each click re-reads its own row's text before changing the count, so no
	 * value carries over between rows.
	 */
	int count;
	Context context;
	public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	public ShopCartAdapter(Context context) {
		this.context = context;
	}

	/** 设置数据 */
	public void setData(List<ShopBook> list) {
		this.list = list;
		// Clearing here stops selections made in an older list from marking rows of the new one.
		state.clear();
		notifyDataSetChanged();
	}

	/** 清空数据 */
	public void clearData() {
		if (list != null) {
			// Empties the same list object the caller passed to setData, since only the reference
			// was kept.
			list.clear();
			notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == viewHolder) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_cart_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ShopBook sb = list.get(position);
		viewHolder.setDates(sb, position);
		return convertView;
	}

	public class ViewHolder {
		private ImageView img_pic_cart_item;
		private TextView tv_name_cart_item;
		private TextView tv_outher_cart_item;
		private TextView tv_price_cart_item;
		private TextView tv_reduce_cartedit;
		private TextView tv_add_cartedit;
		private TextView tv_num_cartedit;
		private CheckBox check_box_cart_item;

		public ViewHolder(View view) {
			img_pic_cart_item = (ImageView) view
					.findViewById(R.id.img_pic_cart_item);
			check_box_cart_item = (CheckBox) view
					.findViewById(R.id.check_box_cart_item);
			tv_name_cart_item = (TextView) view
					.findViewById(R.id.tv_name_cart_item);
			tv_outher_cart_item = (TextView) view
					.findViewById(R.id.tv_outher_cart_item);
			tv_price_cart_item = (TextView) view
					.findViewById(R.id.tv_price_cart_item);
			tv_reduce_cartedit = (TextView) view
					.findViewById(R.id.tv_reduce_cart);
			tv_add_cartedit = (TextView) view.findViewById(R.id.tv_add_cart);
			tv_num_cartedit = (TextView) view.findViewById(R.id.tv_num_cart);
		}

		/**
		 * Binds one book together with its row position; the position captured by the checkbox
		 * listener is the key used in state.
		 */
		public void setDates(final ShopBook sb,final int position) {
			if (sb.cover_pic != null) {
				AsynImageLoader.getInstance().showImgImmediately(sb.cover_pic,
						img_pic_cart_item);
			} else {
				img_pic_cart_item.setImageResource(R.drawable.ic_launcher);
			}
			// Name and spec are joined with full-width parentheses, giving goods_name followed by
			// "（spec_name）".
			tv_name_cart_item.setText(sb.goods_name+ "（"+ sb.spec_name+ "）");
			tv_outher_cart_item.setText(sb.author);
			tv_price_cart_item.setText("￥" + sb.price);
			// number is a String. It must hold a decimal integer, or the parse below throws
			// NumberFormatException.
			tv_num_cartedit.setText(sb.number);
			
			count = Integer.parseInt(tv_num_cartedit.getText().toString());
			
			tv_reduce_cartedit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					count = Integer.parseInt(tv_num_cartedit.getText().toString());
					count--;
					System.out.println(count+"---------------");
					// The quantity cannot go below 1. From "1", count drops to 0, a toast is
					// shown, and both the text and sb.number stay at 1.
					if(count>=1){
						tv_num_cartedit.setText(count+"");
						sb.number = count+"";
					}else{
						Toast.makeText(context, "至少选择一件商品", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			tv_add_cartedit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					count = Integer.parseInt(tv_num_cartedit.getText().toString());
					count++;
					System.out.println(count+"+++++++++=");
					// There is no upper bound: "3" becomes "4" in both the text and sb.number.
					tv_num_cartedit.setText(count+"");
					sb.number = count+"";
				}
			});
			check_box_cart_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						state.put(position, isChecked);
					}else{
						state.remove(position);
					}
				}
			});
			// Runs after the listener is attached, so restoring the state reaches the listener,
			// which then writes the same entry again.
			check_box_cart_item.setChecked(state.get(position)!=null);
		}
	}

}

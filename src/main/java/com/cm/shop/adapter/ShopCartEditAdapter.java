/*
 * Shows the shopping-cart rows in edit mode: each row displays a ShopBook's cover, name, author,
 * price and quantity, with minus and plus buttons and a selection CheckBox. setData swaps in the
 * list and asks the view to redraw, and getView builds a ViewHolder whose setDates binds the book
 * and wires the listeners. Quantity changes are written back into the ShopBook's number field, so
 * the caller's list keeps the edited counts. Checked rows are recorded by position in the public
 * state map for the caller to read.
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

public class ShopCartEditAdapter extends BaseAdapter{

	Context context;
	//店铺商品集合
	List<ShopBook> list;
	/**
	 * Shared by the listeners of every row; each click re-reads it from that row's quantity label
	 * before changing it, so a value left by another row is never used.
	 */
	int count;
	
	public ShopCartEditAdapter(Context context) {
		this.context = context;
	}

	

	//设置适配器要显示的数据
	public void setData(List<ShopBook> lists) {
		this.list = lists;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		// With no data yet there are zero rows, so getView is not called before setData supplies a
		// list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the ShopBook itself; the position must lie within the current list.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//判断CheckBox的状态
	public HashMap<Integer,Boolean> state = new HashMap<Integer,Boolean>();
	
	/**
	 * The public state map used here holds only checked positions, keyed by row index, so an entry
	 * refers to a position rather than a book and stays with that index if setData reorders the
	 * list.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//每次都重新加载布局，不复用convertView
		ViewHolder viewHolder = null;
		if (null == viewHolder) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_cart_edit_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The captured book is changed directly by the quantity listeners, which is how edits
		// reach the caller's list.
		final ShopBook sb = list.get(position);
		viewHolder.setDates(sb,position);
		return convertView;
	}

	public class ViewHolder {
		//商品的photo
		private ImageView img_pic_cartedit_item;
		//CheckBox
		private CheckBox check_box_cartedit_item;
		//商品的name
		private TextView tv_name_cartedit_item;
		//商品的作者
		private TextView tv_outher_cartedit_item;
		//商品的价格
		private TextView tv_price_cartedit_item;
		//减
		private TextView tv_reduce_cartedit;
		//加
		private TextView tv_add_cartedit;
		//显示件数
		private TextView tv_num_cartedit;
		
		/**
		 * Looks up every child view once for the freshly inflated row.
		 */
		public ViewHolder(View view) {
			img_pic_cartedit_item = (ImageView) view.findViewById(R.id.img_pic_cartedit_item);
			check_box_cartedit_item = (CheckBox) view.findViewById(R.id.check_box_cartedit_item);
			tv_name_cartedit_item = (TextView) view.findViewById(R.id.tv_name_cartedit_item);
			tv_outher_cartedit_item = (TextView) view.findViewById(R.id.tv_outher_cartedit_item);
			tv_price_cartedit_item = (TextView) view.findViewById(R.id.tv_price_cartedit_item);
			//减
			tv_reduce_cartedit = (TextView) view.findViewById(R.id.tv_reduce_cartedit);
			//加
			tv_add_cartedit =(TextView) view.findViewById(R.id.tv_add_cartedit);
			//数量
			tv_num_cartedit=(TextView) view.findViewById(R.id.tv_num_cartedit);
		}

		/**
		 * Requires sb.number to hold a decimal integer string, since the quantity label is parsed
		 * back into an int.
		 */
		public void setDates(ShopBook sb,int position){
			if (sb.cover_pic!=null) {
				// A non-null cover URL is loaded through AsynImageLoader; a missing one shows the
				// launcher icon instead.
				AsynImageLoader.getInstance().showImgImmediately(sb.cover_pic, img_pic_cartedit_item);
			}else{
				img_pic_cartedit_item.setImageResource(R.drawable.ic_launcher);
			}
			tv_outher_cartedit_item.setText(sb.author);
			tv_price_cartedit_item.setText("￥"+sb.price);
			tv_name_cartedit_item.setText(sb.goods_name);
			tv_num_cartedit.setText(sb.number);
			// Integer.parseInt throws NumberFormatException if the label text is not an integer.
			count=Integer.parseInt(tv_num_cartedit.getText().toString());
			
			
			tv_reduce_cartedit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//减
					count=Integer.parseInt(tv_num_cartedit.getText().toString());
					// Example: a label of "3" gives 2, which passes the check and is written; a
					// label of "1" gives 0, so only the toast appears and both label and sb.number
					// stay "1".
					count--;
					System.out.println(count+"---------------");
					if (count>=1) {
						tv_num_cartedit.setText(""+count);
						// Stored as a string so the next bind of this row shows the edited
						// quantity.
						sb.number=""+count;
					}else{
						Toast.makeText(context, "至少选择一件商品", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			// Each tap adds one, for example "3" becomes "4", and stores the result in both the
			// label and sb.number.
			tv_add_cartedit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//加
					count=Integer.parseInt(tv_num_cartedit.getText().toString());
					// No upper bound is applied.
					count++;
					System.out.println(count+"+++++++++=");
					tv_num_cartedit.setText(""+count);
					sb.number=""+count;
				}
			});
			
			
			//赋值给HashMap的两个参数，表示根据Position判断选中的Item
			//设置CheckBox的点击监听
			check_box_cartedit_item .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking removes the key instead of storing false, so a present key always
					// means the row is selected.
					if(isChecked){
						state.put(position, isChecked);
					}else{
						//不选中CheckBox则不存储当前Item
						state.remove(position);
					}
				}
			});
			//如果当前的Item被选中了，那就让他保持选中的状态
			if(null==state.get(position)){
				//为CheckBox设置选中状态
				check_box_cartedit_item.setChecked(false);
			}else{
				// setChecked fires the listener attached just above, which puts the same entry
				// again, or removes one that is absent, so restoring the box leaves the map
				// unchanged.
				check_box_cartedit_item.setChecked(true);
			}
		}
	}
}

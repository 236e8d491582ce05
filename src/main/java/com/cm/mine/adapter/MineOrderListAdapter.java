/*
 * Shows a list of orders, one row each, with order number, status label, a nested list of the
 * order's books, totals, an optional card count and a delivery section. getView inflates a fresh
 * row and builds a new MineOrderAdapter over the order's listbook for the nested MyListView. It
 * then chooses which delivery views are visible from express_type. Click handlers capture the
 * row's final Order and start other screens: most open the order detail screen with the order id,
 * the phone number opens the dialer and the tracking link opens WuLiuActivity. setData and
 * clearData work on the caller's list by reference.
 */
package com.cm.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.entity.Order;
import com.cm.mine.ui.MineOrderInfoActivity;
import com.cm.mine.ui.WuLiuActivity;
import com.cm.selfview.MyListView;
import com.renvenia.ui.R;

import java.util.List;

public class MineOrderListAdapter extends BaseAdapter {
	Context context;

	public MineOrderListAdapter(Context context) {
		this.context = context;
	}

	List<Order> list;

	public void setData(List<Order> list) {
		this.list = list;
		this.notifyDataSetChanged();

	}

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
	/**
	 * Replaced on every getView call, so it only refers to the nested adapter of the row built
	 * last; each row's MyListView keeps its own adapter.
	 */
	MineOrderAdapter adapter;
	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are always inflated anew; recycled views are not reused
		if (true) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.mine_order_list_item, parent, false);
			holder.tv_order_list_number = (TextView) contentView
					.findViewById(R.id.tv_order_list_number);
			holder.tv_order_list_status = (TextView) contentView
					.findViewById(R.id.tv_order_list_status);
			holder.lv_order_list_list = (MyListView) contentView
					.findViewById(R.id.lv_order_list_list);
			holder.tv_order_list_shopnumber = (TextView) contentView
					.findViewById(R.id.tv_order_list_shopnumber);
			holder.tv_order_list_shopprice = (TextView) contentView
					.findViewById(R.id.tv_order_list_shopprice);
			holder.ll_order_list_cardnumber = (LinearLayout) contentView
					.findViewById(R.id.ll_order_list_cardnumber);
			holder.tv_order_list_cardnumber = (TextView) contentView
					.findViewById(R.id.tv_order_list_cardnumber);
			holder.tv_order_list_wuliu = (TextView) contentView
					.findViewById(R.id.tv_order_list_wuliu);
			holder.tv_order_list_nowuliu = (TextView) contentView
					.findViewById(R.id.tv_order_list_nowuliu);
			holder.ll_daili = (LinearLayout) contentView.findViewById(R.id.ll_daili);
			holder.tv_order_list_name = (TextView) contentView
					.findViewById(R.id.tv_order_list_name);
			holder.tv_order_list_phone = (TextView) contentView
					.findViewById(R.id.tv_order_list_phone);
			holder.ll_order_list_1 = (LinearLayout) contentView
					.findViewById(R.id.ll_order_list_1);
			holder.ll_order_list_2 = (LinearLayout) contentView
					.findViewById(R.id.ll_order_list_2);
			holder.ll_order_list_3 = (LinearLayout) contentView
					.findViewById(R.id.ll_order_list_3);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();

		}

		// Declared final so the click listeners below can capture this row's order.
		final Order map = list.get(position);
		holder.tv_order_list_number.setText(map.order_sn);
		// Status codes 0 to 3 map to fixed labels; any other code leaves the status text as the
		// layout supplies it.
		if (map.order_status.equals("0")) {
			holder.tv_order_list_status.setText("已取消");
		}else if (map.order_status.equals("1")) {
			holder.tv_order_list_status.setText("已支付");
		}else if (map.order_status.equals("2")) {
			holder.tv_order_list_status.setText("已发货");
		}else if (map.order_status.equals("3")) {
			holder.tv_order_list_status.setText("已收货");
		}
		// A new nested adapter for each row keeps each order's book list bound to its own data.
		adapter= new MineOrderAdapter(context);
		adapter.setData(map.listbook);
		holder.lv_order_list_list.setAdapter(adapter);
		holder.tv_order_list_shopnumber.setText(map.goodsCount);
		holder.tv_order_list_shopprice.setText("¥" + map.goods_price);
		// Zero cards hides the card row entirely. Otherwise the count is shown, with + "" turning
		// the int into a String so that setText receives text rather than a resource id.
		if (map.card_count==0) {
			holder.ll_order_list_cardnumber.setVisibility(View.GONE);
		}else {
			holder.ll_order_list_cardnumber.setVisibility(View.VISIBLE);
			holder.tv_order_list_cardnumber.setText(map.card_count+"");
		}
		
		// express_type 0 shows only the no-tracking text, and 1 shows the proxy name and phone
		// panel. Any other value shows the tracking link. Each branch sets all three views, so no
		// stale visibility remains.
		if (map.express_type.equals("0")) {
			holder.tv_order_list_wuliu.setVisibility(View.GONE);
			holder.tv_order_list_nowuliu.setVisibility(View.VISIBLE);
			holder.ll_daili.setVisibility(View.GONE);
		}else if (map.express_type.equals("1")) {
			holder.tv_order_list_wuliu.setVisibility(View.GONE);
			holder.tv_order_list_nowuliu.setVisibility(View.GONE);
			holder.ll_daili.setVisibility(View.VISIBLE);
			holder.tv_order_list_name.setText(map.proxy_name);
			holder.tv_order_list_phone.setText(map.proxy_telphone);
		}else {
			holder.tv_order_list_wuliu.setVisibility(View.VISIBLE);
			holder.tv_order_list_nowuliu.setVisibility(View.GONE);
			holder.ll_daili.setVisibility(View.GONE);
		}

		// Tapping this area opens the order detail screen, passing the numeric id as a String
		// extra named order_id; the second area and the card row do the same.
		holder.ll_order_list_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent it = new Intent(context, MineOrderInfoActivity.class);
				it.putExtra("order_id", map.id+"");
				context.startActivity(it);
			}
		});
		holder.tv_order_list_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Opens the dialer with the proxy number filled in; ACTION_DIAL does not place the
				// call itself. FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an
				// Activity.
				Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+map.proxy_telphone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		holder.ll_order_list_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent it = new Intent(context, MineOrderInfoActivity.class);
				it.putExtra("order_id", map.id+"");
				context.startActivity(it);
			}
		});
		// Tapping any book in the nested list opens the whole order's detail screen. The listener
		// uses the captured order, not the tapped item's position, so every book leads to the same
		// screen.
		holder.lv_order_list_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent it = new Intent(context,
								MineOrderInfoActivity.class);
						it.putExtra("order_id", map.id+"");
						context.startActivity(it);
					}
				});

		holder.ll_order_list_cardnumber.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent it = new Intent(context,
						MineOrderInfoActivity.class);
				it.putExtra("order_id", map.id+"");
				context.startActivity(it);
			}
		});
		holder.tv_order_list_wuliu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent it = new Intent(context,
						WuLiuActivity.class);
				// The tracking screen gets the express_numbers and expressage fields as extras,
				// not the order id.
				it.putExtra("express_numbers", map.express_numbers);
				it.putExtra("expressage", map.expressage);
				context.startActivity(it);
			}
		});
		return contentView;
	}

	public class ViewHolder {
		private TextView tv_order_list_number;
		private TextView tv_order_list_status;
		private TextView tv_order_list_shopnumber;
		private TextView tv_order_list_shopprice;
		private TextView tv_order_list_cardnumber;
		private TextView tv_order_list_wuliu;
		private TextView tv_order_list_nowuliu;
		private TextView tv_order_list_name;
		private TextView tv_order_list_phone;
		private LinearLayout ll_order_list_3;
		private LinearLayout ll_order_list_2;
		private LinearLayout ll_order_list_1;
		private LinearLayout ll_order_list_cardnumber;
		private LinearLayout ll_daili;
		private MyListView lv_order_list_list;

	}
}

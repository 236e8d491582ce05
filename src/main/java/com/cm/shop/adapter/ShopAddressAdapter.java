/*
 * Lists delivery addresses, each with a single-choice checkbox and an edit area that opens
 * ShopAddAddressActivity carrying the address fields. The chosen row is held in tempPosition,
 * where -1 means none. The checkbox listener unchecks the previous box and records the new one,
 * getView re-applies the check from tempPosition, and getSelectPosition exposes it to the caller.
 * The Context must be an Activity, because the previous checkbox is looked up through that
 * activity's findViewById.
 */
package com.cm.shop.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.entity.Address;
import com.cm.shop.ui.ShopAddAddressActivity;
import com.renvenia.ui.R;

import java.util.List;

public class ShopAddressAdapter extends BaseAdapter {

	List<Address> list;
	Context context;
	/**
	 * Position of the checked row, or -1 when no row is checked; only the checkbox listener writes
	 * it.
	 */
	private int tempPosition = -1;

	public ShopAddressAdapter(Context context) {
		this.context = context;
	}

	/** 设置数据 */
	public void setData(List<Address> list) {
		this.list = list;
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
		ViewHolder viewHolder = null;
		if (null == viewHolder) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_address_item, parent, false);
			viewHolder.tv_shopaddress_adress_item = (TextView) convertView
					.findViewById(R.id.tv_shopaddress_adress_item);
			viewHolder.tv_shopaddress_name_phone_irem = (TextView) convertView
					.findViewById(R.id.tv_shopaddress_name_phone_irem);
			viewHolder.check_box_shopaddress_item = (CheckBox) convertView
					.findViewById(R.id.check_box_shopaddress_item);
			viewHolder.ll_edit_address = (LinearLayout) convertView.findViewById(R.id.ll_edit_address);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final Address ad = list.get(position);
		//设置姓名 后面加上称谓
		String str = ad.consignee.substring(0, 1);
		// sex "0" selects 先生 and any other value selects 女士. The line reads: first character,
		// title, four spaces, then tel. ad.sex must not be null.
		if (ad.sex.equals("0")) {
			viewHolder.tv_shopaddress_name_phone_irem.setText(str + "先生"
					+ "    " + ad.tel);
		} else {
			viewHolder.tv_shopaddress_name_phone_irem.setText(str + "女士"
					+ "    " + ad.tel);
		}
		viewHolder.tv_shopaddress_adress_item.setText(ad.address);
		
		//点击跳转到地址编辑页面
		viewHolder.ll_edit_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itt = new Intent(context, ShopAddAddressActivity.class);
				// The numeric id is turned into a String before it is put in the Intent.
				itt.putExtra("address_id", ad.id + "");
				itt.putExtra("consignee", ad.consignee);
				itt.putExtra("sex", ad.sex);
				itt.putExtra("address", ad.address);
				itt.putExtra("tel",ad.tel);
				context.startActivity(itt);
			}
		});

		// The view id doubles as the row position, so the listener can tell which row was checked
		// and can later find that checkbox again by id.
		viewHolder.check_box_shopaddress_item.setId(position);
		// 单选：以位置作为CheckBox的id，选中时取消之前选中的那一个
		viewHolder.check_box_shopaddress_item
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							if (tempPosition != -1) {
								// The cast fails for any Context that is not an Activity. A null
								// result, when no view with that id is found, is skipped.
								CheckBox tempCheckBox = (CheckBox) ((Activity) context)
										.findViewById(tempPosition);
								if (tempCheckBox != null)
									tempCheckBox.setChecked(false);
							}
							tempPosition = buttonView.getId();// 保存当前选中的位置
						} else
							tempPosition = -1;
					}
				});
		// The listener is already attached, so checking the saved row's box here runs it again; it
		// ends with tempPosition still equal to this position.
		if (position == tempPosition)
			viewHolder.check_box_shopaddress_item.setChecked(true);
		else
			viewHolder.check_box_shopaddress_item.setChecked(false);
		return convertView;
	}

	// 返回选择项
	public int getSelectPosition() {
		return tempPosition;
	}

	public class ViewHolder {
		private LinearLayout ll_edit_address;
		private TextView tv_shopaddress_adress_item;
		private TextView tv_shopaddress_name_phone_irem;
		public CheckBox check_box_shopaddress_item;
	}
}

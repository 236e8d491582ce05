/*
 * Lists addresses for an editing screen, with a multi-select checkbox on each row. Checked rows
 * are tracked in the public state map, keyed by position, so callers can read which addresses are
 * selected. getView re-applies each row's check from that map. Rows show the consignee's first
 * character with a title, the phone number and the address.
 */
package com.cm.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cm.entity.Address;
import com.renvenia.ui.R;

import java.util.HashMap;
import java.util.List;

public class ShopAddressEditAdapter extends BaseAdapter {

	List<Address> list;
	Context context;
	/**
	 * A key is present only while that position is checked, because unchecking removes the key
	 * rather than storing false. Keys are list positions, not Address ids.
	 */
	public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	public ShopAddressEditAdapter(Context context) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == viewHolder) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_address_edit_item, parent, false);
			viewHolder.tv_shopaddress_adress_edit_item = (TextView) convertView
					.findViewById(R.id.tv_shopaddress_adress_edit_item);
			viewHolder.tv_shopaddress_name_phone_edit_irem = (TextView) convertView
					.findViewById(R.id.tv_shopaddress_name_phone_edit_irem);
			viewHolder.check_box_shopaddress_edit_item = (CheckBox) convertView
					.findViewById(R.id.check_box_shopaddress_edit_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Address ad = list.get(position);
		// Formatted as in the address list: the first character of consignee, 先生 for sex "0" and
		// 女士 otherwise, four spaces, then tel. consignee must be non-empty.
		String str = ad.consignee.substring(0, 1);
		if (ad.sex.equals("0")) {
			viewHolder.tv_shopaddress_name_phone_edit_irem.setText(str + "先生"
					+ "    " + ad.tel);
		} else {
			viewHolder.tv_shopaddress_name_phone_edit_irem.setText(str + "女士"
					+ "    " + ad.tel);
		}
		viewHolder.tv_shopaddress_adress_edit_item.setText(ad.address);
		viewHolder.check_box_shopaddress_edit_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					state.put(position, isChecked);
				}else{
					state.remove(position);
				}
			}
		});
		// The listener is set before this call, so restoring the check runs it and rewrites the
		// same entry: a put for a key that is present, a remove for a key that is absent.
		viewHolder.check_box_shopaddress_edit_item.setChecked(state.get(position)!=null);
		return convertView;
	}

	public class ViewHolder {
		private TextView tv_shopaddress_adress_edit_item;
		private TextView tv_shopaddress_name_phone_edit_irem;
		public CheckBox check_box_shopaddress_edit_item;
	}
}

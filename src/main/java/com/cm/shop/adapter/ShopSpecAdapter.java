/*
 * Lists the specification options of a goods item and highlights the one whose spec_name equals
 * the name given at construction. Every other option is drawn with a gray background and text
 * colour.
 */
package com.cm.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.entity.GoodsSpec;
import com.renvenia.ui.R;

import java.util.List;

//商品规格列表的适配器，与name相同的规格高亮显示
public class ShopSpecAdapter extends BaseAdapter {
	private Context mContext;
	private List<GoodsSpec> list;
	private LayoutInflater mInflater;
	String name;
	Boolean mSelect;
	
	/**
	 * The name must not be null, because getView calls name.equals on every row.
	 */
	public ShopSpecAdapter(Context mContext, List<GoodsSpec> list,String name) {
		this.mContext = mContext;
		this.list = list;
		this.name=name;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the GoodsSpec.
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
			convertView = mInflater.inflate(R.layout.shop_spec_item, null);
			holder.tv_shop_spec = (TextView)convertView.findViewById(R.id.tv_shop_spec);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		GoodsSpec gs=list.get(position);
		holder.tv_shop_spec.setText(gs.spec_name);
		// Example: with name "L" and specs "M" and "L", only the "L" row gets layer_codes and
		// c_1588d9 while "M" gets layer_gray and c_666666. Both branches set the background and
		// colour, so a recycled row never keeps the previous row's look.
		if (name.equals(gs.spec_name)) {
			holder.tv_shop_spec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.layer_codes));
			holder.tv_shop_spec.setTextColor(mContext.getResources().getColor(R.color.c_1588d9));
		}else{
			holder.tv_shop_spec.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.layer_gray));
			holder.tv_shop_spec.setTextColor(mContext.getResources().getColor(R.color.c_666666));
		}
		return convertView;
	}

	
	private static class ViewHolder {
		private TextView tv_shop_spec;
	}
}

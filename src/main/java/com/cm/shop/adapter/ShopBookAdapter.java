/*
 * Binds a list of ShopBook entries, supplied to the constructor, to rows with cover, name, author
 * and price. There is no setData, so the list reference from the constructor is used for the
 * adapter's whole lifetime. getView recycles rows through the static ViewHolder stored as each
 * row's tag.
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

public class ShopBookAdapter extends BaseAdapter {

	private List<ShopBook> list;
	private Context mContext;
	private LayoutInflater mInflater;

	public ShopBookAdapter(Context context, List<ShopBook> appList) {
		mContext = context;
		list = appList;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must be non-null, since there is no empty fallback
		// here.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ShopBook, so a caller that needs the book has to
		// index the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the layout_* attributes on the row's root in the XML
			// are not resolved against the list.
			convertView = mInflater.inflate(R.layout.shop_book_item, null);
			holder.img_shopbook_pic = (ImageView) convertView
					.findViewById(R.id.img_shopbook_pic);
			holder.tv_shopbook_name = (TextView) convertView
					.findViewById(R.id.tv_shopbook_name);
			holder.tv_shopbook_other = (TextView) convertView
					.findViewById(R.id.tv_shopbook_other);
			holder.tv_shopbook_price = (TextView) convertView
					.findViewById(R.id.tv_shopbook_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopBook sb = list.get(position);
		if (sb.cover_pic != null) {
			AsynImageLoader.getInstance().showImgImmediately(sb.cover_pic, holder.img_shopbook_pic);
		} else {
			// Without a cover the launcher icon is set, so a recycled row does not keep another
			// book's image.
			holder.img_shopbook_pic.setImageResource(R.drawable.ic_launcher);
		}
		holder.tv_shopbook_name.setText(sb.goods_name);
		holder.tv_shopbook_other.setText(sb.author);
		holder.tv_shopbook_price.setText("￥" + sb.price);
		return convertView;
	}

	private static class ViewHolder {
		private ImageView img_shopbook_pic;
		private TextView tv_shopbook_name;
		private TextView tv_shopbook_other;
		private TextView tv_shopbook_price;
	}

}

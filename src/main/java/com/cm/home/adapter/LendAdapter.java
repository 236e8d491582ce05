/*
 * Binds material rows, where each Lend supplies a cover loaded by AsynImageLoader, a name and a
 * publisher. The list starts as null, which counts as zero rows. setData replaces it with the
 * caller's list and refreshes. clearData empties that same list object, which the caller sees as
 * well. Rows are inflated once and their views are cached in the tag.
 */
package com.cm.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.dialog.BaseDialog;
import com.cm.entity.Lend;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.List;

/**
 * 资料列表（免费资料、已购资料、资料搜索结果）的适配器：封面、名称、出版社
 */
public class LendAdapter extends BaseAdapter {
	private Context context;
	private List<Lend> list;

	/**
	 * The listener is not used by the rows; both callers pass a field that is never assigned.
	 */
	public LendAdapter(Context context, BaseDialog.OnFinishedListener finishedListener) {
		this.context = context;
	}

	public void setData(List<Lend> lists) {
		list = lists;
		notifyDataSetChanged();
	}

	public void clearData() {
		// Nothing happens before the first setData, since there is no list to clear.
		if (list != null) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates lend_item and caches its three views; a recycled row gets them back
		// from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lend_item, parent, false);
			holder.img_lend_item = (ImageView) convertView
					.findViewById(R.id.img_lend_item);
			holder.tv_lend_name_item = (TextView) convertView
					.findViewById(R.id.tv_lend_name_item);
			holder.tv_lend_publisher_item = (TextView) convertView
					.findViewById(R.id.tv_lend_publisher_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Lend le = list.get(position);
		// A recycled row first gets the placeholder, so it never shows the previous cover.
		holder.img_lend_item.setImageResource(R.drawable.ic_launcher);
		// A null or empty cover URL skips the load and leaves the placeholder.
		if (!TextUtils.isEmpty(le.book_cover)) {
			AsynImageLoader.getInstance().showImgImmediately(le.book_cover,
					holder.img_lend_item);
		}
		// Name and publisher are set on every bind, so recycled rows never show old text.
		holder.tv_lend_name_item.setText(le.book_name);
		holder.tv_lend_publisher_item.setText(le.publisher);
		return convertView;
	}

	class ViewHolder {
		ImageView img_lend_item;// 封面
		TextView tv_lend_name_item;// 名称
		TextView tv_lend_publisher_item;// 出版社
	}
}

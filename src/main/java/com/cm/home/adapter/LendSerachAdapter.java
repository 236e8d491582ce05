/*
 * Shows one string per row, such as a past search keyword. setData keeps the caller's list and
 * refreshes. With no list, the adapter has zero rows and getItem returns null.
 */
package com.cm.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.ui.R;

import java.util.List;

/**
 * 搜索历史列表的适配器，每行一条历史关键字（TimeAdapter、MajorAdapter的行也是这样）
 */
public class LendSerachAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public LendSerachAdapter(Context context) {
		this.context = context;
	}

	/**
	 * There is no clearData here, so replacing the list is the only way to change the rows.
	 */
	public void setData(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/** Returns String, so EditDataActivity can pass a TimeAdapter item to setText. */
	@Override
	public String getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The single text view is looked up when a row is first inflated and then reused from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lend_search_item, parent, false);
			holder.tv_lend_search_item = (TextView) convertView
					.findViewById(R.id.tv_lend_search_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The string is shown as stored, with no trimming or formatting.
		holder.tv_lend_search_item.setText(list.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tv_lend_search_item;
	}
}

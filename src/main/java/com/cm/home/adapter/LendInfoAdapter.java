/*
 * Shows Lend entries as rows with a title and an action label, and sends a tap on that label to
 * one of three screens. setData replaces the list and clearData empties it, and each one refreshes
 * the list view. Until setData is called, getCount reports zero and getItem returns null. In
 * getView both the label and the tap target depend on is_charge: "0" opens HomeAllBookActivity for
 * the entry's sub_id. Otherwise the entry's url opens in PdfShowActivity when it contains ".pdf",
 * or in CommonWebviewActivity for any other url.
 */
package com.cm.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.entity.Lend;
import com.cm.home.ui.CommonWebviewActivity;
import com.cm.home.ui.HomeAllBookActivity;
import com.cm.home.ui.PdfShowActivity;
import com.renvenia.ui.R;

import java.util.List;

public class LendInfoAdapter extends BaseAdapter {
	private Context context;
	private List<Lend> list;

	
	public LendInfoAdapter(Context context) {
		this.context = context;
	}
	
	public void setData(List<Lend> lists) {
		list = lists;
		notifyDataSetChanged();
	}

	/**
	 * Clears the same list object that was passed to setData, so the caller's list is emptied as
	 * well.
	 */
	public void clearData() {
		if (list != null) {
			list.clear();
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return (list == null ? 0 : list.size());
	}

	@Override
	public Object getItem(int position) {
		return (list == null ? null : list.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lend_info_item,
					parent, false);

			viewHolder.tv_lend_info_title = (TextView) convertView.findViewById(R.id.tv_lend_info_title);
			viewHolder.tv_lend_info_preview = (TextView) convertView.findViewById(R.id.tv_lend_info_preview);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Lend le = list.get(position);
		viewHolder.tv_lend_info_title.setText(le.title);
		// An is_charge of "0" labels the row "tap to buy" and any other value labels it "tap to
		// preview". The click handler below branches on the same test.
		if(le.is_charge.equals("0")){
			viewHolder.tv_lend_info_preview.setText("点击购买");
		}else{
			viewHolder.tv_lend_info_preview.setText("点击预览");
		}
		// A new listener is set on every bind and replaces the one from the row's earlier use, so
		// a recycled row acts on the entry it now shows. le and position are final so the
		// anonymous listener can capture them.
		viewHolder.tv_lend_info_preview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(le.is_charge.equals("0")){
					Intent it = new Intent(context,HomeAllBookActivity.class);
					it.putExtra("sub_id", le.sub_id);
					it.putExtra("type", "1");
					context.startActivity(it);
				}else{
					// This is a substring test, so a url such as one ending in ".pdf?x=1" also
					// goes to the PDF viewer.
					if(list.get(position).url.contains(".pdf")){
						Intent it = new Intent(context,PdfShowActivity.class);
						it.putExtra("urlpath", list.get(position).url);
						context.startActivity(it);
					}else{
						Intent intent = new Intent(context, CommonWebviewActivity.class);
						intent.putExtra("CommonWebview.link.url",list.get(position).url);
						context.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}

	public class ViewHolder{
		public TextView  tv_lend_info_title;
		public TextView  tv_lend_info_preview ;
	}

}

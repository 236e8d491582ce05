/*
 * Shows a list of WuLiu entries, each with a place and a time, as a vertical sequence of rows.
 * getView inflates a row on each call and styles the first row differently from the rest. The
 * first row hides the v1 view and uses the landian drawable and c_666666 text colour. Every later
 * row shows v1, with the huidian drawable and c_999999 text.
 */
package com.cm.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.entity.WuLiu;
import com.renvenia.ui.R;

import java.util.List;

public class WuLiuAdapter extends BaseAdapter {
	Context context;

	public WuLiuAdapter(Context context) {
		this.context = context;
	}

	List<WuLiu> list;

	public void setData(List<WuLiu> list) {
		this.list = list;
		this.notifyDataSetChanged();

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
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are always inflated anew; recycled views are not reused
		if (true) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.wuliu_adapter, parent, false);
			holder.v1 = contentView.findViewById(R.id.v1);
			holder.img_wuliu = (ImageView) contentView
					.findViewById(R.id.img_wuliu);
			holder.tv_wuliu_place = (TextView) contentView
					.findViewById(R.id.tv_wuliu_place);
			holder.tv_wuliu_time = (TextView) contentView
					.findViewById(R.id.tv_wuliu_time);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();

		}

		// Entries are shown in list order, so whichever entry the caller puts first receives the
		// first-row style.
		WuLiu map = list.get(position);
		holder.tv_wuliu_place.setText(map.place);
		holder.tv_wuliu_time.setText(map.time);
		// Only position 0 gets the first-row style. Both branches set every styled property, so a
		// row never keeps another row's look.
		if (position == 0) {
			holder.v1.setVisibility(View.INVISIBLE);
			holder.img_wuliu.setBackground(context.getResources().getDrawable(R.drawable.landian));
			holder.tv_wuliu_place.setTextColor(context.getResources().getColor(R.color.c_666666));
			holder.tv_wuliu_time.setTextColor(context.getResources().getColor(R.color.c_666666));
		}else {
			holder.v1.setVisibility(View.VISIBLE);
			holder.img_wuliu.setBackground(context.getResources().getDrawable(R.drawable.huidian));
			holder.tv_wuliu_place.setTextColor(context.getResources().getColor(R.color.c_999999));
			holder.tv_wuliu_time.setTextColor(context.getResources().getColor(R.color.c_999999));
		}

		return contentView;
	}

	public class ViewHolder {
		private View v1;
		private ImageView img_wuliu;
		private TextView tv_wuliu_place;
		private TextView tv_wuliu_time;

	}
}

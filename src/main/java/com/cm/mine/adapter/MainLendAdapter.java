/*
 * Shows a list of Borrow records as rows with a cover image, name, author, publisher and status,
 * plus a check box on each row. setData swaps in the caller's list and redraws, and getView binds
 * one record to each row. Check state lives in the shared state map keyed by row position rather
 * than in the views. Because of that, a rebuilt row gets its check back, and other code can read
 * the checked rows through the public field.
 */
package com.cm.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.entity.Borrow;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.HashMap;
import java.util.List;

public class MainLendAdapter extends BaseAdapter {
	/**
	 * Holds only checked positions, each mapped to true; unchecking removes the key, so membership
	 * alone means checked.
	 */
	public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	Context context;

	public MainLendAdapter(Context context) {
		this.context = context;
	}

	List<Borrow> list;

	public void setData(List<Borrow> list) {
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
		// The id is just the row position, not a value taken from the Borrow record.
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are always inflated anew; recycled views are not reused
		if (true) {
			holder = new ViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.main_lend_item, parent, false);
			holder.img_pic_lend_item = (ImageView) contentView
					.findViewById(R.id.img_pic_lend_item);
			holder.check_box_lend_item = (CheckBox) contentView
					.findViewById(R.id.check_box_lend_item);
			holder.tv_name_lend_item = (TextView) contentView
					.findViewById(R.id.tv_name_lend_item);
			holder.tv_outher_lend_item = (TextView) contentView
					.findViewById(R.id.tv_outher_lend_item);
			holder.tv_statius_lend_item = (TextView) contentView
					.findViewById(R.id.tv_statius_lend_item);
			holder.tv_press_lend_item = (TextView) contentView
					.findViewById(R.id.tv_press_lend_item);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();

		}
		Borrow map = list.get(position);
		// A null cover shows the launcher icon; otherwise the shared loader puts the cover image
		// into this row's ImageView.
		if (map.book_cover != null) {
			AsynImageLoader.getInstance().showImgImmediately(map.book_cover,
					holder.img_pic_lend_item);
		} else {
			holder.img_pic_lend_item.setImageResource(R.drawable.ic_launcher);
		}
		holder.tv_name_lend_item.setText(map.book_name);
		holder.tv_outher_lend_item.setText(map.author);
		holder.tv_press_lend_item.setText(map.publisher);
		holder.tv_statius_lend_item.setText(map.status);
		// Rows in either of these two statuses get grey status text and a hidden check box. Since
		// each row is inflated fresh, other rows need no else branch to restore the colour or the
		// visibility.
		if (map.status.equals("已归还") || map.status.equals("归还中")) {
			holder.tv_statius_lend_item.setTextColor(context.getResources()
					.getColor(R.color.gray));
			holder.check_box_lend_item.setVisibility(View.INVISIBLE);
		}
		// The listener is attached before the setChecked call below, so restoring the check from
		// state fires it, and it just writes the same state back.
		holder.check_box_lend_item
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							state.put(position, isChecked);
						} else {
							state.remove(position);
						}
					}
				});
		// A missing key means unchecked, so positions never touched start with an empty box.
		holder.check_box_lend_item.setChecked(state.get(position) != null);
		return contentView;
	}

	public class ViewHolder {
		private ImageView img_pic_lend_item;
		private CheckBox check_box_lend_item;
		private TextView tv_name_lend_item;
		private TextView tv_outher_lend_item;
		private TextView tv_statius_lend_item;
		private TextView tv_press_lend_item;

	}
}

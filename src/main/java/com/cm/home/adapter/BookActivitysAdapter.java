/*
 * Binds reading-activity entities to list rows, with no rows until setData supplies a list. A row
 * shows the first image from act_images, the title, a joined marker when is_join is "1", and a
 * count line whose form depends on type. It also shows a fee or 免费, and a deadline formatted from
 * Unix seconds when last_time is present. clearData empties the caller's list in place.
 */
package com.cm.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.constants.DateUtils;
import com.cm.entity.BookActivitys;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.List;

/**
 * 读书活动列表的适配器：图片、标题、报名人数、费用、报名截止时间；"我的活动"显示自己的报名人数
 */
public class BookActivitysAdapter extends BaseAdapter {
	private Context context;
	private List<BookActivitys> list;
	/** "1" 我的活动，"0" 全部活动 */
	private String type;

	public BookActivitysAdapter(Context context) {
		this.context = context;
	}

	/**
	 * count is 1 with type "1" and 0 with type "0" at every call; only type is read.
	 */
	public void setData(List<BookActivitys> lists, int count, String type) {
		// The list is kept by reference, so a later clearData also empties the list the caller
		// holds.
		list = lists;
		this.type = type;
		notifyDataSetChanged();
	}

	/**
	 * Before any setData this does nothing; afterwards it clears the shared list and redraws with
	 * zero rows.
	 */
	public void clearData() {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.book_activitys_item, parent, false);
			holder.img_bookactivitys_item = (ImageView) convertView
					.findViewById(R.id.img_bookactivitys_item);
			holder.tv_bookactivitys_title_item = (TextView) convertView
					.findViewById(R.id.tv_bookactivitys_title_item);
			holder.tv_bookactivitys_join_item = (TextView) convertView
					.findViewById(R.id.tv_bookactivitys_join_item);
			holder.tv_bookactivitys_count_item = (TextView) convertView
					.findViewById(R.id.tv_bookactivitys_count_item);
			holder.tv_bookactivitys_pay_item = (TextView) convertView
					.findViewById(R.id.tv_bookactivitys_pay_item);
			holder.tv_bookactivitys_time_item = (TextView) convertView
					.findViewById(R.id.tv_bookactivitys_time_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookActivitys ba = list.get(position);
		// The placeholder goes on first so a recycled row never keeps the previous item's image,
		// either while loading or when no path is given.
		holder.img_bookactivitys_item.setImageResource(R.drawable.ic_launcher);
		// act_images is a comma list, as in BookActivitysInfoActivity; the row shows the first one.
		String path = ba.act_images.replace("\\\\", "/").split(",")[0];
		if (!path.equals("")) {
			AsynImageLoader.getInstance().showImgImmediately(path,
					holder.img_bookactivitys_item);
		}
		holder.tv_bookactivitys_title_item.setText(ba.act_title);
		// is_join is forced to "1" in "我的活动"; the search results leave it null.
		if ("1".equals(ba.is_join)) {
			holder.tv_bookactivitys_join_item.setVisibility(View.VISIBLE);
		} else {
			holder.tv_bookactivitys_join_item.setVisibility(View.GONE);
		}
		// setData must have set type before rows are drawn; "1" shows the user's own count, and
		// any other value shows registered/limit, for example 报名人数：12/30.
		if (type.equals("1")) {
			holder.tv_bookactivitys_count_item.setText("我的报名：" + ba.buy_number + "人");
		} else {
			holder.tv_bookactivitys_count_item.setText("报名人数："
					+ ba.number_registed + "/" + ba.number_limit);
		}
		// Only the exact text "0.00" shows as 免费; any other value, such as "15.00", shows
		// ¥15.00/人.
		if (ba.apply_fee.equals("0.00")) {
			holder.tv_bookactivitys_pay_item.setText("免费");
		} else {
			holder.tv_bookactivitys_pay_item.setText("¥" + ba.apply_fee + "/人");
		}
		// The search results fill no last_time.
		if (ba.last_time == null) {
			holder.tv_bookactivitys_time_item.setVisibility(View.GONE);
		} else {
			// Visibility is set in both branches so a recycled row that hid the deadline shows it
			// again.
			holder.tv_bookactivitys_time_item.setVisibility(View.VISIBLE);
			holder.tv_bookactivitys_time_item.setText("报名截止："
					+ DateUtils.getDateToString(ba.last_time));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img_bookactivitys_item;// 图片
		TextView tv_bookactivitys_title_item;// 标题
		TextView tv_bookactivitys_join_item;// 已报名
		TextView tv_bookactivitys_count_item;// 报名人数
		TextView tv_bookactivitys_pay_item;// 费用
		TextView tv_bookactivitys_time_item;// 报名截止时间
	}
}

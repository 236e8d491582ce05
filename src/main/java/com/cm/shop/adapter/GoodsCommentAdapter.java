/*
 * Shows GoodsComment entries as rows with an avatar, nickname, formatted time, text and star
 * rating. setData swaps in a new list by reference and triggers a redraw. getView reuses a
 * recycled row when the list view offers one, reading its HolderView from the tag, and otherwise
 * inflates the layout and caches the child views. Avatars load through the shared AsynImageLoader
 * only when the comment has one.
 */
package com.cm.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cm.common.constants.DateUtils;
import com.cm.entity.GoodsComment;
import com.cm.selfview.CircleImageView;
import com.cm.shop.view.RatingBar;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.List;

public class GoodsCommentAdapter extends BaseAdapter {

	private List<GoodsComment> list;
	private Context context;

	public GoodsCommentAdapter(Context context) {
		this.context = context;
	}

	/** 设置数据 */
	public void setData(List<GoodsComment> list) {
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
		HolderView holderView = null;
		// A null convertView means no row is available for reuse, so the layout is inflated and
		// its child views are looked up once and stored as the tag.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shop_goodscomment_item, parent, false);
			holderView.img_goodscomment_photo = (CircleImageView) convertView.findViewById(R.id.img_goodscomment_photo);
			holderView.tv_goodscomment_name = (TextView) convertView.findViewById(R.id.tv_goodscomment_name);
			holderView.tv_goodscomment_time = (TextView) convertView.findViewById(R.id.tv_goodscomment_time);
			holderView.tv_goodscomment_content = (TextView) convertView.findViewById(R.id.tv_goodscomment_content);
			holderView.rb_goodscomment = (RatingBar) convertView.findViewById(R.id.rb_goodscomment);
			// Turned off once at inflation, so the rating bar only displays the comment's rank and
			// does not react to taps; recycled rows keep this setting.
			holderView.rb_goodscomment.setClickable(false);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		GoodsComment gc = list.get(position);
		if(gc.avatar!=null){
			AsynImageLoader.getInstance().showImgImmediately(gc.avatar, holderView.img_goodscomment_photo);
		}
		holderView.tv_goodscomment_name.setText(gc.nickname);
		// ctime is passed through DateUtils to get the date text shown in the row.
		holderView.tv_goodscomment_time.setText(DateUtils.getDateToString(gc.ctime));
		holderView.tv_goodscomment_content.setText(gc.content);
		holderView.rb_goodscomment.setStar(gc.rank);
		return convertView;
	}

	class HolderView {
		CircleImageView img_goodscomment_photo;
		TextView tv_goodscomment_name;
		TextView tv_goodscomment_time;
		TextView tv_goodscomment_content;
		RatingBar rb_goodscomment;
	}
}

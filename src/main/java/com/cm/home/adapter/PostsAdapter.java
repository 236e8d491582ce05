/*
 * Renders Posts entries as rows with an optional post image, an avatar, the author name, class
 * name, title, comment count and a formatted creation time. Badge icons are driven by the is_top
 * and is_recommend flags. Data arrives through setData and can be emptied with clearData, and both
 * refresh the list. With no data set, the adapter reports zero rows. Each row caches its ten views
 * in a HolderView tag so that reuse skips the lookups. Because rows are recycled, every visibility
 * and image is reset on each bind, not only when a value is present.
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
import com.cm.entity.Posts;
import com.cm.selfview.CircleImageView;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.List;

public class PostsAdapter extends BaseAdapter {
	private Context context;
	private List<Posts> list;

	
	public PostsAdapter(Context context) {
		this.context = context;
	}
	
	public void setData(List<Posts> lists) {
		list = lists;
		notifyDataSetChanged();
	}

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
	public View getView(int position, View convertView, ViewGroup parent) {
		final HolderView holderView;;
		if(convertView == null){
			holderView = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_posts_item, parent, false);
			holderView.img_home_posts_tiem = (ImageView) convertView.findViewById(R.id.img_home_posts_tiem);
			holderView.img_home_post_photo = (CircleImageView) convertView.findViewById(R.id.img_home_post_photo);
			holderView.tv_home_posts_name = (TextView) convertView.findViewById(R.id.tv_home_posts_name);
			holderView.tv_home_posts_class = (TextView) convertView.findViewById(R.id.tv_home_posts_class);
			holderView.tv_home_posts_content = (TextView) convertView.findViewById(R.id.tv_home_posts_content);
			holderView.tv_home_posts_count = (TextView) convertView.findViewById(R.id.tv_home_posts_count);
			holderView.tv_home_posts_time = (TextView) convertView.findViewById(R.id.tv_home_posts_time);
			holderView.img_posts_recommend = (ImageView) convertView.findViewById(R.id.img_posts_recommend);
			// img_posts_view is kept as a plain View because only its visibility is changed.
			holderView.img_posts_view = convertView.findViewById(R.id.img_posts_view);
			holderView.img_posts_hot = (ImageView) convertView.findViewById(R.id.img_posts_hot);
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView) convertView.getTag();
		}
		final Posts ps = list.get(position);
			// A null or empty post_images hides the image slot with GONE, so the row collapses and
			// leaves no gap.
			if(ps.post_images==null || ps.post_images=="" || ps.post_images.equals("")){
				holderView.img_home_posts_tiem.setVisibility(View.GONE);
			}else{
				// a recycled row may have hidden the image
				holderView.img_home_posts_tiem.setVisibility(View.VISIBLE);
				// The URL is stored as the view's tag and a placeholder drawable is shown before
				// the async load starts. The row therefore shows the placeholder, not a previous
				// post's picture, while the image loads.
				holderView.img_home_posts_tiem.setTag(ps.post_images);
				holderView.img_home_posts_tiem.setImageResource(R.drawable.aaaaa);
				if (holderView.img_home_posts_tiem.getTag() != null && holderView.img_home_posts_tiem.getTag().equals(ps.post_images)) {
					AsynImageLoader.getInstance().showImgImmediately(ps.post_images, holderView.img_home_posts_tiem);
				}
			}

			// The avatar follows the same pattern: tag the view with the URL, show the default
			// head drawable, then request the avatar through AsynImageLoader.
			holderView.img_home_post_photo.setTag(ps.avatar);
			holderView.img_home_post_photo.setImageResource(R.drawable.head);
			if (holderView.img_home_post_photo.getTag() != null && holderView.img_home_post_photo.getTag().equals(ps.avatar)) {
				AsynImageLoader.getInstance().showImgImmediately(ps.avatar, holderView.img_home_post_photo);
			}

			// An is_top of "1" shows the recommend icon, and null or any other value hides it with
			// GONE.
			if(ps.is_top!=null&&ps.is_top.equals("1")){
				holderView.img_posts_recommend.setVisibility(View.VISIBLE);
			}else{
				holderView.img_posts_recommend.setVisibility(View.GONE);
			}
			if(ps.is_recommend!=null&&ps.is_recommend.equals("1")){
				holderView.img_posts_view.setVisibility(View.VISIBLE);
				holderView.img_posts_hot.setVisibility(View.VISIBLE);
			}else{
				// These two icons use INVISIBLE rather than GONE, so they keep their space and the
				// row layout does not shift between recommended and ordinary posts.
				holderView.img_posts_view.setVisibility(View.INVISIBLE);
				holderView.img_posts_hot.setVisibility(View.INVISIBLE);
			}
			holderView.tv_home_posts_name.setText(ps.nickname);
			holderView.tv_home_posts_class.setText(ps.class_name);
			holderView.tv_home_posts_content.setText(ps.post_title);
			holderView.tv_home_posts_count.setText(ps.comments_count);
			holderView.tv_home_posts_time.setText(DateUtils
					.getDateToString(ps.ctime));
		return convertView;
	}
	class HolderView{
		ImageView img_home_posts_tiem , img_posts_recommend,img_posts_hot;
		View img_posts_view;
		CircleImageView img_home_post_photo;
		TextView tv_home_posts_name, tv_home_posts_class,tv_home_posts_content,tv_home_posts_count,tv_home_posts_time;
	}

}

/*
 * Lets the user type a search term or pick one from the saved history, and then opens
 * HomeSearchResuleActivity with it as "keywords". The history is a single comma-separated string.
 * It is split into the list shown on screen and, on each new search, the new term is put in front
 * of the old string under the key "home" in the "homesearch" preferences. Either path finishes
 * this screen after starting the results screen.
 */
package com.cm.home.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.Account;
import com.cm.home.adapter.LendSerachAdapter;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeSearchActivity extends DGBaseActivity<Account> implements
		View.OnClickListener {
	@ViewInject(click = "onClick", id = R.id.ll_home_lend_search_back)
	private LinearLayout ll_home_lend_search_back;
	@ViewInject(click = "onClick", id = R.id.et_lend_search)
	private EditText et_lend_search;
	@ViewInject(click = "onClick", id = R.id.ll_lend_search)
	private LinearLayout ll_lend_search;
	@ViewInject(id = R.id.lv_lend_seach_history)
	private ListView lv_lend_seach_history;
	private LendSerachAdapter adapter;
    /**
     * This list starts empty and is replaced by the split history. The item click reads from it by
     * position, so it must stay the list given to the adapter.
     */
    List<String> list=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.home_lend_search_activity);
		SpannableString s = new SpannableString("请输入搜索的商品课程和活动");
		et_lend_search.setHint(s);
		adapter = new LendSerachAdapter(this);
		getSearchHistory();
		lv_lend_seach_history
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent rIntent = new Intent(HomeSearchActivity.this,
								HomeSearchResuleActivity.class);
						rIntent.putExtra("keywords", list.get(position));
						startActivity(rIntent);
						finish();
					}
				});
	}

	public void getSearchHistory() {
		
		String histo = CommonCache.getHomeSearch(this);
		// With no stored history, the list is never attached to an adapter and stays empty.
		if (histo != null && histo != "" && !histo.equals("")) {
			// Arrays.asList yields a fixed-size list backed by the split array. Example: "c,a,b"
			// gives three rows, in the order c, a, b.
			list = Arrays.asList(histo.split(","));
			lv_lend_seach_history.setAdapter(adapter);
			adapter.setData(list);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_home_lend_search_back:
			this.finish();
			break;
		case R.id.ll_lend_search:
			String hist = CommonCache.getHomeSearch(this);
			String history = et_lend_search.getText().toString();
			SharedPreferences preferences = getSharedPreferences("homesearch",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// The new term is prepended without removing duplicates. Example: history "a,b" plus
			// input "c" is stored as "c,a,b".
			editor.putString("home", history + "," + hist);
			editor.commit();
			Intent rIntent = new Intent(HomeSearchActivity.this,
					HomeSearchResuleActivity.class);
			rIntent.putExtra("keywords", history);
			startActivity(rIntent);
			finish();
			break;
		default:
			break;
		}
	}
}

/*
 * Lets the user type a search term or pick a past one, then opens BookSubSearchResultActivity with
 * it as the "keywords" extra and finishes. Past searches are kept in CommonCache as one
 * comma-separated string; getSearchHistory splits it for the list, and each new search is put in
 * front of the old string.
 */
package com.cm.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.Account;
import com.cm.home.adapter.LendSerachAdapter;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookSubSearchActivity extends DGBaseActivity<Account> implements View.OnClickListener {

	@ViewInject(id=R.id.ll_lend_search,click="onClick")
	private LinearLayout ll_lend_search;
	@ViewInject(id=R.id.ll_home_lend_search_back,click="onClick")
	private LinearLayout ll_home_lend_search_back;
	@ViewInject(id=R.id.lv_lend_seach_history)
	private ListView lv_lend_seach_history;
	@ViewInject(id=R.id.et_lend_search,click="onClick")
	private EditText et_lend_search;
	/**
	 * Starts empty, so a click can only index into it after getSearchHistory has filled it.
	 * Arrays.asList replaces it with a fixed-size list.
	 */
	List<String> list = new ArrayList<String>();
	private LendSerachAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hides the base activity's titleRl; the layout supplies its own back and search row.
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.home_lend_search_activity);
		SpannableString s =new SpannableString("输入你正在寻找的宝贝");
		
		et_lend_search.setHint(s);
		
		adapter = new LendSerachAdapter(BookSubSearchActivity.this);
		getSearchHistory();
		
		lv_lend_seach_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent rIntent = new Intent(BookSubSearchActivity.this,BookSubSearchResultActivity.class);
				// position indexes list directly, since this list has no header row.
				rIntent.putExtra("keywords", list.get(position));
				startActivity(rIntent);
				finish();
			}
		});
	}
	
	public void getSearchHistory(){
		String histo = CommonCache.getSubSearch(this);
		// With no stored history, no adapter is set and the list stays empty.
		if(histo==null || histo=="" || histo.equals(""))
		{
			
		}else{
			// Splitting "b,a" gives ["b", "a"], newest first; String.split drops trailing empty
			// parts, so "b," gives ["b"].
			list =  Arrays.asList(histo.split(","));
			lv_lend_seach_history.setAdapter(adapter);
			adapter.setData(list);
		}
	}
	
	@Override
	public void onClick(View v) {
		// 这里是搜索

		
		switch (v.getId()) {
		case  R.id.ll_home_lend_search_back:
			finish();
			break;
		case R.id.ll_lend_search:
			// Only the final equals check rejects empty input; text made of spaces still passes.
			if(et_lend_search.getText().toString()!=null 
				&& et_lend_search.getText().toString() !="" 
				&& !et_lend_search.getText().toString().equals(""))
			{
				String hist = CommonCache.getSubSearch(this);
				String history = et_lend_search.getText().toString();
				
				// The new term is put in front of the old string, so history is newest first;
				// repeats are not removed and the string is never shortened.
				CommonCache.saveSubSearch(this,history+","+hist);
				
				Intent rIntent = new Intent(this,BookSubSearchResultActivity.class);
				rIntent.putExtra("keywords", history);
				startActivity(rIntent);
				// This screen is finished after the results screen is started.
				finish();
			}else {
				Toast.makeText(BookSubSearchActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();;
			}
			
			break;
		default:
			break;
		}
		
	}

}

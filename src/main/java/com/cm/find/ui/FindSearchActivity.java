/*
 * Search entry screen for posts: shows saved search keywords and opens FindSearchResultActivity
 * with the keyword typed or tapped. History is one comma-separated string read through
 * CommonCache.getFindSearch; a typed search is put in front of it and written to the "findsearch"
 * preferences under "find" before the result screen opens. Both paths close this screen after
 * starting the result screen.
 */
package com.cm.find.ui;

import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * 搜索界面
 */
public class FindSearchActivity extends DGBaseActivity<Account> implements View.OnClickListener{
	/**搜索编辑框*/
	@ViewInject(id=R.id.et_lend_search,click="onClick")
	private EditText et_lend_search;
	/**返回*/
	@ViewInject(id=R.id.ll_home_lend_search_back,click="onClick")
	private LinearLayout ll_home_lend_search_back;
	/**搜索*/
	@ViewInject(id=R.id.ll_lend_search,click="onClick")
	private LinearLayout ll_lend_search;
	/**搜索历史记录*/
	@ViewInject(id=R.id.lv_lend_seach_history)
	private ListView lv_lend_seach_history;
	/**
	 * Displays the history entries; attached to the list only when history exists.
	 */
	private LendSerachAdapter adapter;
	/**
	 * History entries in stored order; the item click listener reads the tapped keyword from it by
	 * position.
	 */
	List<String> list=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.home_lend_search_activity);
		// Hint text tells the user to enter a post topic.
		SpannableString s = new  SpannableString("请输入帖子主题"); 
		et_lend_search.setHint(s);  
		adapter=new LendSerachAdapter(this);
		// Must run after the adapter is created because getSearchHistory attaches it to the list.
		getSearchHistory();
		
		
		lv_lend_seach_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent rIntent = new Intent(FindSearchActivity.this,
						FindSearchResultActivity.class);
				// The tapped history entry is passed on as the "keywords" extra, the same key the
				// typed search uses.
				rIntent.putExtra("keywords", list.get(position));
				startActivity(rIntent);
				finish();
				
			}
		});
	}
	/**
	 * 获取搜索记录
	 */
	public void getSearchHistory(){		
		String histo=CommonCache.getFindSearch(this);
		// With no saved history, list stays empty and no adapter is set, so the history list shows
		// nothing.
		if(histo!=null&&histo!=""&&!histo.equals("")){
			
			// E.g. "math,exam" gives ["math", "exam"], newest first since new searches are put in
			// front.
			list=Arrays.asList(histo.split(","));
			lv_lend_seach_history.setAdapter(adapter);
			adapter.setData(list);
			
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_home_lend_search_back:
			finish();
			break;
		case R.id.ll_lend_search:
			// A search with an empty box shows a prompt and changes nothing.
			if(et_lend_search.getText().toString()==null||et_lend_search.getText().toString()==""||et_lend_search.getText().toString().equals("")){
				Toast.makeText(this, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
			}else{
				String hist=CommonCache.getFindSearch(this);
				String history=et_lend_search.getText().toString();
	   			
				SharedPreferences.Editor editor =getSharedPreferences("findsearch", MODE_PRIVATE).edit();
				// The new keyword goes in front of the old string, e.g. "physics" with history
				// "math,exam" stores "physics,math,exam".
				editor.putString("find", history+","+hist);
				editor.commit();
				
				Intent rIntent = new Intent(FindSearchActivity.this,	FindSearchResultActivity.class);
				rIntent.putExtra("keywords", history);
				startActivity(rIntent);
				
				finish();
			}
			
			break;

		default:
			break;
		}
	}

   
}

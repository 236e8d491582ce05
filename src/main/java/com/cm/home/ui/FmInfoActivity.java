/*
 * Shows one audio or video series: a signed-in user's lesson list is paged in from the server into
 * a pull-to-refresh list, and the chosen lesson plays in an embedded Vitamio VideoView.
 * getAllLeson fills the shared list and also sets the header text, the starting media path and the
 * description page from the first item of page 0. Tapping a list row swaps path, updates the pay
 * or start controls and rebuilds the thumbnail; the start icon then binds path to the player.
 * Whenever playback is left or switched, seeTime sends the current position in seconds to the
 * server. onConfigurationChanged and onKeyDown together switch between a 220 dp inline player and
 * full screen.
 */
package com.cm.home.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Course;
import com.cm.home.adapter.FmInfoAdapter;
import com.cm.selfview.OnRefreshListener;
import com.cm.selfview.RefreshListView;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.ThumbnailUtils;
import io.vov.vitamio.utils.Log;
import io.vov.vitamio.utils.PixelUtils;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FmInfoActivity extends DGBaseActivity<Course> implements View.OnClickListener, OnRefreshListener {
    @ViewInject(id = R.id.sl_brief)
    private ScrollView sl_brief;
    @ViewInject(id = R.id.tv_fminfo_title)
    private TextView tv_fminfo_title;
    @ViewInject(id = R.id.tv_fminfo_other)
    private TextView tv_fminfo_other;
    @ViewInject(click = "onClick", id = R.id.surface_view)
    private VideoView mVideoView;

    @ViewInject(id = R.id.web_brief)
    private WebView web_brief;//简介
    @ViewInject(id = R.id.lv_fm_info)
    private RefreshListView lv_fm_info;
    @ViewInject(click = "onClick", id = R.id.tv_home_catalog)
    private TextView tv_home_catalog;
    @ViewInject(click = "onClick", id = R.id.tv_home_brief)
    private TextView tv_home_brief;
    @ViewInject(click = "onClick", id = R.id.ll_fm_info_back)
    private LinearLayout ll_fm_info_back;
    @ViewInject(id = R.id.ll_catalog)
    private LinearLayout ll_catalog;
    @ViewInject(click = "onClick", id = R.id.rl_fminfo_title)
    private RelativeLayout rl_fminfo_title;
    @ViewInject(click = "onClick", id = R.id.tv_back_catalog)
    private TextView tv_back_catalog;
    @ViewInject(id = R.id.rl_back_catalog)
    private RelativeLayout rl_back_catalog;
    @ViewInject(click = "onClick", id = R.id.img_leson_pay)
    private ImageView img_leson_pay;
    @ViewInject(id = R.id.ll_leson_pay)
    private LinearLayout ll_leson_pay;
    @ViewInject(id = R.id.ll_bottom1)
    private LinearLayout ll_bottom1;

    @ViewInject(id = R.id.fl_video_group)
    private FrameLayout mFlVideoGroup;
    @ViewInject(id = R.id.iv_video_thumbnail)
    private ImageView mIvThumbnail;
    @ViewInject(id = R.id.iv_video_start)
    private ImageView mIvStart;
    /**
     * Created once in init() and attached to the video view each time the start icon is pressed;
     * onKeyDown resets its full-screen icon when leaving landscape.
     */
    private MediaController mController;

    FmInfoAdapter adapter;
    List<Course> list;
    /**
     * Zero-based page number sent with the lesson request: pull-down resets it to 0 and load-more
     * increments it before fetching.
     */
    private int page = 0;
    String type;
    String fm_id;
    /**
     * Holds the list-view position of the last chosen row, which counts the header, so the
     * matching lesson is list.get(indext - 1); the initial 1 points at the first lesson.
     */
    int indext = 1;
    /**
     * Media location of the current lesson, shared by the thumbnail thread, the start button and
     * the row-click check; it starts empty until the first page-0 response or a row click sets it.
     */
    private String path = "";
    /**
     * Playback position in whole seconds, written just before each seeTime call, which reads it
     * into the request.
     */
    long time;
    /**
     * Set only by onConfigurationChanged, so it follows the current orientation and tells
     * onKeyDown whether Back should first leave landscape.
     */
    private Boolean mIsFullScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleRl.setVisibility(View.GONE);
        // If the Vitamio libraries are not ready, onCreate returns before the layout is set, so
        // none of the injected views or requests are set up.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        setContentView(R.layout.fm_info_activity);
        // The "id" extra is sent as fm_id with every lesson and watch-time request, and "type"
        // decides below whether lessons are all treated as bought.
        fm_id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");

        //接受传播的id,请求服务器
        adapter = new FmInfoAdapter(FmInfoActivity.this);
        list = new ArrayList<>();
        lv_fm_info.setOnRefreshListener(this);
        getAllLeson(true);

        // Tapping a lesson's notes text loads that lesson's fmsub_notes page into the brief
        // WebView, hides the catalog, and shows a back bar that the tv_back_catalog case later
        // undoes.
        adapter.setOnClickMyTextView(new FmInfoAdapter.onClickMyTextView() {
            @Override
            public void myTextViewClick(int position) {
                String url = list.get(position).fmsub_notes;
                init(url);
                sl_brief.setVisibility(View.VISIBLE);
                lv_fm_info.setVisibility(View.GONE);
                ll_catalog.setVisibility(View.GONE);
                rl_back_catalog.setVisibility(View.VISIBLE);
            }
        });

        lv_fm_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position 0 is the list header
                tv_fminfo_title.setText(list.get(position - 1).clas_title);
                tv_fminfo_other.setText(list.get(position - 1).reader);

                String path1 = list.get(position - 1).fmsub_url;
                // Tapping the lesson already selected changes nothing more, so playback is not
                // restarted and no extra watch time is sent.
                if (path1.equals(path)) {
                    return;
                }
                path = path1;
                // Stores the raw row position; for example, row 3 maps to list.get(2), and the pay
                // button later reads list.get(indext - 1), the same lesson.
                indext = position;
                // The previous lesson's progress is reported before playback is stopped, because
                // stopPlayback would lose the position; for example, 65400 ms becomes 65 seconds.
                time = mVideoView.getCurrentPosition() / 1000;
                seeTime();
                mVideoView.destroyDrawingCache();
                mVideoView.stopPlayback();
                setData();
                // Lessons built with type "2" always have is_charge "1", so they always take the
                // start-icon branch here.
                if (list.get(position - 1).is_charge.equals("0")) {//如果为0，说明是要支付的
                    ll_leson_pay.setVisibility(View.VISIBLE);
                    mIvStart.setVisibility(View.GONE);
                } else {//否则是已购
                    ll_leson_pay.setVisibility(View.GONE);
                    mIvStart.setVisibility(View.VISIBLE);
                }
            }
        });
        // Runs right after the request is queued, so setData usually still sees the empty initial
        // path and finds no thumbnail; the first row click rebuilds it.
        init();
        setData();
    }

    /**
     * Decodes a thumbnail for path off the main thread, since decoding media can block; when no
     * frame can be made, the previous image is left in place.
     */
    private void setData() {
        new Thread() {
            @Override
            public void run() {
                final Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(FmInfoActivity.this, path, MediaStore.Images.Thumbnails.MINI_KIND);
                if (videoThumbnail != null) {
                    // Posting back through the ImageView moves the bitmap update onto the UI
                    // thread, where views may be changed.
                    mIvThumbnail.post(new Runnable() {
                        @Override
                        public void run() {
                            mIvThumbnail.setImageBitmap(videoThumbnail);
                        }
                    });
                }
            }

            ;
        }.start();
    }

    /**
     * Sets up the controller inside the video frame group, hidden until playback starts, and
     * routes clicks on the start icon to onClick.
     */
    private void init() {
        // media controller
        mController = new MediaController(this, true, mFlVideoGroup);
        mController.setVisibility(View.GONE);

        mIvStart.setOnClickListener(this);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the title bar, sets the window full-screen and lets the video group fill
        // the screen; portrait undoes each of these steps.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsFullScreen = true;
            rl_fminfo_title.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mFlVideoGroup.setLayoutParams(params);
            mVideoView.setVideoLayout(1, 0);
        } else {
            mIsFullScreen = false;
            rl_fminfo_title.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // In portrait the video frame is restored to full width and a fixed 220 dp height,
            // converted to pixels for this screen.
            LinearLayout.LayoutParams params = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PixelUtils.dip2px(this, 220));
            mFlVideoGroup.setLayoutParams(params);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        // In full screen, Back only turns the screen back to portrait and returns true, so the
        // activity stays open; any other key reports watch time and then gets the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mIsFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mController.setFullScreenIconState(false);
        } else {
            long duration = mVideoView.getDuration() / 1000;
            long position = mVideoView.getCurrentPosition() / 1000;
            System.out.println(duration + "==============");
            System.out.println(position + "==============");
            time = mVideoView.getCurrentPosition() / 1000;
            seeTime();
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // After the first nulling, the null check keeps a second teardown from touching the
        // player; the position is read and reported before stopPlayback resets it.
        if (mVideoView != null) {
            time = mVideoView.getCurrentPosition() / 1000;
            seeTime();
            mVideoView.destroyDrawingCache();
            mVideoView.stopPlayback();
            mVideoView = null;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_fm_info_back:
                // Reports the current second before closing, the same as the Back key path in
                // onKeyDown.
                time = mVideoView.getCurrentPosition() / 1000;
                seeTime();
                finish();
                break;
            case R.id.iv_video_start:
                mIvStart.setVisibility(View.GONE);
                mIvThumbnail.setVisibility(View.GONE);
                // Binding the path only on this tap means a lesson's media is loaded only when the
                // user presses start, not when a row is merely selected.
                mVideoView.setVideoPath(path);
                mVideoView.setMediaController(mController);
                mVideoView.requestFocus();
                // Playback begins in the prepared callback because the stream is not ready when
                // setVideoPath returns.
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mVideoView.start();
                        mVideoView.setVideoLayout(1, 0);
                    }
                });
                // On completion the player rewinds, stops and shows the start icon again, so the
                // next tap reloads the same path from the beginning; the thumbnail stays hidden.
                mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mVideoView.seekTo(0);
                        mVideoView.stopPlayback();
                        mIvStart.setVisibility(View.VISIBLE);
                    }
                });

                break;
            case R.id.img_leson_pay://点击课时支付
                //传送课时id过去
                Intent it = new Intent(FmInfoActivity.this, HomeAllBookActivity.class);
                // The lesson id is sent as a string with type "2"; the indext - 1 offset undoes
                // the list header counted in indext.
                it.putExtra("sub_id", list.get(indext - 1).id + "");
                it.putExtra("type", "2");
                startActivity(it);
                break;
            case R.id.tv_home_catalog:
                tv_home_catalog.setBackground(getResources().getDrawable(R.drawable.layer_green));
                tv_home_catalog.setTextColor(getResources().getColor(R.color.c_1588d9));
                tv_home_brief.setBackground(getResources().getDrawable(R.drawable.layer_bottom));
                tv_home_brief.setTextColor(getResources().getColor(R.color.c_666666));
                sl_brief.setVisibility(View.GONE);
                lv_fm_info.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_home_brief:
                // The brief tab always shows the first lesson's cla_desc page; with no lessons
                // loaded, the WebView keeps whatever it last showed.
                if (list.size() > 0) {
                    String brief = list.get(0).cla_desc;
                    init(brief);
                }
                tv_home_brief.setBackground(getResources().getDrawable(R.drawable.layer_green));
                tv_home_brief.setTextColor(getResources().getColor(R.color.c_1588d9));
                tv_home_catalog.setBackground(getResources().getDrawable(R.drawable.layer_bottom));
                tv_home_catalog.setTextColor(getResources().getColor(R.color.c_666666));
                sl_brief.setVisibility(View.VISIBLE);
                lv_fm_info.setVisibility(View.GONE);
                break;
            case R.id.tv_back_catalog:
                sl_brief.setVisibility(View.GONE);
                lv_fm_info.setVisibility(View.VISIBLE);
                ll_catalog.setVisibility(View.VISIBLE);
                rl_back_catalog.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Loads a page into the brief WebView; used both for course descriptions and for lesson notes.
     */
    private void init(String path) {
        // Clearing cache and history first means the WebView's back stack does not keep the page
        // from a previously shown lesson.
        web_brief.clearCache(true);
        web_brief.clearHistory();
        web_brief.loadUrl(path);
        web_brief.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;// 屏蔽页面内超链接的跳转
            }
        });
    }

    /**
     * Fetches one page of lessons and appends them to list; isRefresh true reattaches the adapter
     * and closes the pull header, false updates in place and closes the load-more footer.
     */
    public void getAllLeson(final boolean isRefresh) {
        RequestQueue mQueue = RequestManager.getQueue(this);
        String url = "https://app.example/api.php/MyFm/getLessonSub?id=" + CommonCache.getLoginInfo(FmInfoActivity.this).id +
                "&token=" + CommonCache.getLoginInfo(FmInfoActivity.this).token + "&fm_id=" + fm_id + "&page=" + page;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("视频播放列表", s);
                try {
                    final JSONObject obj = new JSONObject(s);
                    int code = obj.getInt("code");
                    // A response code of 1000 clears the "account" preferences and opens the login
                    // screen on top of a cleared task, ending this activity; codes other than 1000
                    // and 1 are ignored.
                    if (obj.getInt("code") == 1000) {
                        SharedPreferences sp = getSharedPreferences("account", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.clear();
                        editor.commit();
                        Intent it = new Intent(FmInfoActivity.this, LoginActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                        finish();
                    } else {
                        if (code == 1) {
                            // The test is on the raw response text: when it has no "id" during
                            // load-more, the footer is closed with a no-more-data toast; during
                            // refresh, the server's msg is shown instead.
                            if (s.contains("id") || isRefresh) {
                                if (s.contains("id")) {
                                    JSONArray ja = obj.getJSONArray("data");
                                    for (int i = 0; i < ja.length(); i++) {
                                        Course c = new Course();
                                        JSONObject js = ja.getJSONObject(i);
                                        // Only the first entry of page 0 fills the header title
                                        // and reader, sets the initial media path and loads its
                                        // description into the brief WebView.
                                        if (page == 0 && i == 0) {
                                            tv_fminfo_title.setText(js.getString("fmsub_title"));//课程名
                                            tv_fminfo_other.setText(js.getString("fmsub_reader"));
                                            path = js.getString("fmsub_url");//FM的url
                                            init(js.getString("clas_desc"));
                                        }
                                        c.id = js.getInt("id");
                                        // With type "2" every lesson is marked as bought
                                        // regardless of the server's is_charge value.
                                        if (type.equals("2")) {
                                            c.is_charge = "1";
                                        } else {
                                            c.is_charge = js.getString("is_charge");
                                        }
                                        c.clas_title = js.getString("fmsub_title");//章节名称
                                        String pic = js.getString("clas_pic");
                                        // Addresses that already contain "http" only have
                                        // backslashes removed; others have backslashes removed and
                                        // the service host prepended.
                                        if (pic != null) {
                                            if (pic.contains("http")) {
                                                c.clas_pic = pic.replaceAll("\\\\", "");
                                            } else {
                                                c.clas_pic = "http://app.example" + pic.replaceAll("\\\\", "");
                                            }
                                        }
                                        c.reader = js.getString("fmsub_reader");//主播
                                        c.fmsub_url = js.getString("fmsub_url");//url
                                        c.cla_desc = js.getString("clas_desc");//简介
                                        c.fmsub_notes = js.getString("fmsub_notes");
                                        list.add(c);
                                    }

                                    // The same list is handed to the adapter each time, so a
                                    // load-more page shows the earlier pages followed by the new
                                    // one.
                                    adapter.setData(list);
                                    if (isRefresh) {
                                        lv_fm_info.setAdapter(adapter);
                                        lv_fm_info.hideHeaderView();
                                    } else {
                                        adapter.notifyDataSetChanged();
                                        lv_fm_info.hideFooterView();
                                    }
                                } else {
                                    Toast.makeText(FmInfoActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                lv_fm_info.hideFooterView();
                                Toast.makeText(FmInfoActivity.this, "暂无更多数据", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG", volleyError.getMessage(), volleyError);
            }
        });
        mQueue.add(stringRequest);
    }

    /**
     * Sends the current lesson series id and time in seconds to the watch-time endpoint; the reply
     * is only logged and parsed, and nothing on screen changes.
     */
    public void seeTime() {
        RequestQueue mQueue = RequestManager.getQueue(this);
        String url = "https://app.example/api.php/MyFm/updateWatchTime?id=" + CommonCache.getLoginInfo(FmInfoActivity.this).id +
                "&token=" + CommonCache.getLoginInfo(FmInfoActivity.this).token + "&fm_id=" + fm_id + "&time=" + time ;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("观看时长", s);
                try {
                    JSONObject obj = new JSONObject(s);
                    int code = obj.getInt("code");


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("TAG", volleyError.getMessage(), volleyError);
            }
        });
        mQueue.add(stringRequest);
    }


    @Override
    public void onDownPullRefresh() {
        adapter.clearData();
        page = 0;
        getAllLeson(true);
    }

    @Override
    public void onLoadingMore() {
        // The page counter is advanced before the request is sent, so the response is for the next
        // page.
        page++;
        getAllLeson(false);
    }
}

/*
 * Hosts four bottom tabs and swaps a fragment into one content container for each. The injection
 * annotations bind each tab view to onTabClick. That method marks the chosen tab selected, creates
 * its fragment on first use and passes it to switchContent. Fragments that were already added are
 * hidden and shown rather than replaced, and curShowFragment tracks which one is visible. A back
 * press exits only when it is repeated within two seconds.
 */
package com.main.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.Util.ActivityManagerUtil;
import com.cm.find.ui.FindFragment;
import com.cm.home.ui.HomeFragment;
import com.cm.mine.ui.MineFragment;
import com.cm.shop.ui.ShopFragment;
import com.cm.viewinject.ViewInject;
import com.cm.viewinject.afinal.FinalFragmentActivity;
import com.renvenia.ui.R;

/**
 * @description: 主页
 */
public class MainActivity extends FinalFragmentActivity {

    @SuppressWarnings("unused")
    private static final String TAG = MainActivity.class.getSimpleName();

    @ViewInject(id = R.id.tv_tab_home, click = "onTabClick")
    private TextView homeTv;
    @ViewInject(id = R.id.tv_tab_find, click = "onTabClick")
    private TextView friendTv;
    @ViewInject(id = R.id.tv_tab_shop, click = "onTabClick")
    private TextView shopTv;
    @ViewInject(id = R.id.tv_tab_mine, click = "onTabClick")
    private TextView mineTv;

    // 当前展示的Fragment
    private Fragment curShowFragment;
    // 首页
    private HomeFragment homeFragment;
    // 发现
    private FindFragment friendFragment;
    // 商城
    private ShopFragment shopFragment;
    // 我的
    private MineFragment mineFragment;

    /**
     * Fragment管理器
     */
    private FragmentManager fragmentManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved fragments are not restored: the home fragment below is always added anew.
        super.onCreate(null);
        ActivityManagerUtil.getInstance().closeAllActivity();
        ActivityManagerUtil.getInstance().addActivity(this);

        setContentView(R.layout.activity_main);

        fragmentManager = getSupportFragmentManager();

        homeFragment = new HomeFragment();

        // Home is added directly and recorded as current. The performClick below then only marks
        // the home tab selected, because switchContent sees the same fragment and does nothing.
        fragmentManager.beginTransaction()
                .add(R.id.ll_main_content, homeFragment)
                .commit();
        // 默认展示Fragment
        curShowFragment = homeFragment;

        // 默认开启
        homeTv.performClick();
    }

    public void onTabClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.tv_tab_home:
                switchTab(0);
                // Each fragment is created on its first selection and reused after that; the home
                // fragment already exists from onCreate.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
                switchContent(homeFragment);
                break;
            case R.id.tv_tab_find:
                switchTab(1);
                if (friendFragment == null) {
                    friendFragment = new FindFragment();
                }
                switchContent(friendFragment);
                break;
            case R.id.tv_tab_shop:
                switchTab(2);
                if (shopFragment == null) {
                    shopFragment = new ShopFragment();
                }
                switchContent(shopFragment);
                break;

            case R.id.tv_tab_mine:
                switchTab(3);
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                }
                switchContent(mineFragment);
                break;

            default:
                break;
        }
    }

    public void switchContent(Fragment fragment) {
        // Reselecting the visible tab, or passing null, builds no transaction.
        if (fragment != null && curShowFragment != fragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The first pair animates the entering and exiting fragments; the second pair applies
            // when the transaction is popped from the back stack.
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
            // A fragment is added to the container only the first time. Later it is shown again,
            // keeping its view and state instead of being recreated.
            if (!fragment.isAdded()) {
                transaction.hide(curShowFragment).add(R.id.ll_main_content, fragment);
            } else {
                transaction.hide(curShowFragment).show(fragment);
            }
            transaction.commit();
            curShowFragment = fragment;
        }
    }

    // 切换菜单
    private void switchTab(int index) {
        // An index from 0 to 3 selects exactly one tab; any other index clears all four.
        homeTv.setSelected(index == 0);
        friendTv.setSelected(index == 1);
        shopTv.setSelected(index == 2);
        mineTv.setSelected(index == 3);
    }

    /**
     * Time of the last back press that showed the exit hint. Because it starts at 0, the first
     * press always shows the hint.
     */
    private long firstTime = 0;
    // 重写keyUp事件
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 如果是返回事件
                long secondTime = System.currentTimeMillis();// 获取第二次按返回键的时间
                // For example, a press 1.5 s after the hint exits the process, while a press 2.5 s
                // after shows the hint again and restarts the window.
                if (secondTime - firstTime > 2000) {// 如果两次按返回键的时间差大于2秒，则提示再按一次退出
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;// 更新firstTime
                    return true;// 返回true
                } else {
                    System.exit(0);// 否则退出
                }
                break;
            default:
                break;
        }

        // Only keys other than back reach the default handling here.
        return super.onKeyUp(keyCode, event);
    }
}

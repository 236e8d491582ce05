/*
 * Shows a tip screen for one course item, taking the item id and price from the launching Intent
 * and labelling the pay button with that price. Tapping the button opens a GyjtDialog built from
 * the same id and price, and tapping the outer layout closes the screen.
 */
package com.cm.home.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.dialog.BaseDialog;
import com.cm.common.dialog.GyjtDialog;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.Course;
import com.cm.viewinject.ViewInject;
import com.renvenia.ui.R;

public class FmZanPayActivity extends DGBaseActivity<Course> implements  android.view.View.OnClickListener{
    @ViewInject(id = R.id.rl_release_all,click="onClick")
    private RelativeLayout rl_release_all;
    @ViewInject(id= R.id.tv_fm_zanshang, click = "onClick")
    private TextView tv_fm_zanshang;
    private BaseDialog.OnFinishedListener finishedListener;
    String price;
    String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleRl.setVisibility(View.GONE);
        setContentView(R.layout.fm_zan_pay_activity);
        // Both extras are read as strings. If the launcher sets no "price", the label shows the
        // text "null" between the prefix and the currency word.
        price= this.getIntent().getStringExtra("price");
        id= this.getIntent().getStringExtra("id");
        tv_fm_zanshang.setText("赞赏"+price+"元");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_release_all:
                    this.finish();
                break;
            case R.id.tv_fm_zanshang:
                // The constant "5", the item id, an empty string and the price are passed in that
                // order.
                GyjtDialog glfPayDialog = new GyjtDialog(this, "5",id,"",price,finishedListener);
                glfPayDialog.show();
                break;
            default:
                break;
        }
    }
}

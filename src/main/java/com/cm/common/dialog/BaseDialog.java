/*
 * Base for the app's dialogs. Each constructor applies a dialog theme, and onCreate removes the
 * title bar before handing layout work to the subclass hook setCustomView.
 */
package com.cm.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.renvenia.ui.R;

public abstract class BaseDialog extends Dialog {
	protected Context context;

    public BaseDialog(Context context) {
    	this(context, R.style.BaseDialogTheme);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public BaseDialog(Context context,String string) {
        this(context, R.style.BaseDialogTheme);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// The no-title feature has to be requested before any content view is set, so it must stay
    	// ahead of setCustomView, which calls setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setCustomView();
    }

	protected abstract void setCustomView();
	
    /**
     * dialog 结束回调
     */
    public static interface OnFinishedListener {
        /**
         * 结束dialog的时候
         * 
         * @param result
         */
        public void onFinish(String result);
    }
}

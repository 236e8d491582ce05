/*
 * An Activity subclass that adds no members of its own.
 */
package com.cm.common.inft.ui;

import android.app.Activity;

public class BaseActivity extends Activity {

}

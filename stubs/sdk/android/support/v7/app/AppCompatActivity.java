/*
 * Stand-in for appcompat-v7's AppCompatActivity. Maven Central serves appcompat-v7 only as an .aar
 * that clashes with support-v4 r7, so this tree carries only what the app (GetNumberActivity) uses:
 * an Activity to extend.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * The support Activity; the app uses only the plain Activity API through it.
 */
public class AppCompatActivity extends FragmentActivity {
}

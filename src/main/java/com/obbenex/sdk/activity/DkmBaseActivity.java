package com.obbenex.sdk.activity;

import android.app.Activity;

/**
 * Activity base of the SDK's own full-screen pages (the launch video).
 */
public class DkmBaseActivity extends Activity {
}

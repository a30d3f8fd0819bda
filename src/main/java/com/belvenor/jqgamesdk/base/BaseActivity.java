package com.belvenor.jqgamesdk.base;

import android.app.Activity;

/**
 * Base of the jq layer's own screens.
 */
public class BaseActivity extends Activity {
}

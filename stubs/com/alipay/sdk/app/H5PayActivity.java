// Stand-in for the Alipay SDK (billing, not served): its H5 pay screen, a plain Activity.
package com.alipay.sdk.app;

import android.app.Activity;

public class H5PayActivity extends Activity {
}

// Stand-in for the Tencent map SDK (a map renderer, not served): the map screen's base, a plain Activity.
package com.tencent.tencentmap.mapsdk.map;

import android.app.Activity;

public class MapActivity extends Activity {
}

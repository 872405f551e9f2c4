// Stand-in for the Tencent place search client (a geocoding server, not served): every search reports failure to its listener.
package com.tencent.lbssearch;

import android.content.Context;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Geo2AddressParam;

public class TencentSearch {

	public TencentSearch(Context context) {
	}

	public void geo2address(Geo2AddressParam param, HttpResponseListener listener) {
		listener.onFailure(-1, null, "search not available", null);
	}
}

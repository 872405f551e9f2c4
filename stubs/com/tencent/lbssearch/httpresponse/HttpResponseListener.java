// Stand-in for the Tencent place search client (a geocoding server, not served): the search result callback.
package com.tencent.lbssearch.httpresponse;

import org.apache.http.Header;

public interface HttpResponseListener {

	void onSuccess(int statusCode, Header[] headers, BaseObject result);

	void onFailure(int statusCode, Header[] headers, String message, Throwable error);
}

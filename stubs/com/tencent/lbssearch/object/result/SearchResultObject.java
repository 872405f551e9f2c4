// Stand-in for the Tencent place search client (a geocoding server, not served): a place search result.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

public class SearchResultObject extends BaseObject {

	public static class SearchResultData {
		public String title;
		public String address;
	}
}

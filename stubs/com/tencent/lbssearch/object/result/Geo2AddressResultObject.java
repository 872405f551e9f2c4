// Stand-in for the Tencent place search client (a geocoding server, not served): a reverse-geocoding result.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

public class Geo2AddressResultObject extends BaseObject {

	public Result result;

	public static class Result {
		public String address;
	}
}

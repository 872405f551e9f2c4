// Stand-in for the Tencent place search client (a geocoding server, not served): base of the search results.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
}

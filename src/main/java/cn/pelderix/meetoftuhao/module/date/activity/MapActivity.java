/*
 * Subclasses the Tencent map SDK activity and keeps the chosen search result in a static field
 * that all map screens share.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import com.tencent.lbssearch.object.result.SearchResultObject;

/**
 * 地图页基类，记录地点列表中选中的地点
 */
public class MapActivity extends com.tencent.tencentmap.mapsdk.map.MapActivity {

	public static SearchResultObject.SearchResultData selectedResult;
}

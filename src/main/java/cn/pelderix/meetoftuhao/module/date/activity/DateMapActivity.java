/*
 * Shows one place on a map from coordinates and texts passed as Intent extras. onCreate reads the
 * extras before initViews binds the views and showMapLocation draws the map, so the fields are set
 * before use. The map is centered at zoom 15 with a marker titled by the title extra; the address
 * line shows the address extra or, when that is empty, the result of an asynchronous reverse
 * geocode of the same coordinates.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapActivity;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import org.apache.http.Header;

public class DateMapActivity extends MapActivity {
	private TextView promptText;
	private LinearLayout backLayout;
	private TextView addressText;
	
	private MapView mapView;
	private Double longitude;
	private Double latitude;
	
	private String promptHint;
	private String address;
	private String markerTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_date_datemap);
		
		// Missing coordinates default to 0, so the map then centers on latitude 0, longitude 0.
		longitude = getIntent().getDoubleExtra(Strings.text("longitude"), 0);
		latitude = getIntent().getDoubleExtra(Strings.text("latitude"), 0);
		promptHint = getIntent().getStringExtra(Strings.text("hint"));
		address = getIntent().getStringExtra(Strings.text("address"));
		markerTitle = getIntent().getStringExtra(Strings.text("title"));
		
		initViews();
		showMapLocation();
	}
	
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.date_datemap_back_ly);
		promptText = (TextView) findViewById(R.id.yh_map_prompt_top_tx);
		mapView = (MapView) findViewById(R.id.mapviewOverlay);
		addressText = (TextView) findViewById(R.id.yh_date_datemap_addr_tx);
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void showMapLocation() {
		promptText.setText(promptHint);
		if(!TextUtils.isEmpty(address)){
			addressText.setText(address);
		}else{
			reverseGeocodeAddress();
		}
		
		// LatLng takes latitude first, then longitude.
		LatLng point = new LatLng(latitude, longitude);
		mapView.getUiSettings().setZoomGesturesEnabled(true);
		TencentMap map = mapView.getMap();
		map.setCenter(point);
		map.setZoom(15);
		
		// Anchor 0.5, 0.5 centers the icon on the point, and showInfoWindow opens the title bubble
		// straight away.
		map.addMarker(new MarkerOptions().position(point).title(markerTitle)
				.anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.defaultMarker())).showInfoWindow();
	}
	
	/**
	 * The coordinates are narrowed to float for the query; the answer arrives in the listener,
	 * which writes the address only when both the response and its result are present.
	 */
	private void reverseGeocodeAddress() {
		if(latitude==null||longitude==null){
			return;
		}
		
		float lat = latitude.floatValue();
		float lon = longitude.floatValue();
		
		TencentSearch tencentSearch = new TencentSearch(this);
		Geo2AddressParam geo2AddressParam = new Geo2AddressParam();
		geo2AddressParam.location(new Location().lat(lat).lng(lon));
		tencentSearch.geo2address(geo2AddressParam, new HttpResponseListener() {
			@Override
			public void onSuccess(int i, Header[] headers, BaseObject baseObject) {
				if (null == baseObject) {
					return;
				}
				final Geo2AddressResultObject obj = (Geo2AddressResultObject) baseObject;
				if (null == obj.result) {
					return;
				}
				addressText.setText(obj.result.address);
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
			}
		});
	}
	
}

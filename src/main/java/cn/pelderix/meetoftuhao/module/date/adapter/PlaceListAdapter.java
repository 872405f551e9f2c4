/*
 * Binds RecommendPlace items to rows on the create-date screen, each showing a name, a picture and
 * a check icon that follows isRecommended. Tapping the icon or the confirm text first tells the
 * listener (the CreateDateActivity passed in) which control was hit, then posts message 111 or 112
 * with the position and place to the handler. The adapter never changes isRecommended itself;
 * setPlaces swaps the list and redraws.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.RecommendPlace;
import cn.pelderix.meetoftuhao.module.date.activity.CreateDateActivity;
import frame.image2.ImageCacheLoader;

import java.util.List;

public class PlaceListAdapter extends BaseAdapter {
	/*
	 * 传递监听接口
	 */
	PlaceSelectListener listener;
	
	/**
	 * Receives message 111 for icon taps and 112 for confirm taps, with the position in arg1 and
	 * the place in obj.
	 */
	Handler handler;
	
	private List<RecommendPlace> places;
	
	@Override
	public Object getItem(int position) {
		return getPlace(position);
	}
	
	/**
	 * The activity is stored as the PlaceSelectListener, so CreateDateActivity must implement that
	 * interface for this assignment to compile.
	 */
	public PlaceListAdapter(CreateDateActivity app,Handler handler,List<RecommendPlace> places) {
		this.listener = app;
		this.handler = handler;
		this.places = places;
	}
	
	@Override
	public int getCount() {
		return places.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	public RecommendPlace getPlace(int index) {
		return places.get(index);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PlaceViewHolder holder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item, null);
			holder = new PlaceViewHolder();
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.uncheck);
			holder.confirmText = (TextView) convertView.findViewById(R.id.confirm_tx);
			holder.nameText = (TextView) convertView.findViewById(R.id.place_name_tx);
			holder.placeImage = (ImageView) convertView.findViewById(R.id.place_img);
			convertView.setTag(holder);
		}else {
			holder = (PlaceViewHolder) convertView.getTag();
		}
		
		//设置控件的数据
		final RecommendPlace place = places.get(position);
		holder.nameText.setText(place.getName());
		// Both branches set the icon and the confirm visibility, so a recycled row never keeps the
		// state of its previous place.
		if(place.isRecommended()){
			holder.checkIcon.setImageResource(R.drawable.photo_edit_icon_select);	
			holder.confirmText.setVisibility(View.VISIBLE);
		}else{
			holder.checkIcon.setImageResource(R.drawable.icon_unselect_place);
			holder.confirmText.setVisibility(View.GONE);
		}
		
		holder.checkIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An icon tap reports (true, false) before posting 111.
				listener.onSelectionChanged(true,false);
				handler.obtainMessage(111,position,0,place).sendToTarget();
			}
		});
		// Same value as position; it is captured by the confirm listener.
		final int index = position;
		holder.confirmText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A confirm tap reports (false, true) before posting 112.
				listener.onSelectionChanged(false,true);
				handler.obtainMessage(112,index,0,place).sendToTarget();//点击去约传入推荐地点
			}
		});
		
		//显示图像
		new ImageCacheLoader(place.getRegion(),position+"").display(holder.placeImage,R.drawable.yh_icon_default_pic_middle,300);
		
		// The picture is requested through ImageCacheLoader with the place region and the position
		// as key, showing a default image until it loads.
		return convertView;
	}
	
	/**
	 * 更新地点列表
	 * 
	 */
	public void setPlaces(List<RecommendPlace> places) {
		this.places = places;
		notifyDataSetChanged();
	}
	

	/**
	 * Holds the four child views of a row so recycled rows skip findViewById.
	 */
	class PlaceViewHolder {
		ImageView checkIcon;
		TextView confirmText;
		TextView nameText;
		ImageView placeImage;
	}
	/**
	 * In this adapter exactly one flag is true per call: isOncheck for the icon, isConfirm for the
	 * confirm text.
	 */
	public interface PlaceSelectListener{
		public void onSelectionChanged(boolean isOncheck,boolean isConfirm);		
	}
}

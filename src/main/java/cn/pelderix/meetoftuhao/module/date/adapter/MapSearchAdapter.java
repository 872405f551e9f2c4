/*
 * Lists map search results by title and address and reports taps to a Handler, with the result in
 * obj and the position in arg1. In selectable mode a tap posts what 33, and the row holding
 * MapActivity.selectedResult shows a check image. Otherwise a tap posts what 34 and the check
 * image's visibility is left unchanged.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.date.activity.MapActivity;

import com.tencent.lbssearch.object.result.SearchResultObject;

import java.util.Vector;

public class MapSearchAdapter extends BaseAdapter {

    private Vector<SearchResultObject.SearchResultData> results;
    private Context context;
    private Handler handler;
	/**
	 * Boxed Boolean that getView unboxes, so it must be non-null.
	 */
	private Boolean selectable;

    public MapSearchAdapter(Context context,Vector<SearchResultObject.SearchResultData> results,Handler handler,Boolean selectable) {
        this.results = results;
        this.context = context;
        this.handler = handler;
		this.selectable = selectable;
    }


    @Override
    public int getCount() {
        // results must be non-null.
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MapSearchViewHolder holder ;
        if (convertView == null) {
            holder = new MapSearchViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.date_map_arounditem,null);
            holder.titleTv = (TextView)convertView.findViewById(R.id.title);
            holder.infoTv = (TextView)convertView.findViewById(R.id.info);
			holder.itemLy = (LinearLayout) convertView.findViewById(R.id.map_arounditem_ly);
            holder.selectImg = (ImageView)convertView.findViewById(R.id.map_select_img);
            convertView.setTag(holder);
        }else {
            holder = (MapSearchViewHolder)convertView.getTag();
        }

        final SearchResultObject.SearchResultData result = results.get(position);
        // Concatenating with "" turns a null title or address into the text "null" instead of
        // passing null to setText.
        holder.titleTv.setText("" + result.title);
        holder.infoTv.setText("" + result.address);
		holder.itemLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg = new Message();
				msg.obj = result;
                if (selectable)
				    msg.what = 33;
                else
                    msg.what = 34;
                msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
        if (selectable){
            // The match is by reference, so only the exact instance held in
            // MapActivity.selectedResult is marked, not an equal copy.
            if (result == MapActivity.selectedResult){
                holder.selectImg.setVisibility(View.VISIBLE);
            }else {
                holder.selectImg.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
    class MapSearchViewHolder{
        TextView titleTv;
        TextView infoTv;
        ImageView selectImg;
        LinearLayout itemLy;
    }
}

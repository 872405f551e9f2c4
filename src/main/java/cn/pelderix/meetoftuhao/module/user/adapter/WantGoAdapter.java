/*
 * Binds WantGo items to rows whose height follows a fixed image aspect ratio; each row shows a
 * background image with a main text and a secondary text. Sizes are computed once in the
 * constructor from MyApplication.deviceInfo, and getView applies them to each row, adding a top
 * margin only to the first. A tap on any row sends message 111 to the caller's Handler with the
 * row position in arg2.
 */
package cn.pelderix.meetoftuhao.module.user.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.WantGo;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Vector;

/**
 * 我想去adapter
 *
 */
public class WantGoAdapter extends BaseAdapter {
    private Context context;
    private Vector<WantGo> wantGos;
    private Handler handler;
    private DensityScale screen;
    private int itemHeight;
    private int topPadding;

    /**
     * A null vector is replaced by an empty one so that getCount and getView can read it.
     */
    public WantGoAdapter(Context context, Vector<WantGo> wants, Handler handler){

        if (wants == null) {
            wants = new Vector<WantGo>();
        }
        this.context = context;
        this.wantGos = wants;
        this.handler = handler;

        // The row height below is the screen width less toPixels(20), times 300 and then divided
        // by 710. Multiplying first keeps integer division to a single truncation: a width less
        // margin of 1020 gives 306000 / 710 = 430.
        screen= MyApplication.deviceInfo;
        //现在图片是2.37：1的比例，这里按这个比例适配图片高度
        this.itemHeight = (screen.width - screen.toPixels(10*2))*300/710;
        // This margin is given only to the first row.
        this.topPadding = screen.toPixels(10);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WantGoHolder holder;
        if (convertView==null) {
            holder = new WantGoHolder();
            //加载每一个item的布局
            convertView = LayoutInflater.from(context).inflate(R.layout.want_go_item,null);

            holder.item = (RelativeLayout) convertView.findViewById(R.id.wantgo_item_rl);
            holder.bgImage = (SimpleDraweeView) convertView.findViewById(R.id.wantgo_bg_img);
            holder.maxText = (TextView) convertView.findViewById(R.id.wantgo_max_tx);
            holder.minText = (TextView) convertView.findViewById(R.id.wantgo_min_tx);

            convertView.setTag(holder);
        }else {
            holder = (WantGoHolder) convertView.getTag();
        }

        WantGo wantgo = new WantGo();
        wantgo = wantGos.get(position);

        //调整item的高度，及顶部间距
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,itemHeight);
        // A fresh LayoutParams on each bind leaves topMargin at 0 for the other rows, so a
        // recycled view that was the first row loses its margin.
        if (position == 0) {
            lp.topMargin = topPadding;
        }
        holder.item.setLayoutParams(lp);

        // The background image comes from getCity through sanitizePrefix, and the main text comes
        // from getAddress.
        holder.bgImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(wantgo.getCity())));
        holder.maxText.setText(wantgo.getAddress());
        // The remark is the default secondary text; the check below swaps it for a decoded
        // replacement when it equals either of two decoded values.
        String minText = wantgo.getRemark();
        if (TextUtils.equals(wantgo.getRemark(),Strings.decode("")) || TextUtils.equals(wantgo.getRemark(),Strings.decode("")))minText = Strings.decode("");
        holder.minText.setText(minText);

        // A new listener on each bind keeps the reported position current for recycled rows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No obj is attached and arg1 is always 0, so the receiver must look the item up
                // by the position in arg2.
                WantGoAdapter.this.handler.obtainMessage(111,0,
                        position).sendToTarget();
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return wantGos.size();
    }

    @Override
    public Object getItem(int position) {
        return wantGos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's container, image and two texts so that rebinding skips findViewById.
     */
    private class WantGoHolder {
        public RelativeLayout item;
        public SimpleDraweeView bgImage;
        public TextView maxText;
        public TextView minText;
    }
    /**
     * 设置数据源
     */
    public void setData(Vector<WantGo> data) {
        // Unlike the constructor, this stores null as it is, and getCount reads the vector
        // directly, so data must not be null.
        this.wantGos = data;
        notifyDataSetChanged();
    }

}

/*
 * Shows each string of a list as a text row. A tapped row is reported by sending message 443, with
 * the row position as arg1, to the Handler given at construction.
 */
package cn.pelderix.meetoftuhao.module.blackmarket.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

import frame.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class BlackMarketPopAdapter extends BaseAdapter {

    private Context context;
    private Handler handler;
    private ArrayList<String> items;

    public BlackMarketPopAdapter() {
    }

    public BlackMarketPopAdapter(Context context, Handler handler, List<String> items) {
        this.context = context;
        this.handler = handler;
        // The cast requires the caller to pass an actual ArrayList, since any other List
        // implementation throws ClassCastException here. The adapter keeps the caller's list
        // itself, not a copy.
        this.items = (ArrayList<String>) items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // A new row inflates the layout and caches its TextView in a ViewHolder tag; recycled rows
        // reuse that tag and skip findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.yh_tradingmarket_blackmarket_pop_item, null);
            holder.textView = (TextView) view.findViewById(R.id.yh_market_main_pop_item_tx);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.textView.setText(items.get(i));

        // A new listener is set on every bind, so a recycled row reports its current position
        // rather than the one it was first created for.
        view.setOnClickListener(new ItemClickListener(i));

        return view;
    }

    class ViewHolder {
        public TextView textView;
    }

    class ItemClickListener implements View.OnClickListener {

        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            handler.obtainMessage(443, position, 0).sendToTarget();
            Logger.log(Strings.text(""), position + "");
        }
    }
}

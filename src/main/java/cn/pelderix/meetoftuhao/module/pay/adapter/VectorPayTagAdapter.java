/*
 * Lists PayTag entries held in a Vector as recharge rows. Each row shows the tag's order number,
 * an optional trade-number line, and a price button labelled with the subject. Pressing a row's
 * button posts message 33 with that row's PayTag to the Handler given at construction. setTags
 * swaps in a new Vector and makes the list rebind.
 */
package cn.pelderix.meetoftuhao.module.pay.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.PayTag;

import java.util.Vector;

import static cn.pelderix.meetoftuhao.Strings.text;

public class VectorPayTagAdapter extends BaseAdapter {
    private Vector<PayTag> tags;
    private Context context;
    private Handler handler;

    public VectorPayTagAdapter(Context context, Vector<PayTag> list, Handler handler) {
        // A null list is replaced by an empty Vector, so getCount returns 0 instead of throwing.
        this.tags = list == null ? new Vector<PayTag>() : list;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeVoiceHolder holder = null;
        if (convertView == null) {
            holder = new RechargeVoiceHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.yh_pay_finance_recharge_voice_radio_item, null);
            holder.fcoinNumText = (TextView) convertView.findViewById(R.id.finance_recharge_voice_item_fcoin_num_tv);
            holder.limitText = (TextView) convertView.findViewById(R.id.finance_recharge_voice_item_limit_tv);
            holder.priceButton = (Button) convertView.findViewById(R.id.finance_recharge_voice_item_price_btn);
            convertView.setTag(holder);
        } else {
            holder = (RechargeVoiceHolder) convertView.getTag();
        }
        // Declared final so the click listener can capture it. Because the listener is reset on
        // every bind, a recycled button always posts the tag of the row it now shows.
        final PayTag payTag = tags.get(position);
        holder.fcoinNumText.setText(payTag.getOrderNo() + text(""));
        // When the trade number is null or empty, the limit line is hidden and its text cleared,
        // so a recycled row never keeps the previous tag's text.
        if (!TextUtils.isEmpty(payTag.getTradeNo())) {
            holder.limitText.setVisibility(View.VISIBLE);
            holder.limitText.setText(text("") + payTag.getTradeNo() + text(""));
        } else {
            holder.limitText.setVisibility(View.GONE);
            holder.limitText.setText("");
        }
        holder.priceButton.setText(text("") + payTag.getSubject());
        holder.priceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(33, payTag).sendToTarget();
            }
        });
        return convertView;
    }

    private class RechargeVoiceHolder {
        public TextView limitText;
        public Button priceButton;
        public TextView fcoinNumText;
    }

    /**
     * The new Vector is used as given, and the list rebinds straight away.
     */
    public void setTags(Vector<PayTag> tags) {
        this.tags = tags;
        super.notifyDataSetChanged();
    }
}

/*
 * Feeds a list of PayTag entries into a list view, one row per tag, showing the tag's order
 * number, its subject and, when present, its trade number. The row at selectedPosition gets the
 * pressed background and every other row gets the normal one. Calling setSelectedPosition stores
 * the new index and makes the list rebind, which moves the highlight.
 */
package cn.pelderix.meetoftuhao.module.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.PayTag;

import java.util.List;

import static cn.pelderix.meetoftuhao.Strings.text;

/**
 * 快捷支付类型列表Adapter
 */
public class PayTagAdapter extends BaseAdapter {
    private List<PayTag> tags;
    private Context context;
    /**
     * Index of the highlighted row. It starts at 0, so the first row is highlighted until
     * setSelectedPosition is called. A value outside 0 to count-1 highlights no row.
     */
    private int selectedPosition;

    /**
     * 构造函数
     *
     * @param context  the context
     * @param tags     the tags
     */
    public PayTagAdapter(Context context, List<PayTag> tags) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes to it appear only after the
        // list view rebinds.
        this.tags = tags;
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
        FcoinTypeHolder holder = null;
        // a new view is always inflated, convertView is not reused
        if (true) {
            holder = new FcoinTypeHolder();
            // Inflating with a null parent means the layout params declared on the root of the row
            // layout are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.yh_quick_pay_fcoin_type_layout, null);
            holder.typeText = (TextView) convertView.findViewById(R.id.quick_pay_fcoin_type_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.quick_pay_fcoin_price_tv);
            holder.discountText = (TextView) convertView.findViewById(R.id.quick_pay_fcoin_discount_tv);
            convertView.setTag(holder);
        } else {
            holder = (FcoinTypeHolder) convertView.getTag();
        }
        PayTag tag = tags.get(position);
        holder.typeText.setText(tag.getOrderNo() + text(""));
        holder.priceText.setText(tag.getSubject() + text(""));
        // When the trade number is null or empty, the discount text is set to empty rather than
        // left unset.
        if (!TextUtils.isEmpty(tag.getTradeNo())) {
            holder.discountText.setText(text("") + tag.getTradeNo() + text(""));
        } else {
            holder.discountText.setText("");
        }
        if (selectedPosition == position) {
            convertView.setBackgroundResource(R.drawable.yh_quick_pay_type_press);
        } else {
            convertView.setBackgroundResource(R.drawable.yh_quick_pay_type_normal);
        }
        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinding is what repaints the backgrounds. Without it the old highlight would stay
        // until the list next redraws its rows.
        super.notifyDataSetChanged();
    }

    class FcoinTypeHolder {
        private TextView typeText;
        private TextView priceText;
        private TextView discountText;

    }
}

/*
 * Shows PhoneBillName entries as a list that seems endless. getCount reports Integer.MAX_VALUE,
 * and getView maps each position onto the names list with a modulo, so the entries repeat in
 * order.
 */
package cn.pelderix.meetoftuhao.module.pay.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.PhoneBillName;

import java.util.List;

import static cn.pelderix.meetoftuhao.Strings.text;

public class PhoneBillNameAdapter extends BaseAdapter {
    private List<PhoneBillName> names;
    private Handler handler;
    private Context context;

    public PhoneBillNameAdapter(Context context, List<PhoneBillName> names, Handler handler) {
        super();
        this.handler = handler;
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        // Example: with 3 names, position 7 maps to 7 % 3 = 1, which is the second name. getItem
        // returns null for every position, so callers cannot use it to read an entry.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillNameHolder holder = null;
        if (convertView == null) {
            holder = new BillNameHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.bill_name_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.bill_name_item_name_tx);
            holder.contentView = (TextView) convertView.findViewById(R.id.bill_name_item_content_tx);
            convertView.setTag(holder);
        } else {
            holder = (BillNameHolder) convertView.getTag();
        }
        // The names list must be non-empty, because a size of zero makes this modulo throw
        // ArithmeticException.
        position %= names.size();
        PhoneBillName name = names.get(position);
        holder.nameView.setText(text("") + name.getName() + text(""));
        holder.contentView.setText(name.getDescription());
        return convertView;
    }

    class BillNameHolder {
        private TextView nameView;
        private TextView contentView;
    }
}

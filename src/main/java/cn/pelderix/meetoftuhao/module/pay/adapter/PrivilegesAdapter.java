/*
 * Binds a list of Privileges into VIP privilege rows. Each row loads its icon from a URI into a
 * SimpleDraweeView, shows the title, and appends one TextView per description line to the row's
 * content layout. Description lines can carry a part that addDescriptionLines colors red with a
 * span. The divider at the bottom of a row is shown only on the last row.
 */
package cn.pelderix.meetoftuhao.module.pay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Privileges;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import static cn.pelderix.meetoftuhao.Strings.text;

/**
 * Vip特权
 */
public class PrivilegesAdapter extends BaseAdapter {
    private Context context;
    private List<Privileges> privileges;
    private Handler handler;

    public PrivilegesAdapter(Context context, List<Privileges> privileges, Handler handler) {
        this.handler = handler;
        this.context = context;
        this.privileges = privileges;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrivilegeHolder holder = null;
        if (convertView == null) {
            holder = new PrivilegeHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.vip_privileges_item, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.vip_privileges_title_tx);
            holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.vip_privileges_icon_img);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.vip_privileges_content_ll);
            holder.bottomLine = convertView.findViewById(R.id.vip_privileges_bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (PrivilegeHolder) convertView.getTag();
        }
        Privileges privileges = this.privileges.get(position);
        // The icon URI comes from the description. When the description is non-empty and begins
        // with the prefix tested here, it is parsed as given; otherwise it is first passed through
        // CommonUtils.sanitizePrefix.
        holder.iconView.setImageURI(!TextUtils.isEmpty(privileges.getDescription()) && privileges.getDescription().startsWith(text(""))
                ? Uri.parse(privileges.getDescription()) : Uri.parse(CommonUtils.sanitizePrefix(privileges.getDescription())));
        holder.titleText.setText(privileges.getTitle());
        addDescriptionLines(privileges.getItems(), holder.contentLayout);
        // Example: with 4 rows, positions 0 to 2 hide the line because another row follows each of
        // them, and only position 3 shows it.
        if (this.privileges.size() > position + 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * 添加特权描述的条目
     *
     * @param items  条目
     * @param layout 要添加的View
     */
    private void addDescriptionLines(List<String> items, ViewGroup layout) {
        // Each item becomes its own TextView appended to the given layout, in list order.
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            SpannableString spannableString = new SpannableString(item);
            int index = item.indexOf(text(""));
            int index1 = item.indexOf(text(""));
            // The span is applied only when both indexOf calls find a match. It colors opaque red
            // (0xFFFF0000) the characters from one past index up to, but not including, index1.
            if (index != -1 && index1 != -1) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFF0000);
                spannableString.setSpan(colorSpan, index + 1, index1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            TextView view = new TextView(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Base text is dark gray #333333 at size 13; setTextSize with a bare number uses
            // scaled pixels.
            view.setTextColor(Color.parseColor(text("#333333")));
            view.setTextSize(13);
            view.setText(spannableString);
            layout.addView(view);
            // The last line gets a bottom margin of 28 and the others get 10. Example: with 3
            // items the bottom margins are 10, 10 and 28.
            if (i == items.size() - 1) {
                CommonUtils.setViewMargins(view, 0, 0, 0, 28);
            } else {
                CommonUtils.setViewMargins(view, 0, 0, 0, 10);
            }

        }
    }

    @Override
    public int getCount() {
        return privileges.size();
    }

    @Override
    public Object getItem(int position) {
        return privileges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class PrivilegeHolder {
        private TextView titleText;
        private SimpleDraweeView iconView;
        private LinearLayout contentLayout;
        private View bottomLine;
    }


}

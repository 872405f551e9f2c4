/*
 * Builds a dialog at runtime with one tappable row per label/value pair and reports the tapped
 * pair to a listener. The number of rows is the length of the shorter array, so five labels with
 * three values give three rows, and extra entries are ignored. Each row is a centred TextView in a
 * row 48 units tall, converted through toPixels, with one-unit lines only between rows. Touching
 * outside closes the dialog, while a row tap reports and then dismisses.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.utils.MyApplication;

public class TypeListDialog extends Dialog {
    private View rootView;
    private Window window = null;
    private LinearLayout listLayout;
    /**
     * Public arrays are read again when a row is tapped, so changing entries after construction
     * changes what is reported but not the text already shown.
     */
    public String[] labels;
    public int[] values;
    private ItemSelectedListener itemListener;

    public TypeListDialog(Context context, int theme,String[] label,int[] value) {
        super(context, theme);
        labels = label;
        values = value;
        // Unlike the other dialogs here, touching outside cancels this one.
        setCanceledOnTouchOutside(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.yh_datalist_typedialog, null);
        setContentView(rootView);
        window = getWindow();
        // Full width with wrapped height, so the dialog grows with the number of rows.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initItems();


    }

    void initItems(){
        // Looking up the view on the dialog works here because setContentView has already run in
        // the constructor.
        listLayout = (LinearLayout) findViewById(R.id.date_typedialog_ll);
        int n;
        if(labels.length<=values.length)
            n = labels.length;
        else
            n = values.length;

        for(int i = 0;i<n;i++){
            LinearLayout ll = new LinearLayout(getContext());
            ll.setGravity(Gravity.CENTER);
            TextView text = new TextView(getContext());
            text.setText(labels[i]);
            text.setTextColor(Color.parseColor(Strings.decode("#333333")));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            ll.addView(text, new LinearLayout.LayoutParams((int) ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            listLayout.addView(ll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApplication.deviceInfo.toPixels(48)));
            // Dividers go only between rows, so n rows get n-1 lines.
            if(i<n-1) {
                View view = new View(getContext());
                view.setBackgroundColor(Color.parseColor(Strings.decode("#333333")));
                //为分割线设置样式尺寸及位置
                listLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApplication.deviceInfo.toPixels(1)));
            }

            // A final copy of the loop index lets each row's listener report its own pair.
            final int position = i;
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item listener has to be set before the user taps, because it is called
                    // without a check.
                    itemListener.onItemSelected(labels[position],values[position]);
                    dismiss();
                }
            });
        }
    }

    public interface ItemSelectedListener{
        void onItemSelected(String label,int value);
    }

    public void setItemListener(ItemSelectedListener listener){
        this.itemListener = listener;
    }
}

/*
 * Shows a list of income options and reports the tapped option's text with a 1-based index, then
 * dismisses. The list rows and the reported text both come from the incomeOptions array, so a row
 * position always indexes it.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

/**
 * 个人资料中选择收入的弹窗
 *
 */
public class IncomeDialog extends Dialog {

    private Window window = null;
    private View contentView;
    private ListView listView;
    /**
     * Five entries, so the reported index runs from 1 to 5 in this order.
     */
    private String[] incomeOptions = {Strings.text(""),Strings.text(""),Strings.text(""),Strings.text(""),Strings.text("")};

    private OnIncomeSelectedListener listener;

    public IncomeDialog(Context context, int defStyle) {
        super(context, defStyle);
        setCanceledOnTouchOutside(true);

        contentView = ((LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yh_user_personaldetail_incomedialog, null);
        this.setContentView(contentView);
        window = getWindow();
        window.setLayout(-1, -2);
        initViews();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A missing listener is tolerated here: the dialog simply closes.
                if (listener != null) {
                    // position + 1 makes the first row report 1; for example, the third row
                    // (position 2) reports 3.
                    listener.onSelected(incomeOptions[position], position + 1);
                }
                dismiss();
            }
        });
    }

    void initViews() {
        listView = (ListView) findViewById(R.id.personal_income_list);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.yh_user_personaldetail_incomedialog_item, incomeOptions);
        listView.setAdapter(arrayAdapter);
    }

    public void setListener(OnIncomeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnIncomeSelectedListener {
        void onSelected(String income, Integer index);
    }

}

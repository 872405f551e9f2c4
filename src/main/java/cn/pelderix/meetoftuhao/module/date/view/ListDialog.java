/*
 * Shows a full-screen dialog with a first action row, an optional second row with a hint, and a
 * back area. The second row and its hint become visible when setSecondText is called; before that,
 * their visibility comes from the layout. Tapping a row calls that row's listener and then
 * dismisses; the back area only dismisses. Set a listener for every row the user can reach, since
 * the click handler calls them without checking.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

public class ListDialog extends Dialog {
    private View rootView;
    private Window window = null;
    private ListClickListener clickListener;
    private LinearLayout customLayout;
    private LinearLayout custom2Layout;
    private LinearLayout backLayout;
    private TextView firstText;
    private TextView secondText;
    private TextView secondHintText;
    private FirstItemListener firstListener;
    private SecondItemListener secondListener;
    public ListDialog(Context context,int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.yh_date_listdialog, null);
        setContentView(rootView);
        window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        clickListener = new ListClickListener();
        initViews();
    }

    void initViews(){
        customLayout= (LinearLayout) rootView.findViewById(R.id.date_listdialog_custom_ly);
        customLayout.setOnClickListener(clickListener);
        custom2Layout= (LinearLayout) rootView.findViewById(R.id.date_listdialog_custom2_ly);
        custom2Layout.setOnClickListener(clickListener);
        firstText= (TextView) rootView.findViewById(R.id.date_listdialog_custom_tx);
        secondText= (TextView) rootView.findViewById(R.id.date_listdialog_custom2_tx);
        secondHintText = (TextView) rootView.findViewById(R.id.date_listdialog_stringcustom2_tx);
        backLayout= (LinearLayout) rootView.findViewById(R.id.date_listdialog__back_ly);
        backLayout.setOnClickListener(clickListener);

    }

    /**
     * 设置item的text
     */
    public void setFirstText(String s){
        firstText.setText(s);
    }

    /**
     * 设置item的text的字体颜色
     */
    public void setFirstTextColor(String s){
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for a string it cannot parse.
        firstText.setTextColor(Color.parseColor(s));
    }

    /**
     * 设置第二项text
     */
    public void setSecondText(String s){
        // Setting the text also reveals the second row and its hint; nothing in this class hides
        // them again.
        secondText.setText(s);
        custom2Layout.setVisibility(View.VISIBLE);
        secondHintText.setVisibility(View.VISIBLE);
    }

    /**
     * 设置第二项的提示text
     */
    public void setTitleText(String s){
        // Sets only the hint next to the second row and does not change visibility; call
        // setSecondText to make it appear.
        secondHintText.setText(s);
    }

    /**
     * One shared listener dispatches by view id; each row's callback runs before the dialog is
     * dismissed.
     */
    public class ListClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.date_listdialog_custom_ly:
                    firstListener.onSelected();
                    dismiss();
                    break;
                case R.id.date_listdialog_custom2_ly:
                    secondListener.onSelected();
                    dismiss();
                    break;
                // The back area closes the dialog without calling any listener.
                case R.id.date_listdialog__back_ly:
                    dismiss();
                    break;

            }
        }
    }

    public void setFirstListener(FirstItemListener listener){
        this.firstListener = listener;
    }

    public void setSecondListener(SecondItemListener listener){
        this.secondListener = listener;
    }

    public interface FirstItemListener{
        void onSelected();
    }

    public interface SecondItemListener{
        void onSelected();
    }
}

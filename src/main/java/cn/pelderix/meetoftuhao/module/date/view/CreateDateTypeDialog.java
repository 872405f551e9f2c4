/*
 * Shows a full-screen dialog with a fixed grid of date-type options and reports the chosen one to
 * a single registered listener. The constructor inflates the layout, stretches the window over the
 * whole screen, caches the twelve option views and gives each of them the same TypeClickListener.
 * A tap is matched by view id to a title string and an integer type code, which are handed to
 * OnTypeSelectedListener before the dialog closes. The listener field is read on every tap, so it
 * has to be set before the dialog is shown.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

public class CreateDateTypeDialog extends Dialog {
    private View rootView;
    private Window window = null;
    private TypeClickListener clickListener;
    private TextView diningText;
    private TextView movieText;
    private TextView shoppingText;
    private TextView playText;
    private TextView ktvText;
    private TextView holidayText;
    private TextView adventureText;
    private TextView healthText;
    private TextView barText;
    private TextView showText;
    private TextView sportText;
    private TextView customText;
    private OnTypeSelectedListener listener;

    public CreateDateTypeDialog(Context context, int theme) {
        super(context, theme);
        // Touches outside the content do not close the dialog, so picking an option is the way
        // this code closes it.
        setCanceledOnTouchOutside(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's own layout params are not applied; the window
        // size set below decides how large the dialog is.
        rootView = inflater.inflate(R.layout.yh_date_createdate_type, null);
        setContentView(rootView);
        window = getWindow();
        // Called after setContentView so the window fills the screen in both directions instead of
        // wrapping the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // One listener instance serves all twelve options; it tells them apart by the clicked
        // view's id.
        clickListener = new TypeClickListener();
        // initViews has to run before bindClickListeners, because binding reads the fields that
        // initViews fills and they are null until then.
        initViews();
        bindClickListeners();
    }

    /**
     * Looks up each option's TextView inside rootView and keeps it in a field so
     * bindClickListeners can reach it.
     */
    void initViews() {
        diningText = (TextView) rootView.findViewById(R.id.createdate_type_dining_tx);
        movieText = (TextView) rootView.findViewById(R.id.createdate_type_movie_tx);
        shoppingText = (TextView) rootView.findViewById(R.id.createdate_type_shopping_tx);
        playText = (TextView) rootView.findViewById(R.id.createdate_type_play_tx);
        ktvText = (TextView) rootView.findViewById(R.id.createdate_type_ktv_tx);
        holidayText = (TextView) rootView.findViewById(R.id.createdate_type_holiday_tx);
        adventureText = (TextView) rootView.findViewById(R.id.createdate_type_adventure_tx);
        healthText = (TextView) rootView.findViewById(R.id.createdate_type_health_tx);
        barText = (TextView) rootView.findViewById(R.id.createdate_type_bar_tx);
        showText = (TextView) rootView.findViewById(R.id.createdate_type_show_tx);
        sportText = (TextView) rootView.findViewById(R.id.createdate_type_sport_tx);
        customText = (TextView) rootView.findViewById(R.id.createdate_type_custom_tx);
    }

    private void bindClickListeners() {
        diningText.setOnClickListener(clickListener);
        movieText.setOnClickListener(clickListener);
        shoppingText.setOnClickListener(clickListener);
        playText.setOnClickListener(clickListener);
        ktvText.setOnClickListener(clickListener);
        holidayText.setOnClickListener(clickListener);
        adventureText.setOnClickListener(clickListener);
        healthText.setOnClickListener(clickListener);
        barText.setOnClickListener(clickListener);
        showText.setOnClickListener(clickListener);
        sportText.setOnClickListener(clickListener);
        customText.setOnClickListener(clickListener);
    }

    /**
     * Type codes do not follow the order on screen: dining sends 1, movie 2, ktv 3, sport 4, bar
     * 6, show 9, shopping 13, play 14, holiday 15, health 16, adventure 17 and custom 0. Each
     * branch notifies the listener first and dismisses afterwards, so the listener runs while the
     * dialog is still showing.
     */
    public class TypeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A click from any view whose id is not listed falls through the switch without
            // notifying or dismissing.
            switch (v.getId()) {
                case R.id.createdate_type_dining_tx:
                    listener.onTypeSelected(Strings.decode(""), 1);
                    dismiss();
                    break;
                case R.id.createdate_type_movie_tx:
                    listener.onTypeSelected(Strings.decode(""), 2);
                    dismiss();
                    break;
                case R.id.createdate_type_shopping_tx:
                    listener.onTypeSelected(Strings.decode(""), 13);
                    dismiss();
                    break;
                case R.id.createdate_type_play_tx:
                    listener.onTypeSelected(Strings.decode(""), 14);
                    dismiss();
                    break;
                case R.id.createdate_type_ktv_tx:
                    listener.onTypeSelected(Strings.decode(""), 3);
                    dismiss();
                    break;
                case R.id.createdate_type_holiday_tx:
                    listener.onTypeSelected(Strings.decode(""), 15);
                    dismiss();
                    break;
                case R.id.createdate_type_adventure_tx:
                    listener.onTypeSelected(Strings.decode(""), 17);
                    dismiss();
                    break;
                case R.id.createdate_type_health_tx:
                    listener.onTypeSelected(Strings.decode(""), 16);
                    dismiss();
                    break;
                case R.id.createdate_type_bar_tx:
                    listener.onTypeSelected(Strings.decode(""), 6);
                    dismiss();
                    break;
                case R.id.createdate_type_show_tx:
                    listener.onTypeSelected(Strings.decode(""), 9);
                    dismiss();
                    break;
                case R.id.createdate_type_sport_tx:
                    listener.onTypeSelected(Strings.decode(""), 4);
                    dismiss();
                    break;
                case R.id.createdate_type_custom_tx:
                    // The custom option is reported with type code 0.
                    listener.onTypeSelected(Strings.decode(""), 0);
                    dismiss();
                    break;
            }
        }
    }

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public void setOnTypeSelectedListener(OnTypeSelectedListener listener){
        this.listener = listener;
    }
    public interface OnTypeSelectedListener{
        /**
         * The type arrives as a boxed Integer, but this class only ever passes literal codes, so
         * it is never null when it comes from here.
         */
        void onTypeSelected(String title,Integer type);
    }
}

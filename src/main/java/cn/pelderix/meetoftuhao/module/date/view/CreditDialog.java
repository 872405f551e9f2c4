/*
 * Collects a signed credit score from two rating bars and shows it as text. The first bar covers
 * the zero-or-negative side as its rating minus 5, so 3 stars gives -2. The second bar covers the
 * positive side as its raw rating, so 3 stars gives 3. Touching one bar resets the other (the
 * second to 0, the first to 5), so the score always reflects the bar touched last and is kept in
 * the public score field. That field stays null until the user touches a bar. The cancel button
 * dismisses through CancelClickListener; nothing is attached to the confirm button here, so
 * callers attach their own handler and read score.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

public class CreditDialog extends Dialog {
    private View rootView;
    private Window window = null;
    private CancelClickListener clickListener;
    public Button cancelButton;
    public Button confirmButton;
    private TextView promptText;
    public RatingBar ratingBar1;
    public RatingBar ratingBar2;
    private TextView scoreText;
    public Integer score;

    public CreditDialog(Context context,int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.yh_date_creditdialog, null);
        setContentView(rootView);
        window = getWindow();
        // Width fills the screen while height wraps the content, unlike the full-screen dialogs in
        // this package.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clickListener = new CancelClickListener();
        initViews();
    }

    void initViews(){
        cancelButton= (Button) rootView.findViewById(R.id.date_prompt_cancel_btn);
        cancelButton.setOnClickListener(clickListener);
        confirmButton= (Button) rootView.findViewById(R.id.date_prompt_confirm_btn);
        scoreText= (TextView) rootView.findViewById(R.id.date_credit_dialog_no_tx);
        // The score label starts hidden and takes the prompt's place once the user rates.
        scoreText.setVisibility(View.GONE);
        promptText= (TextView) rootView.findViewById(R.id.date_credit_dialog_promptb_tx);
        ratingBar1= (RatingBar) rootView.findViewById(R.id.date_credit1_ratingbar);
        ratingBar2= (RatingBar) rootView.findViewById(R.id.date_credit2_ratingbar);
        ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The setRating calls each listener makes on the other bar also trigger that bar's
                // listener, with fromUser false; returning here stops those calls from overwriting
                // score or resetting the bars again.
                if (!fromUser) {
                    return;
                }
                ratingBar2.setRating(0);
                promptText.setVisibility(View.GONE);
                scoreText.setVisibility(View.VISIBLE);
                // The int cast drops the fraction before subtracting, so 5 stars gives 0 and 0
                // stars gives -5.
                score = (int)ratingBar1.getRating()-5;
                scoreText.setText(score+Strings.decode(""));
                frame.util.Logger.log(Strings.decode(""), ratingBar1.getRating() + "");
            }
        });
        ratingBar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                promptText.setVisibility(View.GONE);
                scoreText.setVisibility(View.VISIBLE);
                // Filling the first bar to 5 makes it read as 0 on its scale, so only this bar's
                // value counts.
                ratingBar1.setRating(5);
                score = (int)ratingBar2.getRating();
                scoreText.setText(score+Strings.decode(""));
                frame.util.Logger.log(Strings.decode(""), ratingBar2.getRating() + "");
            }
        });

    }

    /**
     * Only the cancel button's id is handled; any other view that uses this listener does nothing.
     */
    public class CancelClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.date_prompt_cancel_btn:
                    dismiss();
                    break;
            }
        }
    }
}

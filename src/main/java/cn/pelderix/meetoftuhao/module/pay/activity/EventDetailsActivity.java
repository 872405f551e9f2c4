/*
 * Shows a static event-details screen whose return row closes the activity and whose question
 * label shows or collapses the details text on each tap.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;

public class EventDetailsActivity extends BaseActivity{
	private LinearLayout returnLayout;
	private TextView detailsText,questionText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_details_main);
		
		returnLayout = (LinearLayout) this.findViewById(R.id.event_detail_return_ll);
		returnLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		detailsText = (TextView) this.findViewById(R.id.event_detail_details_tv);
		questionText = (TextView) this.findViewById(R.id.event_detail_question_tv);
		questionText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Any state other than VISIBLE, including INVISIBLE, counts as hidden, so a tap
				// shows the text, and the next tap collapses it with GONE, which also frees the
				// space it took in the layout.
				if(detailsText.getVisibility() != View.VISIBLE){
					detailsText.setVisibility(View.VISIBLE);
				}else{
					detailsText.setVisibility(View.GONE);
				}
			}
		});
		
	}
	
	
	
	
	
}

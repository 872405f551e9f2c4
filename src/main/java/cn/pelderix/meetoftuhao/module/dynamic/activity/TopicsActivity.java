/*
 * Shows a list of topics inside a fragment. When a topic is picked, it stores the topic's id and
 * description in preferences and opens DynamicTopicActivity. The selection reaches this activity
 * as message 666 on messageHandler, which is handed to the adapter.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Topics;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.TopicPageAdapter;
import cn.pelderix.meetoftuhao.module.dynamic.detail.TopicsFragment;

import frame.base.bean.PageList;
import frame.util.PrefsStore;

public class TopicsActivity extends BaseActivity {
	
	private TopicsFragment fragment;
	private TopicPageAdapter adapter;
	private PageList<Topics> topicsList = new PageList<Topics>();
	private LinearLayout backLayout;
	private int selectedPosition;
	private Topics topic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_topic_topic);
		
		backLayout = (LinearLayout) findViewById(R.id.topics_back_ly);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		checkDateChange();
	}

	protected void checkDateChange() {
		
		// The adapter shares topicsList and sends taps to messageHandler. The fragment wraps that
		// adapter and replaces whatever is in topics_rl.
		adapter = new TopicPageAdapter(getSelf(), topicsList, messageHandler, Strings.text(""));
		fragment = new TopicsFragment(adapter, Strings.text(""));
		
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.topics_rl, fragment);
		// Commits even after state has been saved, so the transaction may be lost on restore
		// instead of throwing.
		ft.commitAllowingStateLoss();
	}
	
	Handler messageHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 666:
				// obj carries the tapped topic and arg2 its position, which is kept in
				// selectedPosition.
				topic = (Topics) msg.obj;
				selectedPosition = msg.arg2;

				// Both values are written before the activity is started, so they are already in
				// preferences when DynamicTopicActivity opens.
				PrefsStore.put(Strings.text(""), topic.getTopicsId());
				PrefsStore.put(Strings.text(""), topic.getDescription());
				startActivity2(DynamicTopicActivity.class);
				break;

			}

		}
	};
}

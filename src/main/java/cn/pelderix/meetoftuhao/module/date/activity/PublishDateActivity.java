/*
 * Reads a user id from preferences, builds a list adapter and a NearbyAppointmentFragment from
 * that id, and adds the fragment to this screen's content container. Both keys are formed by
 * appending the id to stored text, for example a prefix followed by 42. The final false argument
 * is passed straight to the fragment.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.os.Bundle;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.module.date.adapter.PushListDateAdapter;
import cn.pelderix.meetoftuhao.module.date.datelist.NearbyAppointmentFragment;

import frame.base.bean.PageList;
import frame.util.PrefsStore;

/**
 * 某个用户发布的约会列表，用户id由个人主页存入
 */
public class PublishDateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_date_publish_date);
		findViewById(R.id.yh_date_publish_date_back_ly).setOnClickListener(finishOnClick);

		long userId = PrefsStore.getLong(Strings.text(""));
		PushListDateAdapter adapter = new PushListDateAdapter(getActivity(),
				new PageList<AppointmentMessage>(), Strings.text("") + userId);
		NearbyAppointmentFragment fragment = new NearbyAppointmentFragment(adapter,
				Strings.text("") + userId, userId, false);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.yh_date_publish_date_content_rl, fragment).commit();
	}
}

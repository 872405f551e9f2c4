/*
 * Shows the signed-in user's blacklist and lets them remove entries or open a listed user's home
 * page. onCreate sends the list request, onSuccess2 fills the adapter, and the adapter reports
 * taps through the shared handler. A tap with message 1111 opens checkDateChange, whose single
 * option sends request 99, and the success reply removes selectedUser. A tap with message 110
 * opens a profile for a result, and onActivityResult also removes selectedUser when the returned
 * flag is set. selectedUser ties each tap to its later removal, so a second tap before a reply
 * arrives changes which entry is removed.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.view.TopDefaultBar;
import cn.pelderix.meetoftuhao.module.user.adapter.UserBlacklistAdapter;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.PrefsStore;
import frame.http.model.ResponseWrapper;

import java.util.Vector;

import org.json.JSONObject;

public class BlackListActivity extends BaseActivity {

	private ListView listView;
	private UserBlacklistAdapter adapter;
	private User selectedUser;
	private final int requestCode = 114;
	/**
	 * Receives taps from UserBlacklistAdapter, which is given this handler; msg.obj carries the
	 * tapped User. Message codes are separate from request codes, so 1111 means a removal tap here
	 * but the list request in onSuccess2.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1111: {// remove from blacklist
				selectedUser = (User) msg.obj;
				checkDateChange();
			}
				break;
			case 110: {
				selectedUser = (User) msg.obj;
				if (MyApplication.currentUser != null) {
					// Comparing longValue() avoids comparing boxed Long references, which can
					// differ for equal ids outside the small cached range.
					if (selectedUser.getVipId().longValue()==MyApplication.currentUser.getVipId().longValue()){
						startActivity2(MeHomeActivity.class);

					}else{
						// The vipId goes into preferences before the start, since the intent
						// itself carries no id.
						PrefsStore.saveLong(Strings.text(""),selectedUser.getVipId());
						Intent intent = new Intent(BlackListActivity.this, OthersHomeActivity.class);
						startActivityForResult(intent, requestCode);

				}
				}
			}
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.getCurrentVipId()==null) { //用戶未登錄
			ActivityNavigator.startActivityIfLoggedIn(getSelf(),BlackListActivity.class);
			finish();
		} else {
			setContentView(R.layout.yh_user_blacklist);

			TopDefaultBar top = new TopDefaultBar(getSelf(),findViewById(R.id.yh_top));
			top.setTopContent(R.drawable.x_yh_top_back, Strings.text(""));
			top.leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			listView = (ListView) findViewById(R.id.user_blacklist_listview);
			// Starts with a null list; the users arrive through setUsers once request 1111
			// succeeds.
			adapter = new UserBlacklistAdapter(getSelf(), null,handler);
			listView.setAdapter(adapter);
			showWaitDialog(null);
			ApiRequests.buildBlacklistRequest().send(getSelf(), 1111);
		}
		}
	
	@Override
	public void onSuccess2(ResponseWrapper response, int requestCode) {
		dismissDialog();
		JSONObject json = response.getJson();
		int errorCode = json.optInt(Strings.text(""));
		if (errorCode != 0) {
			showToast2(""
					+ json.optString(Strings.text("")));
		}
		// Both branches require errorCode 0, so a failure only shows the server message and leaves
		// the list unchanged.
		if (requestCode == 1111 && errorCode == 0) {
			Vector<User>users = JsonBeanParser.parseUserList2(json);
			adapter.setUsers(users);
		} //get IsBlack list
		
		if (requestCode == 99 && errorCode == 0) {
			// Vector.remove drops the first element equal to selectedUser, so the object taken
			// from msg.obj should be the one held in the list.
			adapter.users.remove(selectedUser);
			adapter.notifyDataSetChanged();	
		} //remove one
	}

	private void checkDateChange() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getSelf());
		builder.setTitle(selectedUser.getNickname());
		builder.setItems(new String[] { Strings.text("") },
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				switch (which) {
				case 0:
					showWaitDialog(Strings.text(""));
					// Request code 99 routes the reply to the removal branch of onSuccess2.
					ApiRequests.buildCountIdRequest(selectedUser.getVipId()).send(getSelf(), 99,Strings.text(""));
					break;
				}
			}
		});
		builder.create().show();
		}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 114 that carries data and a true flag removes the
        // entry; any other return leaves the list as it was.
        if (resultCode != RESULT_OK) return;
        if (requestCode != this.requestCode) return;
        if (data == null) return;

        if ((boolean) data.getBooleanExtra(Strings.text(""), false)){
            adapter.users.remove(selectedUser);
            adapter.notifyDataSetChanged();
        }
    }
}

/*
 * Info screen that PassComparisonDialog opens after a matching password. It shows the channel,
 * lets the user pick a region stored as an int from 0 to 14, and offers restart and quit actions
 * behind confirmation dialogs. checkSavedLocation reads the stored region to check a radio button,
 * and onCheckedChanged writes it whenever the selection changes. Both switches must use the same
 * number for each button.
 */
package cn.pelderix.meetoftuhao.module.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.constants.Constants;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.PrefsStore;

//用于显示的设置界面
/**
 * 用于显示的设置界面<br>
 * 区域选择
 * */
public class ShowAppInfoActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	
	private RadioGroup locationGroup;
	private TextView channelText,restartText,quitText;
	private LinearLayout backLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.yh_setting_show_appinfo_layout);
		checkDateChange();
		// Runs after checkDateChange has registered the change listener. A check here that changes
		// the selection also reaches onCheckedChanged and writes the mapped value back.
		checkSavedLocation();
	}	
	private void checkDateChange() {
		backLayout = (LinearLayout)findViewById(R.id.setting_show_appinfo_back_ly);
		channelText = (TextView)findViewById(R.id.setting_show_appinfo_channel_tv);
		locationGroup = (RadioGroup)findViewById(R.id.setting_show_appinfo_location_rg);
		restartText = (TextView) findViewById(R.id.setting_show_appinfo_restart_tv);
		quitText = (TextView) findViewById(R.id.setting_show_appinfo_quit_tv);
		channelText.setText(""+ Constants.umengChannel);
		backLayout.setOnClickListener(this);
		restartText.setOnClickListener(this);
		quitText.setOnClickListener(this);
		locationGroup.setOnCheckedChangeListener(this);

	}
	//根据保存的值选中区域
	private void checkSavedLocation(){
		// A missing key reads as 0. Zero, or any value outside 1 to 14 such as 15, selects the
		// default button.
		switch (PrefsStore.getInt(Strings.text(""), 0)) {
		case 1:
			locationGroup.check(R.id.setting_show_appinfo_location_beij_rb);
			break;
		case 2:
			locationGroup.check(R.id.setting_show_appinfo_location_shangh_rb);
			break;
		case 3:
			locationGroup.check(R.id.setting_show_appinfo_location_guangz_rb);
			break;
		case 4:
			locationGroup.check(R.id.setting_show_appinfo_location_shenz_rb);
			break;
		case 5:
			locationGroup.check(R.id.setting_show_appinfo_location_tianj_rb);
			break;
		case 6:
			locationGroup.check(R.id.setting_show_appinfo_location_chengd_rb);
			break;
		case 7:
			locationGroup.check(R.id.setting_show_appinfo_location_hangz_rb);
			break;
		case 8:
			locationGroup.check(R.id.setting_show_appinfo_location_qingd_rb);
			break;
		case 9:
			locationGroup.check(R.id.setting_show_appinfo_location_wuh_rb);
			break;
		case 10:
			locationGroup.check(R.id.setting_show_appinfo_location_baod_rb);
			break;
		case 11:
			locationGroup.check(R.id.setting_show_appinfo_location_kaif_rb);
			break;
		case 12:
			locationGroup.check(R.id.setting_show_appinfo_location_dat_rb);
			break;
		case 13:
			locationGroup.check(R.id.setting_show_appinfo_location_xuzhou_rb);
			break;
		case 14:
			locationGroup.check(R.id.setting_show_appinfo_location_nanjing_rb);
			break;
		default:
			locationGroup.check(R.id.setting_show_appinfo_location_default_rb);
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_show_appinfo_back_ly:
			finish();
			break;
		case R.id.setting_show_appinfo_restart_tv:
			new AlertDialog.Builder(this).setTitle(Strings.text(""))
					.setMessage(Strings.text("")).setNegativeButton(Strings.text(""), null)
				.setPositiveButton(Strings.text(""), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Restart: the launch intent with CLEAR_TOP starts the app's entry screen,
						// and then every tracked activity is finished.
						PackageManager pm = getBaseContext().getPackageManager();
						Intent intent = pm.getLaunchIntentForPackage(getBaseContext().getPackageName());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						MyApplication.finishAllActivities();
					}
				}).show();
			break;
		case R.id.setting_show_appinfo_quit_tv:	
			new AlertDialog.Builder(this).setTitle(Strings.text(""))
					.setMessage(Strings.text(""))
					.setNegativeButton(Strings.text(""), null)
					.setPositiveButton(Strings.text(""), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Logs out first, then relaunches the entry screen. After that
									// it sets one flag to false and removes two stored values
									// before closing this screen.
									MyApplication.logout2();
									PackageManager pm = getBaseContext().getPackageManager();
									Intent intent = pm.getLaunchIntentForPackage(getBaseContext().getPackageName());
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									PrefsStore.putBoolean(Strings.text(""), false);
									PrefsStore.remove(Strings.text(""));
									PrefsStore.remove(Strings.text(""));
									finish();
								}
							}).show();

			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Mirrors checkSavedLocation: the beij button writes 1, shangh writes 2, and so on up to
		// nanjing, which writes 14. The default button and unknown ids write 0. A new region needs
		// the same number added to both switches.
		switch (checkedId) {
		case R.id.setting_show_appinfo_location_default_rb:
			PrefsStore.putInt(Strings.text(""), 0);
			break;
		case R.id.setting_show_appinfo_location_beij_rb:
			PrefsStore.putInt(Strings.text(""), 1);
			break;
		case R.id.setting_show_appinfo_location_shangh_rb:
			PrefsStore.putInt(Strings.text(""), 2);
			break;
		case R.id.setting_show_appinfo_location_guangz_rb:
			PrefsStore.putInt(Strings.text(""), 3);
			break;
		case R.id.setting_show_appinfo_location_shenz_rb:
			PrefsStore.putInt(Strings.text(""), 4);
			break;
		case R.id.setting_show_appinfo_location_tianj_rb:
			PrefsStore.putInt(Strings.text(""), 5);
			break;
		case R.id.setting_show_appinfo_location_chengd_rb:
			PrefsStore.putInt(Strings.text(""), 6);
			break;
		case R.id.setting_show_appinfo_location_hangz_rb:
			PrefsStore.putInt(Strings.text(""), 7);
			break;
		case R.id.setting_show_appinfo_location_qingd_rb:
			PrefsStore.putInt(Strings.text(""), 8);
			break;
		case R.id.setting_show_appinfo_location_wuh_rb:
			PrefsStore.putInt(Strings.text(""), 9);
			break;
		case R.id.setting_show_appinfo_location_baod_rb:
			PrefsStore.putInt(Strings.text(""), 10);
			break;
		case R.id.setting_show_appinfo_location_kaif_rb:
			PrefsStore.putInt(Strings.text(""), 11);
			break;
		case R.id.setting_show_appinfo_location_dat_rb:
			PrefsStore.putInt(Strings.text(""), 12);
			break;
		case R.id.setting_show_appinfo_location_xuzhou_rb:
			PrefsStore.putInt(Strings.text(""), 13);
			break;
		case R.id.setting_show_appinfo_location_nanjing_rb:
			PrefsStore.putInt(Strings.text(""), 14);
			break;
		default:
			PrefsStore.putInt(Strings.text(""), 0);
			break;
		}
	}
}

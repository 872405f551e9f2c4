/*
 * Collects a new date's fields into one CreateDate object as the user picks them in dialogs, then
 * checks them on submit. It then either sends them to the server or hands them to the paid
 * creation screen. Pickers write straight into createDate; -1 marks type, cost and gender as
 * unpicked, and a startTime of 0 means no time was picked. On the free path, a chosen photo is
 * uploaded first under request id 333, and its returned URL is attached before the create request
 * goes out under id 112; onResult routes both replies by that id.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.CreateDate;
import cn.pelderix.meetoftuhao.module.base.photoselector.ui.PhotoSelectorActivity;
import cn.pelderix.meetoftuhao.module.date.adapter.PlaceListAdapter;
import cn.pelderix.meetoftuhao.module.date.view.CreateDateTypeDialog;
import cn.pelderix.meetoftuhao.module.date.view.TimeSelectDialog;
import cn.pelderix.meetoftuhao.module.date.view.TypeListDialog;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http.model.ResponseWrapper;
import frame.util.JsonParser;
import frame.util.PrefsStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 创建约会页面：填写约会信息，有免费次数时直接创建，否则进入付费创建
 */
public class CreateDateActivity extends BaseActivity implements View.OnClickListener,
		PlaceListAdapter.PlaceSelectListener {

	private TextView typeText, timeText, costText, sexText;
	private EditText titleEdit, addressEdit, contentEdit;
	private ImageView photoImage;
	private Button submitBtn;

	private CreateDate createDate = new CreateDate();
	private File photoFile;

	/**
	 * Index 0 is the undecided entry and indexes 1 to 14 are real days, all filled by initDays.
	 * dayTimes holds the timestamp for the same index, so the two arrays must stay the same
	 * length.
	 */
	private String[] dayItems = new String[15];
	private long[] dayTimes = new long[15];
	private String[] slotItems = {Strings.text(""), Strings.text(""), Strings.text(""), Strings.text("")};
	// 各时间段的起止钟点：上午、下午、晚上、全天
	private int[] slotStart = {8, 12, 18, 8};
	/**
	 * Matched by index with slotStart. An end of 24 lands on the next day's midnight, so an
	 * evening slot runs from day plus 18 h to day plus 24 h. Index 3 doubles as the fallback in
	 * onDateTimeSelected.
	 */
	private int[] slotEnd = {12, 18, 24, 24};
	private String[] costLabels = {Strings.text(""), Strings.text(""), Strings.text("")};
	/**
	 * Written to createDate.costType by position, matching costLabels; sexValues works the same
	 * way for gender. Because 0 is a real choice for gender, unpicked is marked with -1.
	 */
	private int[] costValues = {1, 2, 3};
	private String[] sexLabels = {Strings.text(""), Strings.text(""), Strings.text("")};
	private int[] sexValues = {0, 1, 2};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no logged-in user, submit would later dereference currentUser. The page therefore
		// calls ActivityNavigator with this class and finishes before any view is set up.
		if (MyApplication.currentUser == null) {
			ActivityNavigator.startActivityIfLoggedIn(getSelf(), CreateDateActivity.class);
			finish();
			return;
		}
		setContentView(R.layout.yh_date_createdate);
		initViews();
		initDays();
	}

	// 付费创建成功后带参数回到本页，本页随之关闭
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra(Strings.text(""))) {
			finish();
		}
	}

	private void initViews() {
		findViewById(R.id.yh_date_createdate_back_ly).setOnClickListener(finishOnClick);
		typeText = (TextView) findViewById(R.id.yh_date_createdate_type_tx);
		timeText = (TextView) findViewById(R.id.yh_date_createdate_time_tx);
		costText = (TextView) findViewById(R.id.yh_date_createdate_cost_tx);
		sexText = (TextView) findViewById(R.id.yh_date_createdate_sex_tx);
		titleEdit = (EditText) findViewById(R.id.yh_date_createdate_title_et);
		addressEdit = (EditText) findViewById(R.id.yh_date_createdate_address_et);
		contentEdit = (EditText) findViewById(R.id.yh_date_createdate_content_et);
		photoImage = (ImageView) findViewById(R.id.yh_date_createdate_photo_img);
		submitBtn = (Button) findViewById(R.id.yh_date_createdate_submit_btn);

		typeText.setOnClickListener(this);
		timeText.setOnClickListener(this);
		costText.setOnClickListener(this);
		sexText.setOnClickListener(this);
		photoImage.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		// 从约会主题进入时带入主题
		String themeTitle = PrefsStore.getString(Strings.text(""));
		if (!TextUtils.isEmpty(themeTitle)) {
			titleEdit.setText(themeTitle);
		}
		createDate.remark = PrefsStore.getString(Strings.text(""));
		// Each -1 means the matching picker has not been used. submit refuses the form while any
		// of them is still -1.
		createDate.dateType = -1;
		createDate.costType = -1;
		createDate.gender = -1;
	}

	// 日期选项：第一项为“待定”，其后为今天起的十四天
	private void initDays() {
		// The formatted labels must match exactly what the time dialog hands back, because
		// onDateTimeSelected finds the day again by comparing text.
		SimpleDateFormat dateFormat = new SimpleDateFormat(Strings.text("yyyy-MM-dd"));
		Calendar day = Calendar.getInstance();
		// Zeroing the time fields makes each dayTimes entry a local midnight, so adding slot hours
		// gives wall-clock times.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		dayItems[0] = Strings.text("");
		// The undecided entry gets a concrete start seven days after today's midnight. 7 * 24 *
		// 3600 is 604800 in int before 1000L widens it to long, so the product cannot overflow.
		dayTimes[0] = day.getTimeInMillis() + 7 * 24 * 3600 * 1000L;
		for (int i = 1; i < dayItems.length; i++) {
			dayItems[i] = dateFormat.format(day.getTime());
			dayTimes[i] = day.getTimeInMillis();
			// Each day is recorded before the calendar advances, so entry 1 is today and entry 14
			// is thirteen days later.
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yh_date_createdate_type_tx:
			CreateDateTypeDialog typeDialog = new CreateDateTypeDialog(this, R.style.Dialog);
			typeDialog.setOnTypeSelectedListener(new CreateDateTypeDialog.OnTypeSelectedListener() {
				@Override
				public void onTypeSelected(String title, Integer type) {
					typeText.setText(title);
					createDate.dateType = type;
				}
			});
			typeDialog.show();
			break;
		case R.id.yh_date_createdate_time_tx:
			TimeSelectDialog timeDialog = TimeSelectDialog.newInstance(getSelf(), R.style.Dialog,
					dayItems[1], dayItems, slotItems);
			timeDialog.setOnTimeSelectListener(new TimeSelectDialog.OnTimeSelectListener() {
				@Override
				public void onTimeSelect(String day, int time) {
					onDateTimeSelected(day, time);
				}
			});
			timeDialog.show();
			break;
		case R.id.yh_date_createdate_cost_tx:
			showListDialog(costLabels, costValues, costText, true);
			break;
		case R.id.yh_date_createdate_sex_tx:
			showListDialog(sexLabels, sexValues, sexText, false);
			break;
		case R.id.yh_date_createdate_photo_img:
			Intent intent = new Intent(this, PhotoSelectorActivity.class);
			intent.putExtra(Strings.text(""), false);
			startActivityForResult(intent, 3);
			break;
		case R.id.yh_date_createdate_submit_btn:
			submit();
			break;
		}
	}

	private void onDateTimeSelected(String day, int time) {
		// Starts at 1, so a label that matches no entry falls back to today.
		int index = 1;
		for (int i = 0; i < dayItems.length; i++) {
			if (TextUtils.equals(dayItems[i], day)) {
				index = i;
				break;
			}
		}
		// Forcing slot 3 also keeps an out-of-range slot from indexing past the end of slotStart
		// and slotEnd.
		if (index == 0 || time < 0 || time >= slotStart.length) {
			// 待定：时间段不可选，按全天计
			time = 3;
			timeText.setText(day);
		} else {
			timeText.setText(day + slotItems[time]);
		}
		// Example: with today's midnight T and slot 1, start is T + 12 h (43,200,000 ms) and end
		// is T + 18 h. The undecided entry always spans its day plus 8 h to plus 24 h.
		createDate.startTime = dayTimes[index] + slotStart[time] * 3600 * 1000L;
		createDate.endTime = dayTimes[index] + slotEnd[time] * 3600 * 1000L;
	}

	/**
	 * One helper serves both list pickers. The cost flag chooses which createDate field receives
	 * the value, and the chosen label replaces the target's text.
	 */
	private void showListDialog(String[] labels, int[] values, final TextView target, final boolean cost) {
		TypeListDialog dialog = new TypeListDialog(this, R.style.Dialog, labels, values);
		dialog.setItemListener(new TypeListDialog.ItemSelectedListener() {
			@Override
			public void onItemSelected(String label, int value) {
				target.setText(label);
				if (cost) {
					createDate.costType = value;
				} else {
					createDate.gender = value;
				}
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 matches the photo picker started in onClick. An empty path leaves any
		// earlier photo in place.
		if (resultCode == RESULT_OK && requestCode == 3 && data != null) {
			String path = data.getStringExtra(Strings.text(""));
			if (!TextUtils.isEmpty(path)) {
				photoFile = new File(path);
				photoImage.setImageURI(Uri.fromFile(photoFile));
			}
		}
	}

	/**
	 * The checks run in order and stop at the first failure, each with its own toast: type and
	 * title first, then time, then address, then cost and gender.
	 */
	private void submit() {
		String title = getTextOf(titleEdit);
		String address = getTextOf(addressEdit);
		if (createDate.dateType == -1 || TextUtils.isEmpty(title)) {
			showToast2(Strings.text(""));
			return;
		}
		if (createDate.startTime == 0) {
			showToast2(Strings.text(""));
			return;
		}
		if (TextUtils.isEmpty(address)) {
			showToast2(Strings.text(""));
			return;
		}
		if (createDate.costType == -1 || createDate.gender == -1) {
			showToast2(Strings.text(""));
			return;
		}
		createDate.title = title;
		createDate.dateInfo = title;
		createDate.location = address;
		createDate.content = getTextOf(contentEdit);
		createDate.city = MyApplication.currentUser.getCity();
		Double lat = MyApplication.currentUser.getLatitude();
		Double lng = MyApplication.currentUser.getLongitude();
		// A missing coordinate is sent as -1 rather than null.
		createDate.latitude = lat == null ? -1 : lat;
		createDate.longitude = lng == null ? -1 : lng;

		if (MyApplication.userConfig.getFreeCreateCount() > 0) {
			// 免费创建：有图片先上传
			showLoadingMessage(Strings.text(""));
			if (photoFile != null) {
				try {
					// The upload reply returns to onResult as id 333, which then issues the create
					// request. If the file cannot be opened, the loading dialog is dismissed and
					// nothing is sent.
					ApiRequests.buildPictureUploadRequest(photoFile).send(getSelf(), 333, Strings.text(""));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					dismissDialog();
				}
			} else {
				ApiRequests.buildCreateDateRequest(createDate).send(getSelf(), 112, Strings.text(""));
			}
		} else {
			// 付费创建：约会信息和图片交给付费页
			JsonParser.save(Strings.text(""), photoFile);
			JsonParser.save(Strings.text(""), createDate);
			startActivity2(ChargeCreateDateActivity.class);
		}
	}

	@Override
	public void onResult(ResponseWrapper response, int loadId) {
		JSONObject json = response.getJson();
		switch (loadId) {
		case 112://创建约会
			dismissDialog();
			// A code of 0 means success. The local created count goes up by one and both balances
			// are refreshed before the page closes. optDouble yields NaN for a missing key, and
			// updateBalance receives that NaN.
			if (json.optInt(Strings.text("")) == 0) {
				showToast2(Strings.text(""));
				MyApplication.userConfig.setCreatedCount(MyApplication.userConfig.getCreatedCount() + 1);
				MyApplication.updateBalance(json.optDouble(Strings.text("coins")),
						json.optDouble(Strings.text("balance")));
				finish();
			} else {
				showToast2(json.optString(Strings.text("")));
			}
			break;
		case 333://上传图片
			if (json.optInt(Strings.text("")) == 0) {
				// The returned URL goes into createDate before the create request is sent. The
				// loading dialog stays up across both requests and is dismissed only in the 112
				// branch or on upload failure.
				createDate.imageUrl = json.optString(Strings.text(""));
				ApiRequests.buildCreateDateRequest(createDate).send(getSelf(), 112, Strings.text(""));
			} else {
				dismissDialog();
				showToast2(json.optString(Strings.text("")));
			}
			break;
		}
	}

	/**
	 * Required by PlaceListAdapter.PlaceSelectListener; this page takes no action on it.
	 */
	@Override
	public void onSelectionChanged(boolean isOncheck, boolean isConfirm) {
	}
}

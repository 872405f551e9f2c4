/*
 * Collects a new account's portrait and profile details, then runs a three-step server chain.
 * Tapping the head image offers camera or album, and either source goes to the system crop
 * activity at 720×720. The crop file's path becomes portraitFilePath. The complete button requires
 * a portrait, province and city, a nonzero height and a marital status before it sends the
 * register request (111). Its success saves the user and uploads the portrait (222), whose success
 * submits the profile (112), whose success opens IdentityAttestationActivity. The wait dialog
 * shown at submission stays up until 112 returns or a step fails.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.constants.Constants;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.helper.AppStateChecker;
import cn.pelderix.meetoftuhao.module.base.photoselector.ui.PhotoSelectorActivity;
import cn.pelderix.meetoftuhao.module.user.view.EducationPickerDialog;
import cn.pelderix.meetoftuhao.module.user.view.HeadPickerDialog;
import cn.pelderix.meetoftuhao.module.user.view.HeightWeightDialog;
import cn.pelderix.meetoftuhao.module.user.view.HometownDialog;
import cn.pelderix.meetoftuhao.module.user.view.IncomeDialog;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.AlarmHelper;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.analytics.service.MyBackService;
import frame.http.model.ResponseWrapper;
import frame.util.Logger;
import frame.util.PrefsStore;

import java.io.File;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 修改头像界面
 * 
 */
public class AlterPortraitActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout backLayout;
	
	/**
	 * These six values are read once from the launching intent and passed unchanged to the
	 * register request; loginType falls back to 1 when its extra is absent.
	 */
	private String phoneNumber;
	private String verifyCode;
	//快速登陆类型
	private int loginType = 1;
	private String avatarUrl;
	private String nickname;
	private String password;
	
	private SimpleDraweeView headImageView;
    /**家乡*/
    private LinearLayout habitatLayout; 
    /**
     * The hometown dialog sets province and city together; both must be non-empty to complete, and
     * they travel in the extra and remark fields of the profile update.
     */
    private String province;
	private String city;
    private TextView habitatText;
    /**身高*/
    private LinearLayout heightLayout;  
    private TextView heightText;
    /**学历*/
    private LinearLayout educationLayout;
    private TextView educationText;
    /**
     * educationCode and incomeCode stay 0 until their dialog is used; completion does not check
     * them, so 0 is submitted when nothing was picked.
     */
    private int educationCode;
    /**婚姻状况*/
    private RadioGroup maritalStatusGroup;  
    private RadioButton divorcedButton, bachelordomButton; // 离异、单身
    /**
     * 0 means no choice. The radio buttons' click handlers set 4 for divorced and 1 for single,
     * and completion refuses 0.
     */
    private int maritalStatus;
    /**月收入*/
    private LinearLayout incomeLayout;
    private TextView incomeText; 
    private int incomeCode;
    
    private Button completeButton;
	
	/**
	 * Rebuilt on every head-image tap, while the hometown, education and income dialogs are built
	 * once and reused.
	 */
	private HeadPickerDialog portraitSourceDialog;
	private HometownDialog habitatDialog;

	private HeightWeightDialog heightDialog;
    
	/** 学历 */
	private EducationPickerDialog educationDialog;
	
	private IncomeDialog incomeDialog;

	/**
	 * Image handed to the crop activity: either the camera's target file or the album path
	 * returned by the photo selector.
	 */
	private Uri sourceImageUri;
	/**
	 * Set only when a crop result arrives and cropOutputFile exists; it gates completion and names
	 * the file uploaded after registration.
	 */
	private String portraitFilePath;
	
	/**
	 * A fresh timestamp-named file is created on each crop request, and the crop result handler
	 * reads its path.
	 */
	private File cropOutputFile;
	/**
	 * Null until the height dialog confirms a value. Null or 0 blocks completion, and the value is
	 * sent in the profile's money field.
	 */
	private Double height;

	/**
	 * Formats an existing height back into the height dialog's edit box when the dialog is opened
	 * again.
	 */
	private java.text.Format decimalFormat = new DecimalFormat(Strings.text(""));

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.alter_portrait_mian);
		readIntentExtras();
		// bindListeners dereferences every view found here, so it must run after bindViews.
		bindViews();
		bindListeners();
	}
	private void readIntentExtras() {
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra(Strings.text("name"));
		verifyCode = intent.getStringExtra(Strings.text("age"));
		loginType = intent.getIntExtra(Strings.text("loginType"), 1);
		avatarUrl = intent.getStringExtra(Strings.text("phone"));
		nickname = intent.getStringExtra(Strings.text("verification"));
		password = intent.getStringExtra(Strings.text("password"));
	}
	private void bindViews() {
		headImageView = (SimpleDraweeView) findViewById(R.id.personaldetail_editor_head_img);
		backLayout = (LinearLayout) findViewById(R.id.alter_portrait_back_ly);
		habitatLayout = (LinearLayout) findViewById(R.id.personal_data_editor_habitat_ll);
		habitatText = (TextView) findViewById(R.id.personal_data_editor_habitat_tx);
		heightLayout = (LinearLayout) findViewById(R.id.personal_data_editor_stature_ll);
		heightText = (TextView) findViewById(R.id.personal_data_editor_stature_tx);
		educationLayout = (LinearLayout) findViewById(R.id.personal_data_editor_education_ll);
		educationText = (TextView) findViewById(R.id.personal_data_editor_education_tx);
		maritalStatusGroup = (RadioGroup) findViewById(R.id.personal_data_editor_marital_status_rg);
		divorcedButton = (RadioButton) findViewById(R.id.personal_data_editor_marital_divorced_rb);
		bachelordomButton = (RadioButton) findViewById(R.id.personal_data_editor_marital_bachelordom_rb);
		incomeLayout = (LinearLayout) findViewById(R.id.personal_data_editor_income_ll);
		incomeText = (TextView) findViewById(R.id.personal_data_editor_income_tx);
		completeButton = (Button) findViewById(R.id.personal_data_editor_complete_btn);
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		headImageView.setOnClickListener(this);
		habitatLayout.setOnClickListener(this);
		heightLayout.setOnClickListener(this);
		educationLayout.setOnClickListener(this);
		divorcedButton.setOnClickListener(this);
		bachelordomButton.setOnClickListener(this);
		incomeLayout.setOnClickListener(this);
		completeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alter_portrait_back_ly:
			this.onBackPressed();
			break;
		case R.id.personaldetail_editor_head_img:
			// The listener routes the choice. Camera opens at once only if permission is already
			// granted, and otherwise the grant callback opens it later. Album starts the photo
			// selector.
			portraitSourceDialog = new HeadPickerDialog(this, R.style.Dialog);
			portraitSourceDialog
					.setListener(new HeadPickerDialog.OnHeadPickListener() {
						@Override
						public void onSelected(String source) {
							if (TextUtils.equals(source, Strings.text("camera"))) {
								// When permission is missing, checkCameraPermission requests it
								// and returns false, and onRequestPermissionsResult opens the
								// camera if the user grants it.
								if (checkCameraPermission()) {
									openCamera();
								}
							} else if (TextUtils.equals(source,
									Strings.text("album"))) {
								openPhotoSelector();
							}
						}
					});
			if (!portraitSourceDialog.isShowing()) {
				portraitSourceDialog.show();
			}
			break;
		case R.id.personal_data_editor_habitat_ll:
			// The first tap builds and shows the dialog at once. Later taps reuse the same
			// instance and show it after 200 ms, skipping the show if it is already visible.
			if (habitatDialog == null) {
				habitatDialog = new HometownDialog(this, R.style.Dialog);
				habitatDialog
						.setListener(new HometownDialog.OnRegionSelectedListener() {
							@Override
							public void onSelected(String province1,
									String city) {
								// The chosen region is displayed and also kept in both fields, for
								// completion validation and for the profile submission.
								habitatText.setText(province1 + Strings.text("") + city);
								province = province1;
								AlterPortraitActivity.this.city = city;
							}
						});
				habitatDialog.show();
			} else {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (!habitatDialog.isShowing()) {
							habitatDialog.show();
						}
					}
				}, 200);
			}
			break;
		case R.id.personal_data_editor_stature_ll:
			// A new height dialog is made on each tap, and a previously chosen height is prefilled
			// through the dialog's heightEdit field.
			heightDialog = new HeightWeightDialog(this, R.style.Dialog,
					Strings.text(""), true);
			if (height != null) {
				heightDialog.heightEdit.setText(decimalFormat.format(height));
			}
			heightDialog
					.setListener(new HeightWeightDialog.OnConfirmListener() {
						@Override
						public void onConfirm(String value, String dateTime) {
							// An empty confirm leaves the earlier height untouched; otherwise the
							// text is parsed with Double.valueOf and displayed again.
							if (!"".equals(value)) {
								height = Double.valueOf(value);
								heightText.setText(Strings.text("") + String.valueOf(height)
										+ Strings.text(""));
							}
						}
					});
			if (!heightDialog.isShowing()) {
				heightDialog.show();
			}
			break;
		case R.id.personal_data_editor_education_ll:
			// Same reuse pattern as the hometown dialog, except that the delayed show waits 500
			// ms.
			if (educationDialog == null) {
				educationDialog = new EducationPickerDialog(this,
						R.style.Dialog);
				educationDialog
						.setListener(new EducationPickerDialog.OnEducationPickListener() {
							@Override
							public void onSelected(String education, Integer code) {
								educationText.setText(education);
								educationCode = code;
							}
						});
				educationDialog.show();
			} else {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (!educationDialog.isShowing()) {
							educationDialog.show();
						}
					}
				}, 500);
			}
			break;
		// Marital status follows the buttons' own clicks rather than a RadioGroup listener, so
		// only these two clicks change maritalStatus.
		case R.id.personal_data_editor_marital_divorced_rb:
			maritalStatus = 4;
			break;
		case R.id.personal_data_editor_marital_bachelordom_rb:
			maritalStatus = 1;
			break;
		case R.id.personal_data_editor_income_ll:
			if (incomeDialog == null) {
				incomeDialog = new IncomeDialog(this, R.style.Dialog);
				incomeDialog.setListener(new IncomeDialog.OnIncomeSelectedListener() {
					@Override
					public void onSelected(String income, Integer code) {
						incomeText.setText(income);
						incomeCode = code;
					}
				});
				incomeDialog.show();
			} else {
				// The reused income dialog is shown after 200 ms, as the hometown dialog is.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (!incomeDialog.isShowing()) {
							incomeDialog.show();
						}
					}
				}, 200);
			}
			break;
		case R.id.personal_data_editor_complete_btn:
			// Checks run in order and stop at the first failure with a toast: portrait, then
			// province and city, then height, then marital status.
			if (TextUtils.isEmpty(portraitFilePath)) {
				showToast2(Strings.text(""));
				return;
			}
			if (TextUtils.isEmpty(province)
					|| TextUtils.isEmpty(city)) {
				showToast2(Strings.text(""));
				return;
			}
			// A height confirmed as 0 is stored by the dialog listener but is still rejected here,
			// just like a height that was never set.
			if (height == null || height == 0) {
				showToast2(Strings.text(""));
				return;
			}
			if (maritalStatus == 0) {
				showToast2(Strings.text(""));
				return;
			}
			// The reply is routed to onSuccess2 as type 111, and the wait dialog stays open across
			// the whole chain.
			showWaitDialog(null);
			ApiRequests.buildRegisterRequest(avatarUrl, password, nickname, phoneNumber, loginType, verifyCode).send(
					getSelf(), 111);
			break;
		}
	}

	private void openCamera() {
		// Camera capture writes to a timestamp-named file in MyApplication.storageDir. Its URI is
		// kept in sourceImageUri so the camera result (request 1) can crop it.
		Intent intent = new Intent(
				Strings.text(""));
		sourceImageUri = Uri
				.fromFile(new File(MyApplication.storageDir, Strings.text("")
						+ String.valueOf(System.currentTimeMillis())
						+ Strings.text("")));
		intent.putExtra(Strings.text(""),
				sourceImageUri);
		// If no activity handles the intent, the exception is printed and nothing else happens.
		try {
			intent.putExtra(Strings.text(""), true);
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void openPhotoSelector() {
		Intent intent = new Intent(this, PhotoSelectorActivity.class);
		intent.putExtra(Strings.text(""), false);
		// Request code 3 lands in onActivityResult's album branch, which reads the chosen file
		// path from the result extras.
		startActivityForResult(intent, 3);
	}

	protected boolean checkCameraPermission() {
		// This 3 is matched in onRequestPermissionsResult; permission request codes are numbered
		// apart from activity-result codes, so it does not clash with the album's 3.
		return requestPermission(Strings.text(""),
				3);
	}

	/**
	 * Returns true only when the permission is already granted. Otherwise it asks the system and
	 * returns false, and the answer arrives later in onRequestPermissionsResult under
	 * mRequestCode.
	 */
	public boolean requestPermission(@NonNull String mPermission,
			int mRequestCode) {
		boolean flag = false;
		int checkSelfPermission = 0;
		checkSelfPermission = ContextCompat.checkSelfPermission(
				this, mPermission);
		if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { mPermission }, mRequestCode);
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case 3:
			// Opens the camera only when the first result is a grant; a denial or an empty result
			// array does nothing.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			}
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than OK are ignored. Code 1 is camera capture, 3 is album pick and 4 is
		// crop; the first two both start a 720×720 crop that reports back under 4.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				cropImage(720, 720, 4);
				break;
			case 4:
				// The crop output file becomes portraitFilePath and is previewed only when the
				// crop returns OK.
				if (cropOutputFile != null) {
					portraitFilePath = cropOutputFile.getAbsolutePath();
					headImageView.setImageURI(Uri.fromFile(cropOutputFile));
				}
				break;
			case 3:
				// A missing path makes new File throw; the exception is caught and shown as a
				// toast instead of starting the crop.
				String sourceFilePath = data.getStringExtra(Strings.text(""));
				try {
					sourceImageUri = Uri
							.fromFile(new File(sourceFilePath));
					cropImage(720, 720, 4);
				} catch (Exception e) {
					showToast2(Strings.text(""));
				}
				break;
			}
		}
	}

	@Override
	public void onSuccess2(ResponseWrapper wrapper, int requestType) {
		// Replies arrive in the order 111, then 222, then 112; each success starts the next
		// request.
		JSONObject json = wrapper.getJson();
		switch (requestType) {
        /** 注册 */
		case 111:
			// On a zero status, the register reply becomes MyApplication.currentUser with nickname
			// and city taken from two reply fields. The user is saved and three broadcasts go to
			// Receiver before the portrait upload starts. A nonzero status closes the wait dialog
			// and shows the reply's message.
			if (wrapper.getJson().optInt(Strings.text("")) == 0) {
				showToast2(Strings.text(""));
				String account = json.optString(Strings.text(""));
				String locationName = json.optString(Strings.text(""));
				User user = JsonBeanParser.parseUser2(json);
				user.setNickname(account);
				user.setCity(locationName);
				MyApplication.currentUser = user;
				MyApplication.saveUserData();
				MyApplication.setupRongListeners();
				Intent intentLogin = new Intent(AlterPortraitActivity.this,
						Receiver.class);
				intentLogin
						.setAction(Strings.text(""));
				sendBroadcast(intentLogin);
				Intent intentUpdateNearbyList = new Intent(AlterPortraitActivity.this, Receiver.class);
				intentUpdateNearbyList .setAction(Strings.text(""));
				Logger.log(Strings.text(""), Strings.text(""));
				sendBroadcast(intentUpdateNearbyList );
					Intent intent = new Intent(AlterPortraitActivity.this,
							Receiver.class);
					intent.setAction(Strings.text(""));
					sendBroadcast(intent);
				// avatarUrl is stored under the phone key only when it is non-empty and
				// CommonUtils.isEmailAddress accepts it.
				if (!TextUtils.isEmpty(avatarUrl)) {
					if (CommonUtils.isEmailAddress(avatarUrl)) {
						PrefsStore.put(Strings.text("phone"), avatarUrl);
					}
				}
				PrefsStore.put(Strings.text(""),
						System.currentTimeMillis());
				startService(new Intent(this, MyBackService.class)
						.setAction(Strings.text("")).putExtra(Strings.text(""), Strings.text("")));
				// A preference of 1 is written only when the current channel appears in
				// Constants.constantArray.
				if (Arrays.asList(Constants.constantArray).contains( Constants.umengChannel)) {
					PrefsStore.put(Strings.text(""), 1);
				}
				MyApplication.otherUser = null;
				// 设置定时器
				if (!PrefsStore.getBoolean(Strings.text(""))) {
					// Runs only while the boolean flag is unset. Setting it here makes later
					// registrations skip scheduling the alarm.
					PrefsStore.put(Strings.text(""), true);
					AlarmHelper.scheduleAlarm(getSelf(), System.currentTimeMillis()
							);
				}
				// Records the date, then uploads portraitFilePath (made non-empty by completion
				// validation) with the ids of the user just saved; the reply returns as type 222.
				recordRegisterDate();
				// 上传头像照片
				ApiRequests.buildPhotoUploadRequest(
						new File(portraitFilePath),
						MyApplication.getCurrentVipId(),
						MyApplication.getUserName()).upload(getSelf(), 222,
						Strings.text(""));
			} else {
				dismissDialog();
				showToast2(json.optString(Strings.text("")));
			}
			break;
		/** 用户更新 */
		case 112:
			// As the last step, this closes the wait dialog whatever the status. On success the
			// reply is merged into the cached user, the city is overwritten and
			// IdentityAttestationActivity replaces this screen.
			dismissDialog();
			if (wrapper.getJson().optInt(Strings.text("")) == 0) {
				User user = JsonBeanParser.parseUser2(json);
				copyUserToCache(user);
				MyApplication.currentUser.setCity(wrapper.getJson().optString(
						Strings.text("")));
				MyApplication.saveUserData();
				startActivity2(IdentityAttestationActivity.class);
				this.finish();
			} else {
				showToast2(wrapper.getString3(Strings.text("")));
			}
			break;
			/** 头像上传 */
			case 222:
				// On success the returned image URL is saved to preferences twice and set as both
				// head image and interest on the cached user. It is also shown in the head view,
				// and the profile update is sent while the dialog stays open.
				if (wrapper.getJson().optInt(Strings.text("")) == 0) {
					String newURL = wrapper.getJson().optString(Strings.text(""));
					PrefsStore.put(Strings.text(""), newURL);
					MyApplication.currentUser.setHeadImage(newURL);
					MyApplication.currentUser.setInterest(newURL);
					String locationName =wrapper.getJson().optString(Strings.text(""));
					if(locationName!=null){
				     MyApplication.currentUser.setCity(locationName);
					}
					MyApplication.saveUserData();
					PrefsStore.put(Strings.text(""), newURL);
					headImageView.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(newURL)));
					AppStateChecker.check();
	                // 资料提交
					submitProfile();
				} else {
					dismissDialog();
					showToast2(wrapper.getString3(Strings.text("")));
				}
				break;
		default:
			break;
		}
	}

	/**
	 * Merges a parsed user into MyApplication.currentUser, which must be non-null. Strings are
	 * copied only when non-empty and most boxed numbers only when non-null, so blanks in the reply
	 * do not erase cached values. Marital status, temperament, education and fans count are copied
	 * in every case.
	 */
	void copyUserToCache(User user) {
		if (user != null) {
			if (!TextUtils.isEmpty(user.getNickname()))
				MyApplication.currentUser.setNickname(user.getNickname());
			if (!TextUtils.isEmpty(user.getBirthday()))
				MyApplication.currentUser.setBirthday(user.getBirthday());
			if (!TextUtils.isEmpty(user.getPhoto()))
				MyApplication.currentUser.setPhoto(user.getPhoto());
			if (!TextUtils.isEmpty(user.getMaritalStatus() + "")) {
				MyApplication.currentUser.setMaritalStatus(user.getMaritalStatus());
			}
			if (!TextUtils.isEmpty(user.getTemperament() + "")) {
				MyApplication.currentUser.setTemperament(user.getTemperament());
			}
			if (user.getMoney() != null && user.getMoney() != Double.NaN)
				MyApplication.currentUser.setMoney(user.getMoney());
			if (user.getCredit() != null && user.getCredit() != Double.NaN) {
				MyApplication.currentUser.setCredit(user.getCredit());
			}
			if (!TextUtils.isEmpty(user.getSignature()))
				MyApplication.currentUser.setSignature(user.getSignature());
			if (!TextUtils.isEmpty(user.getAddress()))
				MyApplication.currentUser.setAddress(user.getAddress());
			if (!TextUtils.isEmpty(user.getTag()))
				MyApplication.currentUser.setTag(user.getTag());
			if (!TextUtils.isEmpty(user.getRemark()))
				MyApplication.currentUser.setRemark(user.getRemark());
			if (!TextUtils.isEmpty(user.getExtra()))
				MyApplication.currentUser.setExtra(user.getExtra());

			if (user.getLongitude() != null
					&& user.getLongitude() != Double.NaN)
				MyApplication.currentUser.setLongitude(user.getLongitude());
			if (user.getLatitude() != null && user.getLatitude() != Double.NaN)
				MyApplication.currentUser.setLatitude(user.getLatitude());

			if (!TextUtils.isEmpty(user.getHeadImage()))
				MyApplication.currentUser.setHeadImage(user.getHeadImage());
			if (!TextUtils.isEmpty(user.getInterest()))
				MyApplication.currentUser.setInterest(user.getInterest());
			if (user.getAge() != null)
				MyApplication.currentUser.setAge(user.getAge());
			if (user.getBalance() != null)
				MyApplication.currentUser.setBalance(user.getBalance());
			if (user.getMarriage() != null) {
				MyApplication.currentUser.setMarriage(user.getMarriage());
			}
			MyApplication.currentUser.setEducation(user.getEducationIndex());
			MyApplication.currentUser.setFansCount(user.getFansCount());
		}
	}

	/**
	 * 个人资料编辑
	 */
	private void submitProfile() {
		// Starts from the cached user's values and overlays this screen's picks in the fields
		// marked below; the reply returns as type 112.
		User user = new User();
		user.setSex(MyApplication.currentUser.getSex());
		user.setNickname(MyApplication.currentUser.getNickname());
		user.setBirthday(MyApplication.currentUser.getBirthday());
		user.setPhoto(MyApplication.currentUser.getPhoto());
		user.setTemperament(MyApplication.currentUser.getTemperament());
		user.setMaritalStatus(maritalStatus);
		user.setMoney(height);// 存身高
		user.setCredit(MyApplication.currentUser.getCredit());
		user.setTag(MyApplication.currentUser.getTag());
		user.setExtra(province); //存省
		user.setRemark(city); //存市
		user.setSignature(MyApplication.currentUser.getSignature());
		user.setAddress(MyApplication.currentUser.getAddress());
		user.setEducation(educationCode);// 存教育程度
		user.setFansCount(incomeCode);//存收入
		ApiRequests.buildUserUpdateRequest(MyApplication.getCurrentVipId(), MyApplication.getUserName(), user).send(
				getSelf(), 112);
	}
	/**
	 * 记录用户当前的date值
	 */
	private void recordRegisterDate() {
		// The current time is formatted once so both preferences receive the identical string;
		// then the session flag is set and launch and state events are reported.
		final String currentDate = new SimpleDateFormat(Strings.text(""),
				Locale.getDefault()).format(new Date());
		PrefsStore.put(Strings.text(""), currentDate);
		PrefsStore.put(Strings.text(""), currentDate);
		MyApplication.sessionFlag = true;
		EventReporter.reportLaunch();
		EventReporter.reportState();
	}
	/**
	 * @param w
	 *            裁剪后的宽
	 * @param h
	 *            裁剪后的高
	 * @param requestCode
	 *            裁剪结果的请求码
	 */
	private void cropImage(int w, int h, int requestCode) {
		// A new timestamp-named output file is made on each call, and onActivityResult reads it
		// when requestCode comes back.
		cropOutputFile = new File(MyApplication.storageDir,
				Strings.text("") + String.valueOf(System.currentTimeMillis())
						+ Strings.text(""));
		Uri outputUri = Uri.fromFile(cropOutputFile);
		final Intent intent = new Intent(Strings.text("com.android.camera.action.CROP"));
		intent.setDataAndType(sourceImageUri, Strings.text("image/*"));
		intent.putExtra(Strings.text(""), Strings.text(""));
		final List<ResolveInfo> list = getPackageManager()
				.queryIntentActivities(intent, 0);
		// When no activity handles the crop action, only a toast is shown, so portraitFilePath
		// stays unset and completion remains blocked.
		if (list.size() == 0) {
			Toast.makeText(this, Strings.text(""), Toast.LENGTH_SHORT)
					.show();
		} else {
			// w and h (720 each from both callers) are passed as extras, and the result is written
			// to outputUri, which onActivityResult later reads through cropOutputFile.
			intent.putExtra(Strings.text(""), 1);
			intent.putExtra(Strings.text(""), 1);
			intent.putExtra(Strings.text(""), w);
			intent.putExtra(Strings.text(""), h);
			intent.putExtra(Strings.text(""), true);
			intent.putExtra(Strings.text(""), true);
			intent.putExtra(Strings.text("output"), outputUri);
			intent.putExtra(Strings.text(""), false);
			intent.putExtra(Strings.text(""),
					Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(intent, requestCode);
		}
	}
	
}

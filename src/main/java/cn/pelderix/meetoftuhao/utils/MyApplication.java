/*
 * Holds the process-wide state of the app and starts its services when a process launches. In the
 * main process, onCreate restores the saved user and config, measures the screen, builds the
 * category image maps, applies stored server settings, and sends startup broadcasts. In the main
 * process or one other named process it starts RongIM, swaps in MessageExtensionModule, and, if a
 * user was restored, connects and installs the IM listeners through setupRongListeners. Most
 * fields are public statics that other classes read and write directly; only userInfoCache is a
 * concurrent map. Activities register in a stack so finishAllActivities and exitApp can close them
 * before the process is killed. Asset JSON files are parsed on first use and kept in static maps.
 */
package cn.pelderix.meetoftuhao.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.AcceptPeople;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.SettingsBean;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.bean.UserSaveData;
import cn.pelderix.meetoftuhao.constants.Constants;
import cn.pelderix.meetoftuhao.database.UserInfoDao;
import cn.pelderix.meetoftuhao.dispatch.MessageDispatcher;
import cn.pelderix.meetoftuhao.module.agoracall.control.CallManager;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.module.base.activity.RongWebviewActivity;
import cn.pelderix.meetoftuhao.module.base.helper.AppStateChecker;
import cn.pelderix.meetoftuhao.module.base.view.floatcontrol.FloatWindowHelper;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.mall.bean.JumpMall;
import cn.pelderix.meetoftuhao.module.message.command.CommandMessageHandler;
import cn.pelderix.meetoftuhao.module.message.command.MessageLimiter;
import cn.pelderix.meetoftuhao.module.message.command.MessageRecallHelper;
import cn.pelderix.meetoftuhao.module.message.message.OptionsMessage;
import cn.pelderix.meetoftuhao.module.message.provider.MessageExtensionModule;
import cn.pelderix.meetoftuhao.module.message.provider.OptionsMessageProvider;
import cn.pelderix.meetoftuhao.module.message.provider.ReadReceiptPrivateProvider;
import cn.pelderix.meetoftuhao.module.message.provider.RichContentMessageProvider;
import cn.pelderix.meetoftuhao.module.message.provider.TextMessageProvider;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.request.ApiRequests;

import com.umeng.analytics.MobclickAgent;

import frame.analytics.EventReporter;
import frame.analytics.config.AppVersion;
import frame.analytics.service.MyBackService;
import frame.base.FrameApplication;
import frame.http.HttpUtil;
import frame.http.model.HttpRequest;
import frame.image2.BitmapUtils;
import frame.util.AppUtils;
import frame.util.HashUtil;
import frame.util.JsonParser;
import frame.util.Logger;
import frame.util.PrefsStore;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.SightMessageItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Android runs one instance of this class per process, and onCreate splits its work by process
 * name. As a result, instance2, currentUser and the category maps are filled only in the main
 * process.
 */
@SuppressLint("NewApi")
public class MyApplication extends FrameApplication {
	/**
	 * Set only inside onCreate's main-process branch. Before onCreate, and in any other process,
	 * it stays null, so getChannel, initDeviceInfo, the asset loaders and getVersionName must only
	 * run where it has been set.
	 */
	private static MyApplication instance2;
	public static String cachedToken;
	public static String pendingTarget = null;
	public static boolean enabledFlag = true;

	/**
	 * Filled by getChannel on first use. A null result is not remembered, so the next call asks
	 * the analytics config again.
	 */
	private static String channel = null;

	/**
	 * Restored from the saved snapshot in onCreate, cleared by logout2, and written to disk by
	 * saveUserData. connectRongIm, updateBalance and the IM listeners read it without a null
	 * check.
	 */
	public static User currentUser;
	public static String storageDir;
	public static String logDir;
	public static String downloadDir;
	/**
	 * Passed to EventReporter.startBackService together with currentUser when exitApp runs.
	 */
	public static boolean sessionFlag;
	public static JumpMall jumpMall;
	public static String vipEntrance;
	/**
	 * Created by initScreenInfo during onCreate. initDeviceInfo only fills extra fields on this
	 * object, so it requires initScreenInfo to have run first.
	 */
	public static DensityScale deviceInfo;

	/**
	 * Keyed by category number: 0 to 11 and 13 to 17, with no entry for 12. categoryIconsLight,
	 * categoryIconsPressed and categoryPictures use the same keys.
	 */
	public static HashMap<Integer, Integer> categoryIcons;
	public static HashMap<Integer, Integer> categoryIconsLight;
	public static HashMap<Integer, Integer> categoryIconsPressed;
	public static HashMap<Integer, Integer> categoryPictures;
	public static HashMap<Integer, Integer> customPictures;
	/**
	 * Cache for getAssetMap. Once set, even to an empty map after a parse failure, the asset is
	 * never read again.
	 */
	public static HashMap<String, String[]> assetMap;
	public static String[] optionLabels = { Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""),
			Strings.text("") };

	public static String[] optionKeys = { "", Strings.text(""),
			Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""),
			Strings.text("") };

	public static String[] optionValues = { Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""),
			Strings.text("") };

	public static String[] menuLabels = { Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""), Strings.text(""), Strings.text("") };

	/**
	 * Region names for the provincial-level divisions, 34 entries, each passed through
	 * Strings.text.
	 */
	public static String[] promptTexts = { Strings.text("北京"), Strings.text("天津"),
			Strings.text("河北"), Strings.text("山西"), Strings.text("内蒙古"), Strings.text("辽宁"), Strings.text("吉林"),
			Strings.text("黑龙江"), Strings.text("上海"), Strings.text("江苏"), Strings.text("浙江"),
			Strings.text("安徽"), Strings.text("福建"), Strings.text("江西"), Strings.text("山东"),
			Strings.text("河南"), Strings.text("湖北"), Strings.text("湖南"), Strings.text("广东"), Strings.text("广西"),
			Strings.text("海南"), Strings.text("重庆"), Strings.text("四川"),
			Strings.text("贵州"), Strings.text("云南"), Strings.text("西藏"), Strings.text("陕西"),
			Strings.text("甘肃"), Strings.text("青海"), Strings.text("宁夏"), Strings.text("新疆"),
			Strings.text("台湾"), Strings.text("香港"), Strings.text("澳门") };

	/**
	 * Filled by the user-info provider in setupRongListeners from the database, a built-in entry,
	 * or a network lookup. Nothing in this class removes entries.
	 */
	public static ConcurrentHashMap<String, UserInfo> userInfoCache = new ConcurrentHashMap<String, UserInfo>();
	public static Boolean readyFlag = true;
	public static User partnerUser;
	public static User otherUser;
	public static SettingsBean settings = new SettingsBean();
	public static Vector<Goods> goodsList = new Vector<Goods>();
	/**
	 * Filled by addActivity and emptied by finishAllActivities. Activities that never call
	 * removeActivity stay referenced here until finishAllActivities polls them out.
	 */
	private static LinkedList<Activity> activityStack = new LinkedList<Activity>();
	private static LinkedList<Activity> secondaryActivityStack = new LinkedList<Activity>();
	/**
	 * Lazy cache for getCachedMapQ; configMapR plays the same role for getCachedMapR.
	 */
	public static HashMap<String, String[]> configMapQ;
	public static HashMap<String, String[]> configMapR;
	/**
	 * Starts as a fresh object so it is usable before any restore. onCreate replaces it with the
	 * saved config when one exists.
	 */
	public static UserDataConfig userConfig = new UserDataConfig();
	private static AcceptPeople pendingAcceptPeople = null;
	private static AppointmentMessage pendingAppointment = null;
	public static Dynamic dynamic;
	public static ConcurrentHashMap<Long, Dynamic> dynamicCache;
	public static Dynamic selectedDynamic;
	public static Class launchClass = null, homeClass = null;

	/**
	 * Returns null outside the main process or before onCreate has run there.
	 */
	public static MyApplication getInstance2() {
		return instance2;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Each path is the app-specific external files directory with a suffix appended. They are
		// set in every process, before the process check.
		storageDir = this.getExternalFilesDir(null) + Strings.text("");
		logDir = this.getExternalFilesDir(null) + Strings.text("");
		downloadDir = this.getExternalFilesDir(null) + Strings.text("");
		// The process name decides which setup blocks run. If getProcessName returns null, both
		// equality checks below fail and neither block runs.
		String currentProcessName = getProcessName(getApplicationContext());
		if (getApplicationInfo().packageName.equals(currentProcessName)) {
			long startTime = System.currentTimeMillis();
			// Records the launch time so the log line after the init calls can report how long the
			// main-process setup took.
			PrefsStore.putString(Strings.text(""), "" + startTime);
			instance2 = this;
			JsonParser<UserSaveData> parser = new JsonParser<UserSaveData>(UserSaveData.class);
			// Reads the snapshot that saveUserData and logout2 write. If nothing can be loaded,
			// currentUser and userConfig keep their defaults.
			UserSaveData data = parser.load(Strings.text(""));
			if (data != null) {
				currentUser = data.user;
				userConfig = data.config;
				// A snapshot may carry a user but no config. Replacing it with a fresh object
				// keeps later calls such as userConfig.getTimeout() from hitting null.
				if (userConfig == null) {
					userConfig = new UserDataConfig();
				}
			}
			// Installs an empty VM policy, which replaces any VM-wide StrictMode checks already in
			// place, including the platform's file-Uri exposure check. This affects Uri.fromFile
			// values like the one handed to installApk.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			// initScreenInfo must come before any call to initDeviceInfo, which writes into the
			// deviceInfo object created here.
			initScreenInfo();
			initCategoryIcons();
			initCategoryIconsLight();
			initCategoryIconsPressed();
			initCategoryPictures();
			initCustomPictures();
			initPreferences();
			long tt = System.currentTimeMillis();
			Logger.log(Strings.text(""), ""
					+ (tt - startTime));
			// The login broadcast is sent only when a user was restored. Whether the startup
			// broadcast is sent and the back service started depends on stored flags checked
			// inside each method.
			sendLoginBroadcast();
			sendStartupBroadcast();
			startBackService();
		}

		Logger.log(Strings.text(""), Strings.text("")
				+ currentProcessName);

		// IM setup also runs in one extra named process besides the main one.
		if (getApplicationInfo().packageName.equals(currentProcessName)
				|| Strings.text("").equals(currentProcessName)) {

			RongIM.init(this);
			List<IExtensionModule> moduleList = RongExtensionManager
					.getInstance().getExtensionModules();
			if (moduleList != null) {
				IExtensionModule defaultModule = null;
				// Looks for the SDK's default extension module. The custom MessageExtensionModule
				// is registered only when the default one is found and unregistered; otherwise the
				// module list is left unchanged.
				for (IExtensionModule module : moduleList) {
					if (module instanceof DefaultExtensionModule) {
						defaultModule = module;
						break;
					}
				}
				if (defaultModule != null) {
					RongExtensionManager.getInstance()
							.unregisterExtensionModule(defaultModule);
					RongExtensionManager.getInstance()
							.registerExtensionModule(new MessageExtensionModule());
				}
			}
			// Connecting needs a logged-in user. Without a restored user, nothing here connects,
			// and setupRongListeners has to be called later.
			if (currentUser != null) {
				Logger.log(Strings.text(""),
						Strings.text(""));
				setupRongListeners();
			}
		}
		AppStateChecker.onApplicationCreate(this);
	}

	@Override
	public void attachBaseContext(Context base) {
		// MultiDex is installed here, before onCreate, so classes in secondary dex files can be
		// loaded during the rest of startup.
		super.attachBaseContext(base);
		android.support.multidex.MultiDex.install(MyApplication.this);
		AppStateChecker.onAttachBaseContext(base);
	}

	/**
	 * Finds this process's name by matching its pid against the running processes. It returns null
	 * if the activity service is missing, the process list is null, or no entry matches.
	 */
	public static String getProcessName(Context cxt) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> runningApps = am
					.getRunningAppProcesses();
			if (runningApps == null) {
				return null;
			}
			for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
				if (procInfo.pid == pid) {
					return procInfo.processName;
				}
			}
		}
		return null;
	}

	/**
	 * Parses locations.json only on the first call. loadStringMap returns an empty map on failure,
	 * and that empty map is cached too, so the file is not retried.
	 */
	public static HashMap<String, String[]> getCachedMapQ() {
		if (MyApplication.configMapQ != null) {
			return MyApplication.configMapQ;
		} else {
			MyApplication.configMapQ = loadStringMap(Strings
					.text("locations.json"));
			return MyApplication.configMapQ;
		}
	}

	/**
	 * Works like getCachedMapQ but parses through loadStringMapAlt. A failed parse also leaves an
	 * empty map cached.
	 */
	public static HashMap<String, String[]> getCachedMapR() {
		if (MyApplication.configMapR != null) {
			return MyApplication.configMapR;
		} else {
			MyApplication.configMapR = loadStringMapAlt(Strings
					.text(""));
			return MyApplication.configMapR;
		}
	}

	/**
	 * Asks the analytics config for the channel name and keeps it. A null answer is looked up
	 * again on the next call.
	 */
	public static String getChannel() {
		if (channel == null) {
			channel = com.umeng.analytics.AnalyticsConfig.getChannel(getInstance2());
		}
		return channel;
	}

	/**
	 * Returns null when no user is logged in, so callers must check before unboxing.
	 */
	public static Long getCurrentVipId() {
		if (currentUser == null) {
			return null;
		} else {
			return currentUser.getVipId();
		}
	}

	public static String getStoredLatitude() {
		return PrefsStore.getString(Strings.text(""));
	}

	public static String getStoredLongitude() {
		return PrefsStore.getString(Strings.text(""));
	}

	public static String getProvince() {
		return PrefsStore.getString(Strings.text(""));
	}

	public static String getStoredStringI() {
		return PrefsStore.getString(Strings.text(""));
	}


	public static String getDisplayCity() {
		return PrefsStore.getString(Strings.text(""));
	}

	public static String getSessionId() {
		return PrefsStore.getString(Strings.text(""));
	}



	public static long getLoginUserId() {
		return PrefsStore.getLong(Strings.text(""));
	}

	public static void saveUserId(Long input) {
		PrefsStore.putLong(Strings.text(""), input);
	}

	public static String getLoginAccount() {
		return PrefsStore.getString(Strings.text(""));
	}

	public static void saveStoredString(String input) {
		PrefsStore.putString(Strings.text(""), input);
	}

	/**
	 * If the caller is already LoadingActivity, the whole app exits instead of relaunching it.
	 * Otherwise a stored flag is set and LoadingActivity is started with a boolean extra.
	 * CLEAR_TOP with SINGLE_TOP reuses an existing LoadingActivity in the task and clears the
	 * activities above it.
	 */
	public static void restartToLoading(Activity currentActivity) {
		if (currentActivity instanceof LoadingActivity) {
			currentActivity.finish();
			exitApp(currentActivity);
		} else {
			PrefsStore.putBoolean(Strings.text(""), true);
			Intent relaunchIntent = new Intent(currentActivity,
					LoadingActivity.class);
			relaunchIntent.putExtra(Strings.text(""), true);
			int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP;
			relaunchIntent.addFlags(flags);
			currentActivity.startActivity(relaunchIntent);
			currentActivity.finish();
		}
	}

	public static String getUserName() {
		if (currentUser == null) {
			return null;
		}
		return currentUser.getNickname();
	}

	/**
	 * Passes currentUser.getCity() to RongIM.connect as the token. A null currentUser throws
	 * inside the try and is only logged, so no listeners get set in that case.
	 */
	public static void connectRongIm() {
		try {
			RongIM.connect(currentUser.getCity(),
					new RongIMClient.ConnectCallback() {
						@Override
						public void onTokenIncorrect() {
							Logger.log(Strings.text(""),
									Strings.text(""));
						}

						@Override
						public void onSuccess(String userid) {
							Logger.log(Strings.text(""), Strings
									.text(""));
							// Command messages go to CommandMessageHandler without any broadcast.
							// Other messages from someone else first go through
							// MessageRecallHelper; if it handles the message, the method returns
							// early with no broadcast. Otherwise a stored flag is set and
							// ImMessageHelper processes the message. Messages whose sender is the
							// current user skip that handling but still trigger the refresh
							// broadcast.
							RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
								@Override
								public boolean onReceived(Message message,
														  int i) {
									boolean flag = true;
									if (TextUtils.equals(message.getObjectName(), Strings.text(""))) {
										CommandMessageHandler.handleCommand(message, (CommandMessage) message.getContent());
										flag = false;
									} else {
										if (!TextUtils.equals(message.getSenderUserId(), "" + currentUser.getVipId().longValue())) {
											Logger.log(Strings.text(""), Strings.text("") + message.getSenderUserId());
											if (MessageRecallHelper.handleCommand(message, i)) {
												return flag;
											}
											PrefsStore.putBoolean(Strings.text(""), true);
											ImMessageHelper.handleIncomingMessage(message);
										}
										Intent it = new Intent();
										it.setAction(Strings.text(""));
										getInstance2().sendBroadcast(it);
										flag = false;
									}
									return flag;
								}
							});
							RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
								@Override
								public void onChanged(
										RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
									// Only the CONNECTED status is acted on. Every other status
									// change is ignored here.
									if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
										MessageDispatcher.getInstance().onClose();
									}
								}
							});
							// Only private conversations count toward the unread total. Each
							// change is stored in prefs and pushed to the floating window.
							Conversation.ConversationType[] unReadTypeList = new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE};
							IUnReadMessageObserver observer = new IUnReadMessageObserver() {
								@Override
								public void onCountChanged(int i) {
									PrefsStore.putInt(Strings.text(""), i);
									FloatWindowHelper.updateFloatWindow(FloatWindowHelper.floatWindow);
								}
							};
							RongIM.getInstance().addUnReadMessageCountChangedObserver(observer, unReadTypeList);

							// Shows a stored one-shot tip in the customer-service conversation.
							// Value 1 inserts a notice, and value 2 also pins that conversation to
							// the top. The key is removed after any value is read, so the tip
							// appears once.
							String messageTipKey = Strings.text("");
							if (PrefsStore.contains(messageTipKey)) {
								int tipType = PrefsStore.getInt(messageTipKey);
								if (tipType == 1) {
									InformationNotificationMessage informationNotificationMessage = InformationNotificationMessage.obtain(Strings.text(""));
									RongIM.getInstance().insertMessage(Conversation.ConversationType.CUSTOMER_SERVICE, Strings.text(""), Strings.text(""), informationNotificationMessage, null);
								} else if (tipType == 2) {
									InformationNotificationMessage informationNotificationMessage = InformationNotificationMessage.obtain(Strings.text(""));
									RongIM.getInstance().insertMessage(Conversation.ConversationType.CUSTOMER_SERVICE, Strings.text(""), Strings.text(""), informationNotificationMessage, null);
									RongIM.getInstance().setConversationToTop(Conversation.ConversationType.CUSTOMER_SERVICE, Strings.text(""), true, null);
								}
								PrefsStore.remove(messageTipKey);
							}
						}

						// A connect error is only logged. Nothing here retries the connection.
						@Override
						public void onError(RongIMClient.ErrorCode e) {
							Logger.log(Strings.text(""),
									Strings.text(""));
						}
					});
		} catch (Exception e) {
			Logger.log(Strings.text(""),
					Strings.text(""));
			e.printStackTrace();
		}
	}

	/**
	 * Called from onSend, so it counts outgoing messages. It only counts when
	 * userConfig.getTimeout() is 1 and the target id equals userConfig.getExpireTime() as text.
	 * The counter goes up on every matching send: the first makes it 1 and does nothing, the
	 * second makes it 2 and inserts an incoming notice, then the stored boolean is cleared so the
	 * notice is not repeated.
	 */
	private static void countUnreadTargetMessage(Message message) {
		if (userConfig.getTimeout() == 1 && TextUtils.equals(message.getTargetId(), "" + userConfig.getExpireTime())) {
			int targetCount = PrefsStore.getIntOrDefault(Strings.text(""), 0) + 1;
			PrefsStore.putInt(Strings.text(""), targetCount);
			if (PrefsStore.getBoolean(Strings.text(""), true)) {
				if (targetCount == 2) {
					InformationNotificationMessage informationNotificationMessage = new InformationNotificationMessage(Strings.text(""));
					RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, message.getTargetId(), message.getTargetId(), new Message.ReceivedStatus(8), informationNotificationMessage, null);
					PrefsStore.putBoolean(Strings.text(""), false);
				}
			}
		}
	}

	/**
	 * Does nothing without a user whose city value is non-empty, because that value is the connect
	 * token. Each call connects again and sets all listeners. On a successful connect it also adds
	 * another unread-count observer, so it should run once per login.
	 */
	public static void setupRongListeners() {
		if (currentUser == null || currentUser.getCity() == null
				|| currentUser.getCity().length() <= 0) {
			return;
		}
		connectRongIm();
		RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
			@Override
			public boolean onUserPortraitLongClick(Context context,
												   Conversation.ConversationType conversationType,
												   UserInfo userInfo) {
				return false;
			}
			@Override
			public boolean onUserPortraitClick(Context context,
											   Conversation.ConversationType conversationType,
											   UserInfo userInfo) {
				// User ids that are 10000 or lower, or not numeric, return false and leave the
				// click to the SDK. For example, "10000" returns false while "10001" opens a
				// profile.
				try {
					if (Long.parseLong(userInfo.getUserId()) <= 10000) {
						return false;
					}
				} catch (Exception ex) {
					return false;
				}
				Intent it = new Intent();
				// The user's own id opens MeHomeActivity. For anyone else, the id is stored in
				// prefs before OthersHomeActivity starts, instead of being passed as an intent
				// extra.
				if (Long.parseLong(userInfo.getUserId()) == currentUser
						.getVipId()) {
					it.setClass(context, MeHomeActivity.class);
					// setFlags replaces any earlier flags with this raw value. The
					// conversation-list listener below uses a different value.
					it.setFlags(16777216);
					context.startActivity(it);
				} else {
					PrefsStore.putLong(Strings.text(""),
							Long.parseLong(userInfo.getUserId()));
					it.setClass(context, OthersHomeActivity.class);
					it.setFlags(16777216);
					context.startActivity(it);
				}
				return true;
			}
			@Override
			public boolean onMessageLongClick(Context context, View view,
											  Message message) {
				return false;
			}
			@Override
			public boolean onMessageLinkClick(Context context, String s) {
				// Links that match one of two prefixes and a fixed suffix are treated as
				// downloads. The local name is a fixed prefix plus the text after the last
				// separator in the link, placed in the public Downloads folder.
				if ((s.startsWith(Strings.text(""))
						|| s.startsWith(Strings.text(""))) && s
						.endsWith(Strings.text(""))) {
					String newfName = Strings.text("")
							+ s.substring(s.lastIndexOf(Strings.text("")) + 1);
					File cacheFile = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
							newfName);
					// If the file is already there and its package is installed, the app is
					// launched and its tracking entry removed. Otherwise, if the file checks out
					// as an APK, it is installed and tracked; the package name recorded there may
					// be empty.
					if (AppUtil.fileExists(cacheFile)) {
						String packageName = AppUtil.getApkPackageName(
								context, cacheFile.getPath());
						if (!TextUtils.isEmpty(packageName)
								&& AppUtil.isPackageInstalled(context,
								packageName)) {
							AppUtil.launchPackage(context, packageName);
							AppUtil.removeTracked(packageName);
						} else {
							if (AppUtil.isApkFile(context,
									cacheFile.getPath())) {
								AppUtil.installApk(context,
										Uri.fromFile(cacheFile));
								AppUtil.addTracked(packageName);
							}
						}
					} else {
						// Without a local copy, the file is downloaded and its name added to the
						// ignored list, but only when the network is available. The user sees a
						// toast in both cases.
						if (NetworkUtils.isNetworkAvailable(context)) {
							AppUtil.downloadFile(context, s,
									cacheFile.getName());
							AppUtil.addIgnored(cacheFile.getName());
							Toast.makeText(
									context,
									Strings.text(""),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									context,
									Strings.text(""),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// The prefix test uses a lowercase copy, but the webview gets the link as
					// written. Links matching neither branch are dropped.
					String lower = s.toLowerCase();
					if (lower
							.startsWith(Strings.text(""))
							|| lower.startsWith(Strings.text(""))) {
						Intent it = new Intent(context,
								RongWebviewActivity.class);
						it.putExtra(Strings.text(""), s);
						context.startActivity(it);
					}
				}
				// Both branches end by returning true, so the SDK's own link handling never runs.
				return true;
			}
			@Override
			public boolean onMessageClick(Context context, View view,
										  Message message) {
				// Extra data is read only from text and rich-content messages. Image and voice
				// messages return false at once and discard their extras. A non-empty extra goes
				// to handlePushPayload, and its result decides whether the click is consumed.
				MessageContent content = message.getContent();
				String pushData = null;
				Boolean unknownMessage = false;
				if (content instanceof TextMessage) {
					pushData = ((TextMessage) content).getExtra();
				} else if (content instanceof ImageMessage) {
					((ImageMessage) content).getExtra();
					return false;
				} else if (content instanceof VoiceMessage) {
					((VoiceMessage) content).getExtra();
					return false;
				} else if (content instanceof RichContentMessage) {
					pushData = ((RichContentMessage) content).getExtra();
				}
				if (pushData != null && pushData.length() > 0) {
					return ImMessageHelper.handlePushPayload(context, pushData, message);
				}
				return false;
			}
		});
		RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
			@Override
			public boolean onConversationPortraitLongClick(Context context,
														   Conversation.ConversationType conversationType,
														   String userId) {
				return false;
			}
			@Override
			public boolean onConversationPortraitClick(Context context,
													   Conversation.ConversationType conversationType,
													   String userId) {
				try {
					// Exempt ids, or ids that make isExempt throw, return false so the SDK handles
					// the tap. Otherwise the tap opens the user's own home or another user's home,
					// as with portraits inside a conversation.
					if (MessageLimiter.isExempt(userId)) {
						return false;
					}
				} catch (Exception exception) {
					return false;
				}
				Intent it = new Intent();
				if (Long.parseLong(userId) == currentUser.getVipId()) {
					it.setClass(context, MeHomeActivity.class);
					it.setFlags(285212672);
					context.startActivity(it);
				} else {
					PrefsStore.putLong(Strings.text(""), Long.parseLong(userId));
					it.setClass(context, OthersHomeActivity.class);
					it.setFlags(285212672);
					context.startActivity(it);
				}
				return true;
			}
			@Override
			public boolean onConversationLongClick(Context context, View view,
												   UIConversation conversation) {
				return false;
			}
			@Override
			public boolean onConversationClick(Context context, View view,
											   UIConversation conversation) {
				return false;
			}
		});
		// Lookup order: the current user is built fresh from currentUser, then the memory cache,
		// then UserInfoDao. A configured special id gets a fixed name and image. Any other id goes
		// through a blocking HTTP post on the calling thread. A failed or empty network reply
		// returns null and caches nothing, so the next request tries again.
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
			@Override
			public UserInfo getUserInfo(String userid) {
				UserInfo targetInfo;
				if (MyApplication.getCurrentVipId() != null
						&& (MyApplication.getCurrentVipId() + "").equals(userid)) {
					targetInfo = new UserInfo("" + currentUser.getVipId(),
							currentUser.getNickname(), Uri.parse(currentUser
							.getHeadImage()));
				} else {
					if (userInfoCache.containsKey(userid)) {
						targetInfo = userInfoCache.get(userid);
					} else {
						targetInfo = UserInfoDao.getUserInfo(userid);
						if (targetInfo != null) {
							userInfoCache.put(userid, targetInfo);
						} else {
							// This is the same timeout-and-target test that
							// countUnreadTargetMessage uses. The synthetic entry is saved to the
							// database and the cache, so it is built only once.
							if (userConfig.getTimeout() == 1 && TextUtils.equals(userid, "" + userConfig.getExpireTime())) {
								String imageUrl = Strings.text("");
								targetInfo = new UserInfo(userid, Strings
										.text(""), Uri
										.parse(imageUrl));
								UserInfoDao.saveUserInfo(targetInfo);
								userInfoCache.put(userid, targetInfo);
							} else {
								HttpUtil searchClient = new HttpUtil();
								HttpRequest searchReq = ApiRequests
										.buildImUserInfoRequest(userid);
								JSONObject searchResult = searchClient
										.postForm(searchReq.getUrl(), searchReq.getHeaders()).getJson();
								if (searchResult != null
										&& !searchResult.isNull(Strings
										.text(""))) {
									// The reply counts only when the data key is present and not
									// null. Its image and nickname fields become the cached
									// UserInfo.
									JSONObject searchData = searchResult
											.optJSONObject(Strings.text(""));
									String imageUrl = searchData
											.optString(Strings.text(""));
									String nickname = searchData
											.optString(Strings.text(""));
									targetInfo = new UserInfo(userid,
											nickname, Uri.parse(imageUrl));
									UserInfoDao.saveUserInfo(targetInfo);
									userInfoCache.put(userid, targetInfo);
								}
							}
						}
					}
				}
				return targetInfo;
			}
		}, true);
		RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
			@Override
			public boolean onSent(Message message, RongIM.SentMessageErrorCode e) {
				Logger.log(Strings.text(""), Strings.text(""));
				ImMessageHelper.fetchLatestMessages(message);
				return true;
			}
			@Override
			public Message onSend(Message message) {
				countUnreadTargetMessage(message);
				Message processed = MessageLimiter.applyLimit(message);
				if (processed != null) {
					return processed;
				} else {
					return message;
				}
			}
		});
		// Registers the custom options message with its template, the replacement text and
		// rich-content templates, the read-receipt conversation template, and short-video
		// messages.
		RongIM.registerMessageType(OptionsMessage.class);
		RongIM.registerMessageTemplate(new OptionsMessageProvider());
		RongIM.registerMessageTemplate(new TextMessageProvider());
		RongIM.registerMessageTemplate(new RichContentMessageProvider());
		RongContext.getInstance().registerConversationTemplate(
				new ReadReceiptPrivateProvider());
		RongIM.registerMessageType(SightMessage.class);
		RongIM.registerMessageTemplate(new SightMessageItemProvider());
	}

	/**
	 * Writes currentUser and userConfig together under one key, which onCreate reads back at the
	 * next launch.
	 */
	public static void saveUserData() {
		UserSaveData data = new UserSaveData();
		data.user = currentUser;
		data.config = userConfig;
		JsonParser.save(Strings.text(""),
				data);
	}

	/**
	 * Clears the in-memory user, overwrites the snapshot with a fresh UserSaveData, then logs out
	 * of IM and stops call signaling. userConfig is not reset, and errors from the IM calls are
	 * only logged.
	 */
	public static void logout2() {
		currentUser = null;
		UserSaveData saveData = new UserSaveData();
		JsonParser.save(Strings.text(""),
				saveData);
		try {
			RongIM.getInstance().logout();
			CallManager.stopSignaling();
		} catch (Exception e) {
			Logger.log(Strings.text(""),
					Strings.text("") + e.getMessage());
		}
	}

	/**
	 * 將activity塞入棧中結束後移除
	 *
	 * @param act
	 */
	public static void addActivity(Activity act) {
		activityStack.add(act);
	}

	/**
	 * 從activity從棧中移除
	 *
	 * @param act
	 */
	public static void removeActivity(Activity act) {
		// LinkedList.remove(Object) removes only the first matching entry, so an activity added
		// twice stays in the stack once.
		activityStack.remove(act);
	}

	/**
	 * Polls from the head, oldest first, until the stack is empty, so the stack no longer holds
	 * references afterwards. Activities that are already finishing are skipped but still removed.
	 */
	public static void finishAllActivities() {
		while (activityStack.size() != 0) {
			Activity act = activityStack.poll();
			if (!act.isFinishing()) {
				act.finish();
			}
		}
	}

	/**
	 * 完全退出APP
	 */
	public static void exitApp(Context c) {
		// The order matters: report state, remove the floating window, clear a stored flag, finish
		// activities, disconnect IM and notify analytics, all before killProcess. Nothing after
		// the kill runs.
		if (currentUser != null) {
			EventReporter.startBackService(currentUser, sessionFlag);
		}
		FloatWindowHelper.removeFloatWindow(FloatWindowHelper.floatWindow);
		FloatWindowHelper.floatWindow = null;
		PrefsStore.putBoolean(Strings.text(""), false);
		finishAllActivities();
		Logger.log(Strings.text(""),
				Strings.text(""));
		RongIM.getInstance().disconnect();
		MobclickAgent.onKillProcess(c);
		AppStateChecker.onApplicationExit();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 结束一级窗口中除了首页的所有窗口
	 */
	public static void finishOtherActivities() {
		// Finishes every registered activity except the four home-level classes. Finished
		// activities stay in the stack until they call removeActivity.
		for (Activity act : activityStack) {
			if (act.getClass() != NearbyActivity.class
					&& act.getClass() != DateListActivity.class
					&& act.getClass() != HomeActivity.class
					&& act.getClass() != MineActivity.class) {
				act.finish();
			}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only asks the VM for a garbage collection. No cache in this class is cleared.
		System.gc();
	}

	public static void saveJumpMall(JumpMall jm) {
		// Updates the in-memory copy and persists it in one step so they stay in agreement.
		jumpMall = jm;
		JsonParser.save(Strings.text(""), jm);
	}

	/**
	 * Stores the shorter screen side as width and the longer as height, whatever the orientation.
	 * For example, a 1920 by 1080 landscape reading gives width 1080 and height 1920. The spacing
	 * field takes BitmapUtils.maxTextureSize().
	 */
	private void initScreenInfo() {
		DensityScale scaleX = new DensityScale();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		scaleX.density = dm.density;
		WindowManager wm = (WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE);
		int deviceWidth = wm.getDefaultDisplay().getWidth();
		int deviceHeight = wm.getDefaultDisplay().getHeight();
		if (deviceWidth < deviceHeight) {
			scaleX.width = deviceWidth;
			scaleX.height = deviceHeight;
		} else {
			scaleX.width = deviceHeight;
			scaleX.height = deviceWidth;
		}
		Logger.log("", Strings.text("")
				+ deviceWidth + Strings.text("") + deviceHeight
				+ "  " + dm.density);
		scaleX.spacing = BitmapUtils.maxTextureSize();
		deviceInfo = scaleX;
	}

	/**
	 * Needs getInstance2() non-null and deviceInfo already set by initScreenInfo. getDeviceId
	 * needs the phone-state permission, and the platform throws a SecurityException without it. A
	 * null device id falls back to getInstallId. Afterwards the startup broadcast and back service
	 * start are repeated with the new values.
	 */
	public static void initDeviceInfo() {
		TelephonyManager tm = (TelephonyManager) getInstance2()
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		deviceInfo.deviceId = tm.getDeviceId() != null ? tm.getDeviceId()
				: getInstallId();
		deviceInfo.summary = tm.getSubscriberId();
		getInstance2().sendStartupBroadcast();
		getInstance2().startBackService();
	}

	public static String getInstallId() {
		// Brand, manufacturer and serial are joined with no separator before hashing.
		String nf = Build.BRAND + Build.MANUFACTURER + Build.SERIAL;
		return HashUtil.hash(nf);
	}

	/**
	 * Parses the cities asset into a map from each entry's name to its array of city strings. A
	 * duplicate name keeps the last entry. Any failure, including a missing array, which throws
	 * when its length is read, caches an empty map.
	 */
	public static HashMap<String, String[]> getAssetMap() {
		if (MyApplication.assetMap != null) {
			return MyApplication.assetMap;
		}
		try {
			String content = AppUtils.readString(getInstance2().getAssets()
					.open(Strings.text("cities.json")));
			JSONObject jsonObj = new JSONObject(content);
			HashMap<String, String[]> parsedMap = new HashMap<String, String[]>();
			JSONArray jsonItems = jsonObj.optJSONArray(Strings.text("provinces"));
			for (int idx = 0; idx < jsonItems.length(); idx++) {
				JSONObject itemUnit = jsonItems.optJSONObject(idx);
				JSONArray subItems = itemUnit.optJSONArray(Strings.text("cities"));
				String[] strSplits = new String[subItems.length()];
				for (int jdx = 0; jdx < subItems.length(); jdx++) {
					strSplits[jdx] = subItems.optString(jdx);
				}
				parsedMap.put(itemUnit.optString(Strings.text("name")),
						strSplits);
			}
			MyApplication.assetMap = parsedMap;
			return MyApplication.assetMap;
		} catch (Exception e) {
			Logger.log(Strings.text(""),
					Strings.text(""));
			MyApplication.assetMap = new HashMap<String, String[]>();
			return MyApplication.assetMap;
		}
	}

	/**
	 * Same parsing as getAssetMap but with the location keys, and it caches nothing itself. Any
	 * error returns a fresh empty map, and getCachedMapQ stores that map.
	 */
	public static HashMap<String, String[]> loadStringMap(String filePath) {
		try {
			String content = AppUtils.readString(getInstance2().getAssets()
					.open(filePath));
			JSONObject jsonObj = new JSONObject(content);
			HashMap<String, String[]> parsedMap = new HashMap<String, String[]>();
			JSONArray jsonItems = jsonObj.optJSONArray(Strings.text("locations"));
			for (int idx = 0; idx < jsonItems.length(); idx++) {
				JSONObject itemUnit = jsonItems.optJSONObject(idx);
				JSONArray subItems = itemUnit.optJSONArray(Strings.text("location"));
				String[] strSplits = new String[subItems.length()];
				for (int jdx = 0; jdx < subItems.length(); jdx++) {
					strSplits[jdx] = subItems.optString(jdx);
				}
				parsedMap.put(itemUnit.optString(Strings.text("name")),
						strSplits);
			}
			return parsedMap;
		} catch (Exception e) {
			return new HashMap<String, String[]>();
		}
	}

	/**
	 * Same structure as loadStringMap with its own key names. On failure it also returns an empty
	 * map.
	 */
	public static HashMap<String, String[]> loadStringMapAlt(String filePath) {
		try {
			String content = AppUtils.readString(getInstance2().getAssets()
					.open(filePath));
			JSONObject jsonObj = new JSONObject(content);
			HashMap<String, String[]> parsedMap = new HashMap<String, String[]>();
			JSONArray jsonItems = jsonObj.optJSONArray(Strings.text(""));
			for (int idx = 0; idx < jsonItems.length(); idx++) {
				JSONObject itemUnit = jsonItems.optJSONObject(idx);
				JSONArray subItems = itemUnit.optJSONArray(Strings.text(""));
				String[] strSplits = new String[subItems.length()];
				for (int jdx = 0; jdx < subItems.length(); jdx++) {
					strSplits[jdx] = subItems.optString(jdx);
				}
				parsedMap.put(itemUnit.optString(Strings.text("")),
						strSplits);
			}
			return parsedMap;
		} catch (Exception e) {
			return new HashMap<String, String[]>();
		}
	}

	/**
	 * Category 12 has no entry in any of these maps, so get(12) returns null. Unboxing that result
	 * into an int throws.
	 */
	private void initCategoryIcons() {
		HashMap<Integer, Integer> catPressed = new HashMap<Integer, Integer>();
		catPressed.put(0, R.drawable.icon_custom);
		catPressed.put(1, R.drawable.icon_dining);
		catPressed.put(2, R.drawable.icon_movie);
		catPressed.put(3, R.drawable.icon_ktv);
		catPressed.put(4, R.drawable.icon_sport);
		catPressed.put(5, R.drawable.icon_game);
		catPressed.put(6, R.drawable.icon_bar);
		catPressed.put(7, R.drawable.icon_travel);
		catPressed.put(8, R.drawable.icon_savor);
		catPressed.put(9, R.drawable.icon_show);
		catPressed.put(10, R.drawable.icon_study);
		catPressed.put(11, R.drawable.icon_skill);
		catPressed.put(13, R.drawable.icon_shopping);
		catPressed.put(14, R.drawable.icon_play);
		catPressed.put(15, R.drawable.icon_holiday);
		catPressed.put(16, R.drawable.icon_beauty_health);
		catPressed.put(17, R.drawable.icon_adventure);
		MyApplication.categoryIcons = catPressed;
	}

	/**
	 * Currently filled with the same images as categoryIcons. Keep both maps in step when adding a
	 * category.
	 */
	private void initCategoryIconsLight() {
		HashMap<Integer, Integer> catPressed = new HashMap<Integer, Integer>();
		catPressed.put(0, R.drawable.icon_custom);
		catPressed.put(1, R.drawable.icon_dining);
		catPressed.put(2, R.drawable.icon_movie);
		catPressed.put(3, R.drawable.icon_ktv);
		catPressed.put(4, R.drawable.icon_sport);
		catPressed.put(5, R.drawable.icon_game);
		catPressed.put(6, R.drawable.icon_bar);
		catPressed.put(7, R.drawable.icon_travel);
		catPressed.put(8, R.drawable.icon_savor);
		catPressed.put(9, R.drawable.icon_show);
		catPressed.put(10, R.drawable.icon_study);
		catPressed.put(11, R.drawable.icon_skill);
		catPressed.put(13, R.drawable.icon_shopping);
		catPressed.put(14, R.drawable.icon_play);
		catPressed.put(15, R.drawable.icon_holiday);
		catPressed.put(16, R.drawable.icon_beauty_health);
		catPressed.put(17, R.drawable.icon_adventure);
		MyApplication.categoryIconsLight = catPressed;
	}

	/**
	 * Categories 13 to 17 use the state-date images instead of the pressed-button set used for 0
	 * to 11.
	 */
	private void initCategoryIconsPressed() {
		HashMap<Integer, Integer> catPressed = new HashMap<Integer, Integer>();
		catPressed.put(0, R.drawable.btn_class_icon_custom_pressed);
		catPressed.put(1, R.drawable.btn_class_icon_dining_pressed);
		catPressed.put(2, R.drawable.btn_class_icon_movie_pressed);
		catPressed.put(3, R.drawable.btn_class_icon_ktv_pressed);
		catPressed.put(4, R.drawable.btn_class_icon_sport_pressed);
		catPressed.put(5, R.drawable.btn_class_icon_game_pressed);
		catPressed.put(6, R.drawable.btn_class_icon_bar_pressed);
		catPressed.put(7, R.drawable.btn_class_icon_travel_pressed);
		catPressed.put(8, R.drawable.btn_class_icon_savor_pressed);
		catPressed.put(9, R.drawable.btn_class_icon_show_pressed);
		catPressed.put(10, R.drawable.btn_class_icon_study_pressed);
		catPressed.put(11, R.drawable.btn_class_icon_skill_pressed);
		catPressed.put(13, R.drawable.icon_state_date_shopping);
		catPressed.put(14, R.drawable.icon_state_date_play);
		catPressed.put(15, R.drawable.icon_state_date_holiday);
		catPressed.put(16, R.drawable.icon_state_date_beauty_health);
		catPressed.put(17, R.drawable.icon_state_date_adventure);
		MyApplication.categoryIconsPressed = catPressed;
	}

	private void initCategoryPictures() {
		HashMap<Integer, Integer> catPictures = new HashMap<Integer, Integer>();
		catPictures.put(0, R.drawable.pic_custom1);
		catPictures.put(1, R.drawable.pic_dining);
		catPictures.put(2, R.drawable.pic_movie);
		catPictures.put(3, R.drawable.pic_ktv);
		catPictures.put(4, R.drawable.pic_sport);
		catPictures.put(5, R.drawable.pic_game);
		catPictures.put(6, R.drawable.pic_bar);
		catPictures.put(7, R.drawable.pic_travel);
		catPictures.put(8, R.drawable.pic_savor);
		catPictures.put(9, R.drawable.pic_show);
		catPictures.put(10, R.drawable.pic_study);
		catPictures.put(11, R.drawable.pic_skill);
		catPictures.put(13, R.drawable.pic_shopping);
		catPictures.put(14, R.drawable.pic_play);
		catPictures.put(15, R.drawable.pic_holiday);
		catPictures.put(16, R.drawable.pic_beauty_health);
		catPictures.put(17, R.drawable.pic_adventure);
		MyApplication.categoryPictures = catPictures;
	}

	/**
	 * Indexed 0 to 2. Index 0 uses the same image as category 0 in categoryPictures.
	 */
	private void initCustomPictures() {
		HashMap<Integer, Integer> customPics = new HashMap<Integer, Integer>();
		customPics.put(0, R.drawable.pic_custom1);
		customPics.put(1, R.drawable.pic_custom2);
		customPics.put(2, R.drawable.pic_custom3);
		MyApplication.customPictures = customPics;
	}

	private void initPreferences() {
		// Stored overrides from RemoteHostChecker are applied only when non-empty. Each static
		// field is set before its instance is rebuilt, so a constructor that reads it sees the
		// override. startCheck runs whether or not any override existed.
		String prefHost = RemoteHostChecker.getStoredPrimary();
		String prefPort = RemoteHostChecker.getStoredSecondary();
		if (!TextUtils.isEmpty(prefHost)) {
			Constants.prefix = prefHost;
			Constants.instance = new Constants();
		}
		if (!TextUtils.isEmpty(prefPort)) {
			AppVersion.versionName = prefPort;
			AppVersion.instance = new AppVersion();
		}
		RemoteHostChecker.startCheck();
	}

	/**
	 * Sends an explicit broadcast with the login action to Receiver, only when a user was
	 * restored.
	 */
	public void sendLoginBroadcast() {
		if (currentUser != null) {
			Intent it = new Intent(getInstance2(), Receiver.class);
			it.setAction(Strings.text("login"));
			getInstance2().sendBroadcast(it);
			Logger.log(Strings.text(""),
					Strings.text(""));
		}
	}

	/**
	 * The stored flag defaults to true, so the broadcast is sent unless the flag was stored as
	 * false.
	 */
	public void sendStartupBroadcast() {
		if (PrefsStore.getBoolean(Strings.text(""), true)) {
			Intent it = new Intent(getInstance2(), Receiver.class);
			it.setAction(Strings.text(""));
			getInstance2().sendBroadcast(it);
			Logger.log(Strings.text(""),
					Strings.text(""));
		}
	}

	/**
	 * The stored flag defaults to false, so the service starts unless that flag was stored as
	 * true.
	 */
	public void startBackService() {
		if (!PrefsStore.getBoolean(Strings.text(""), false)) {
			Intent service = new Intent(this, MyBackService.class);
			service.setAction(Strings.text(""));
			service.putExtra(
					Strings.text(""),
					Strings.text(""));
			startService(service);
		}
	}

	/**
	 * Returns 100 if the package lookup throws.
	 */
	public int getVersionCode() {
		int nV = 100;
		try {
			nV = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nV;
	}

	/**
	 * Returns an empty string if the lookup throws. Needs the main-process instance.
	 */
	public static String getVersionName() {
		String vN = "";
		try {
			vN = getInstance2().getPackageManager().getPackageInfo(getInstance2().getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vN;
	}

	/**
	 * Returns exactly hasValidProfile(): true only for a user whose age is non-null and above 0.
	 */
	public static boolean isVip() {
		return MyApplication.hasValidProfile();
	}

	public static boolean hasValidProfile() {
		return currentUser != null && currentUser.getAge() != null
				&& currentUser.getAge() > 0;
	}

	/** 充值过的用户 */
	public static boolean isPrivileged() {
		return PrefsStore.getBoolean(Strings.text(""));
	}

	public static String getPlatform() {
		return Strings.text("");
	}

	/**
	 * Reads the MAC from the current Wi-Fi connection info. Recent platform versions hide the real
	 * hardware address from this call.
	 */
	public static String getMacAddress() {
		WifiManager wm = (WifiManager) getInstance2().getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}

	/**
	 * Returns false when userConfig is null, and true only when it exists and its start hour is 0.
	 */
	public static boolean isConfigEmpty() {
		return userConfig != null && userConfig.getStartHour() == 0;
	}

	public static boolean isConfigFlagSet() {
		return userConfig != null && userConfig.isEnableCache();
	}

	/**
	 * A null or NaN argument leaves that field unchanged. For example, updateBalance(12.5, NaN)
	 * sets only the coins. The snapshot is saved even when nothing changed, and currentUser must
	 * be non-null.
	 */
	public static void updateBalance(Double coins, Double balance) {
		if (coins != null && !Double.isNaN(coins)) {
			currentUser.setCoins(coins);
		}
		if (balance != null && !Double.isNaN(balance)) {
			currentUser.setBalance(balance);
		}
		saveUserData();
	}

}

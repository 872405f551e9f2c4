/*
 * Runs work chosen by the action of each start intent. The alarm action schedules a Receiver
 * broadcast five minutes out and sends a status ping. Another action requests the user config. A
 * third waits one minute, then sets a boolean preference and broadcasts. The fourth sends a
 * request with the device id. Replies arrive through the ResultListener callbacks, keyed by
 * request ids 114, 115 and 116. They replace MyApplication.settings, apply the config and may
 * start call signaling, or clear that preference. onDestroy cancels the pending alarm and this
 * service's tasks.
 */
package cn.pelderix.meetoftuhao.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.SettingsBean;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.agoracall.control.CallManager;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.LoopThread;
import frame.util.Logger;
import frame.util.PrefsStore;
import frame.http.ResultListener;
import frame.http.TaskManager;
import frame.http.model.ResponseWrapper;

import org.json.JSONObject;

public class NewsService extends Service implements ResultListener {
    /**
     * These action values are compared against each start intent's action in onStart. stopAction
     * stops nothing; it selects the user-config request.
     */
    private static String alarmAction = Strings.text("");
    private static String stopAction = Strings.text("config");
    private static String delayedAction = Strings.text("");
    private static String fetchAction = Strings.text("");
    /**
     * alarmManager and pendingIntent are assigned together, only in the alarm branch. A non-null
     * pendingIntent therefore means alarmManager is set too.
     */
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    /**
     * The handler has no message cases. It is used only to postDelayed the one-minute task.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log(Strings.text(""), Strings.text(""));
        // Returning null means clients cannot bind, so the service is driven only through
        // startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(Strings.text(""), Strings.text(""));
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logger.log(Strings.text(""), Strings.text(""));
        // The intent can be null when the system restarts the service; in that case nothing runs.
        if (intent != null) {
            // Any exception from a branch, such as a null deviceInfo, is printed and swallowed, so
            // one failing action does not end the call.
            try {
                if (TextUtils.equals(intent.getAction(), alarmAction)) {
                    Intent newIntent = new Intent(this, Receiver.class);
                    newIntent.setAction(Strings.text(""));
                    // With request code 100 and flags 0, repeated alarm actions get the matching
                    // PendingIntent. AlarmManager.set then replaces the earlier alarm instead of
                    // adding another. Type 0 is RTC_WAKEUP, a wall-clock time that wakes the
                    // device.
                    this.pendingIntent = PendingIntent.getBroadcast(this, 100, newIntent, 0);
                    this.alarmManager = (AlarmManager) getSystemService(android.content.Context.ALARM_SERVICE);
                    // fire again in five minutes
                    this.alarmManager.set(0, 300000L + System.currentTimeMillis(), this.pendingIntent);
                    // The request ids 114, 115 and 116 passed to send are how onSuccess2 picks the
                    // matching reply handler.
                    if (MyApplication.currentUser != null) {
                        ApiRequests.buildStatusPingRequest().send(this, 114, Strings.text(""));
                    }
                } else if (TextUtils.equals(intent.getAction(), stopAction)) {
                    if (MyApplication.currentUser != null) {
                        Logger.log(Strings.text(""), Strings.text(""));
                        ApiRequests.buildUserConfigRequest((Integer) null, 0).send(this, 115, Strings.text(""));
                    }
                } else if (TextUtils.equals(intent.getAction(), delayedAction)) {
                    // The runnable fires 60000 ms (one minute) after this start.
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PrefsStore.putBoolean(Strings.text(""), true);
                            Intent intent = new Intent(Strings.text(""));
                            NewsService.this.sendBroadcast(intent);
                        }
                    }, 60000L);
                } else if (TextUtils.equals(intent.getAction(), fetchAction)) {
                    ApiRequests.buildTextGRequest(MyApplication.deviceInfo.deviceId).send(this, 116, Strings.text(""));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers services that never received the alarm action.
        if (this.pendingIntent != null) {
            this.alarmManager.cancel(this.pendingIntent);
            this.pendingIntent.cancel();
        }
        // Cancels the request tasks registered for this service.
        TaskManager.cancelAll(this);
        Logger.log(Strings.text(""), Strings.text(""));
    }

    @Override
    public void onTaskAdded(LoopThread loopThread, String requestId) {
        // Each newly added request task is handed to TaskManager to start, with this service as
        // owner.
        TaskManager.startTask(this, loopThread, requestId);
    }

    @Override
    public void onSuccess2(ResponseWrapper responseWrapper, int requestId) {
        JSONObject jobj = responseWrapper.getJson();
        Logger.log(Strings.text(""), Strings.text("") + requestId);
        if (requestId == 114) {
            Logger.log(Strings.text(""), Strings.text(""));
            // Only a reply whose status field reads 0 builds new settings. Any other value leaves
            // MyApplication.settings as it was.
            if (jobj.optInt(Strings.text("")) == 0) {
                SettingsBean settingsBean = new SettingsBean();
                settingsBean.setMuted(Boolean.valueOf(jobj.optBoolean(Strings.text(""))));
                settingsBean.setHidden(Boolean.valueOf(jobj.optBoolean(Strings.text(""))));
                settingsBean.setCount(jobj.optInt(Strings.text("")));
                settingsBean.setPage(jobj.optInt(Strings.text("")));
                settingsBean.setTotal(jobj.optInt(Strings.text("")));
                settingsBean.setIndex(jobj.optInt(Strings.text("")));
                settingsBean.setLocked(Boolean.valueOf(jobj.optBoolean(Strings.text(""))));
                settingsBean.setLatitude(jobj.optDouble(Strings.text("")));
                settingsBean.setLongitude(jobj.optDouble(Strings.text("")));
                settingsBean.setSigned(Boolean.valueOf(jobj.optBoolean(Strings.text(""))));
                settingsBean.setWidth(jobj.optInt(Strings.text("")));
                settingsBean.setHeight(jobj.optInt(Strings.text("")));
                // When that field is missing or JSON null, visible defaults to true.
                if (!jobj.isNull(Strings.text(""))) {
                    settingsBean.setVisible(Boolean.valueOf(jobj.optBoolean(Strings.text(""))));
                } else {
                    settingsBean.setVisible(Boolean.valueOf(true));
                }
                // The online flag is set only when the reply's value is larger than the stored
                // one, which defaults to -1. Example: stored 500, reply 600 sets online and stores
                // 600. A later reply of 600 leaves online unset.
                if (!jobj.isNull(Strings.text("")) && jobj.optLong(Strings.text("")) > PrefsStore.getLong(Strings.text(""), -1L)) {
                    settingsBean.setOnline(Boolean.valueOf(true));
                    PrefsStore.putLong(Strings.text(""), jobj.optLong(Strings.text("")));
                }
                Logger.log(Strings.text(""), new StringBuilder().append(settingsBean.getVisible()).toString());
                // The whole settings object is replaced and only then broadcast, so receivers see
                // the complete new values.
                MyApplication.settings = settingsBean;
                sendBroadcast(new Intent(Strings.text("")));
                return;
            }
            return;
        } else if (requestId == 115) {
            if (jobj.optInt(Strings.text("")) == 0) {
                Logger.log(Strings.text(""), Strings.text(""));
                // userConfig is read only after applyConfig has run on this reply.
                JsonBeanParser.applyConfig(jobj, true);
                Logger.log(Strings.text(""), Strings.text("") + MyApplication.userConfig.getCallLimit());
                Logger.log(Strings.text(""), jobj.toString());
                // Call signaling starts only when the call plugin reports ready; the config
                // broadcast is sent either way.
                if (CallManager.isPluginReady()) {
                    CallManager.startSignaling(this, MyApplication.userConfig.getCallUserId());
                }
                sendBroadcast(new Intent(Strings.text("")));
                return;
            }
            Logger.log(Strings.text(""), Strings.text("") + jobj.optString(Strings.text("")));
            return;
        } else if (requestId == 116) {
            if (jobj.optInt(Strings.text("")) == 0) {
                Logger.log(Strings.text(""), Strings.text(""));
                // A successful 116 reply stores false under a boolean preference, while the
                // delayed action stores true.
                PrefsStore.putBoolean(Strings.text(""), false);
                return;
            }
            Logger.log(Strings.text(""), Strings.text("") + jobj.optString(Strings.text("")));
            return;
        } else {
            return;
        }
    }

    @Override
    public void onStart2(int requestId) {
    }

    @Override
    public void onComplete(ResponseWrapper responseWrapper, int requestId) {
    }

    @Override
    public void onError2(int requestId) {
    }

    @Override
    public void onProgress(int requestId) {
    }

    @Override
    public boolean stopService(Intent name) {
        // This runs when this service stops another service through its Context, not when this
        // service itself is stopped. It logs, then delegates.
        Logger.log(Strings.text(""), Strings.text(""));
        return super.stopService(name);
    }
}

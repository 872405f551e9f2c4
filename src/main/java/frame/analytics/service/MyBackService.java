/*
 * Handles analytics intents: one action records a single event through EventReporter, and the
 * other sends the locally stored event counts to the server. A report loads the stored
 * LocalMicrospot and sets EventReporter.pendingMode while the request is in flight. The
 * ResultListener callbacks then clear that flag and call resetAndFlush or flushPending.
 * TaskManager runs the request tasks for this service, and onDestroy hands the service to
 * TaskManager.cancelAll.
 */
package frame.analytics.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.User;

import frame.analytics.EventReporter;
import frame.analytics.LocalMicrospot;
import frame.base.LoopThread;
import frame.http.ResultListener;
import frame.http.TaskManager;
import frame.http.model.ResponseWrapper;

import java.io.Serializable;

/**
 * 后台上报：记下单个事件，或把本地累计的事件按 frame.analytics.report 的格式发出
 */
public class MyBackService extends Service implements ResultListener {

    // 上报累计事件，附带用户与会话标志（EventReporter.startBackService）
    private static String reportAction = Strings.text("");
    // 记下一个事件，附带事件名，可带充值项
    private static String eventAction = Strings.text("");
    /**
     * Request code that ties the report request to the callbacks below.
     */
    private static final int REQUEST_REPORT = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (TextUtils.equals(intent.getAction(), reportAction)) {
                // A serialized extra that is not a User is reported as null.
                Serializable user = intent.getSerializableExtra(Strings.text(""));
                reportEvents(user instanceof User ? (User) user : null,
                        intent.getBooleanExtra(Strings.text(""), false));
            } else if (TextUtils.equals(intent.getAction(), eventAction)) {
                String event = intent.getStringExtra(Strings.text(""));
                String subject = intent.getStringExtra(Strings.text(""));
                // The optional subject is appended directly to the event name.
                EventReporter.onEvent(TextUtils.isEmpty(subject) ? event : event + subject);
            }
        }
        // The system does not restart the service after killing it, so a lost start just skips
        // that report or event.
        return START_NOT_STICKY;
    }

    private void reportEvents(User user, boolean sessionFlag) {
        LocalMicrospot microspot = EventReporter.loadMicrospot();
        // With nothing to send, or with a report already in flight, this returns without making a
        // request.
        if (microspot == null || microspot.getTotalCount() == 0 || EventReporter.pendingMode) {
            return;
        }
        // 上报期间的新事件先暂存，结束后再合并
        EventReporter.pendingMode = true;
        // Fully qualified because this class already imports another EventReporter. The request
        // carries the counts as JSON and reports back to this listener with REQUEST_REPORT.
        frame.analytics.report.EventReporter.createUserRequest(user, sessionFlag, microspot.toJson())
                .send(this, REQUEST_REPORT);
    }

    @Override
    public void onTaskAdded(LoopThread task, String tag) {
        // Request tasks are started through TaskManager, with this service passed along.
        TaskManager.startTask(this, task, tag);
    }

    @Override
    public void onSuccess2(ResponseWrapper response, int requestCode) {
        if (requestCode == REQUEST_REPORT) {
            EventReporter.pendingMode = false;
            // A zero status field leads to resetAndFlush. Any other value only runs flushPending,
            // so the stored counts are not reset.
            if (response.getJson().optInt(Strings.text("")) == 0) {
                EventReporter.resetAndFlush();
            } else {
                EventReporter.flushPending();
            }
        }
    }

    // 请求失败：RequestTask 在主线程回调 onProgress
    @Override
    public void onProgress(int requestCode) {
        // On failure the stored counts stay as they were; only pending mode is released.
        if (requestCode == REQUEST_REPORT) {
            EventReporter.pendingMode = false;
            EventReporter.flushPending();
        }
    }

    @Override
    public void onStart2(int requestCode) {
    }

    @Override
    public void onError2(int requestCode) {
    }

    @Override
    public void onComplete(ResponseWrapper response, int requestCode) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes this service to TaskManager.cancelAll, matching the startTask calls made in
        // onTaskAdded.
        TaskManager.cancelAll(this);
    }
}

/*
 * Base for a background request: a subclass's doRequest makes the network call, and run checks the
 * result and reports to the ProgressListener. A failure or a completion is reported twice: first
 * onError2 or onComplete directly on the worker thread, then a message (819, 820 or 821) to
 * handler. handleMessage then calls onProgress, onSuccess2 or onStart2 on the thread whose Looper
 * the handler is bound to. A success whose flag field is -100 also ends the user session and
 * relaunches LoadingActivity. init must be called before the task runs, since run reads the fields
 * it sets.
 */
package frame.http.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.EventReporter;
import frame.base.LoopThread;
import frame.util.Logger;
import frame.util.PrefsStore;
import frame.http.ProgressListener;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a task which involves request send and handle response code
 */
public abstract class RequestTask extends LoopThread {

    private HttpRequest request;
    private ProgressListener listener;
    private int requestCode;
    /**
     * When true, run makes no request and only posts 821, so the listener gets onStart2.
     */
    private boolean cancelled2;

    public void init(HttpRequest request, ProgressListener listener, int requestCode, boolean cancelled2) {
        this.request = request;
        this.listener = listener;
        this.requestCode = requestCode;
        this.cancelled2 = cancelled2;
    }

    @Override
    public void run() {
        if (cancelled2) {
            if (listener != null && !cancelled)
                handler.sendEmptyMessage(821);
            return;
        }
        // The inherited cancelled flag is read again after doRequest, so a cancel that arrives
        // during the call suppresses every callback.
        if (cancelled) return;
        ResponseWrapper raw = doRequest(request, cancelled);
        // A null wrapper or a null body counts as a failed call; the listener hears of it only
        // when runIfUnderLimit(2) returns false, and nothing is reported when it returns true.
        if (raw == null || raw.getRaw() == null) {
            if (!runIfUnderLimit(2)) {
                if (listener != null && !cancelled) {
                    listener.onError2(requestCode);
                    handler.sendEmptyMessage(819);
                }
            }
            return;
        }
        // From here on, a missing listener or a cancel drops the response without any callback.
        if (listener == null || cancelled) return;
        JSONObject json = raw.getJson();
        // A body that is not a JSON object takes the same error path as a failed call; a parsed
        // one goes to onComplete on this thread and then, through message 820, to onSuccess2.
        if (json == null) {
            listener.onError2(requestCode);
            handler.sendEmptyMessage(819);
        } else {
            listener.onComplete(raw, requestCode);
            handler.obtainMessage(820, raw).sendToTarget();
        }
    }


    /**
     * Built while the task is constructed, so it is bound to the Looper of the thread that calls
     * createTask; that thread needs a Looper, and the callbacks below run on it.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 请求成功
                case 820:
                    if (!cancelled) {
                        ResponseWrapper response = (ResponseWrapper) msg.obj;
                        JSONObject json = response.getJson();
                        // optInt gives 0 when the key is absent or not numeric, so only an
                        // explicit -100 takes the session-ending branch.
                        int flag = json.optInt(Strings.text(""));
                        if (flag == -100) {
                            // Overwrites the task's requestCode field, so onSuccess2 below
                            // receives -100 instead of the code given to init.
                            requestCode = -100;

                            try {
                                json.put(Strings.text(""), 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        listener.onSuccess2(response, requestCode);
                        // The listener is called first, and teardown follows only when a current
                        // user is set. It starts the back service, closes the IM connection (a
                        // failure there is just logged), writes preference flags, and, if there is
                        // a current activity, launches LoadingActivity with
                        // FLAG_ACTIVITY_CLEAR_TOP and shows a short toast.
                        if (flag == -100 && MyApplication.currentUser != null) {
                            EventReporter.startBackService(MyApplication.currentUser, MyApplication.sessionFlag);
                            try {
                                Logger.log(Strings.text(""), Strings.text(""));
                                RongIM.getInstance().disconnect();
                                Logger.log(Strings.text(""), Strings.text(""));
                            } catch (Exception e) {
                                Logger.log(Strings.text(""), Strings.text(""));
                            }
                            PrefsStore.putBoolean(Strings.text(""), true);
                            Context context = BaseActivity.currentActivity;
                            if (context != null) {
                                PrefsStore.putBoolean(Strings.text(""), true);
                                Intent intent = new Intent(context, LoadingActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                                PrefsStore.putBoolean(Strings.text(""), false);
                                Toast.makeText(context, Strings.text(""), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                case 819: // 错误
                    // The error message ends in onProgress; onError2 was already called from run
                    // on the worker thread.
                    if (!cancelled) listener.onProgress(requestCode);
                    break;
                case 821:
                    if (!cancelled) listener.onStart2(requestCode);
                    break;
                default:
                    break;
            }
        }
    };

    public abstract ResponseWrapper doRequest(HttpRequest request, Boolean cancelled);

    /**
     * Instantiates clz through its no-argument constructor and returns null for a null class, for
     * any instantiation failure (logged with the class and message), or for a class that is not a
     * RequestTask.
     */
    public static RequestTask createTask(Class clz) {
        if (clz == null) return null;
        Object obj = null;
        try {
            obj = clz.newInstance();
        } catch (Exception e) {
            Logger.log(Strings.text(""), Strings.text("") + clz.toString() + "  " + e.getMessage());
        }
        if (obj == null) return null;
        if (obj instanceof RequestTask) return (RequestTask) obj;
        Logger.log(Strings.text(""), Strings.text(""));
        return null; // class not a request task
    }


}

/*
 * Holds the data for one HTTP call (url, headers, body, extras, encoding, tag and callback) and
 * starts it through a task picked by its result class. Every send, execute, post, request and
 * upload variant ends in dispatch with cancelled2 false. dispatch instantiates the RequestTask
 * subclass named by resultClass, hands this request and the listener to init, and then calls
 * notifyCallback. The request must therefore be fully set up, resultClass above all, before any
 * send method is called.
 */
package frame.http.model;

import cn.pelderix.meetoftuhao.Strings;

import frame.callback.Callback;
import frame.http.ProgressListener;
import frame.http.ResultListener;
import frame.http.TaskOwner;
import frame.http.task.RequestTask;

import java.util.Map;

/**
 * represents an HttpRequest
 */
public class HttpRequest {
    /**
     * ParamRequestTask copies this into the helper's sessionId when it is not null.
     */
    public String tag;
    /**
     * Must name a RequestTask subclass with a no-argument constructor, because createTask
     * instantiates it by reflection; anything else makes dispatch do nothing.
     */
    private Class resultClass;
    private String method = Strings.text("");
    private String url;
    private String body = Strings.text("");
    private String encoding;
    /**
     * FormRequestTask passes this to HttpUtil.uploadFile together with the extras and body.
     */
    public Callback callback;
    private Map<String, String> headers;
    /**
     * FormRequestTask uploads this map and JsonRequestTask posts it; the setter stores the
     * caller's map as given, so later changes to that map are seen by the task.
     */
    private Map extras;

    public HttpRequest() {
    }

    public HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setExtras(Map extras) {
        this.extras = extras;
    }

    public String getBody() {
        return body;
    }

    public Map getExtras() {
        return extras;
    }

    public Class getResultClass() {
        return resultClass;
    }

    public void setResultClass(Class resultClass) {
        this.resultClass = resultClass;
    }

    /**
     * The listener serves both as progress listener and as task owner, so ResultListener must be
     * usable as both types; no loading message is passed.
     */
    public void send(ResultListener resultListener, int requestCode) {
        dispatch(resultListener, requestCode, resultListener, null, false);
    }

    public void send(ResultListener resultListener, int requestCode, String loadingMsg) {
        dispatch(resultListener, requestCode, resultListener, loadingMsg, false);
    }

    /**
     * The only send overload that lets the caller give a task owner separate from the listener.
     */
    public void send(ProgressListener resultListener, int requestCode, TaskOwner owner, String loadingMsg) {
        dispatch(resultListener, requestCode, owner, loadingMsg, false);
    }

    /**
     * This and the following variants only forward to send, so the quiet, tag, label, key and
     * upload names behave exactly like the matching send overload.
     */
    public void execute(ResultListener resultListener, int requestCode) {
        send(resultListener, requestCode);
    }

    public void executeQuiet(ResultListener resultListener, int requestCode) {
        send(resultListener, requestCode);
    }

    public void request(ResultListener resultListener, int requestCode) {
        send(resultListener, requestCode);
    }

    public void sendQuietly(ResultListener resultListener, int requestCode) {
        send(resultListener, requestCode);
    }

    public void execute(ResultListener resultListener, int requestCode, String loadingMsg) {
        send(resultListener, requestCode, loadingMsg);
    }

    public void executeWithTag(ResultListener resultListener, int requestCode, String loadingMsg) {
        send(resultListener, requestCode, loadingMsg);
    }

    public void post(ResultListener resultListener, int requestCode, String loadingMsg) {
        send(resultListener, requestCode, loadingMsg);
    }

    public void requestWithLabel(ResultListener resultListener, int requestCode, String loadingMsg) {
        send(resultListener, requestCode, loadingMsg);
    }

    public void sendWithKey(ResultListener resultListener, int requestCode, String loadingMsg) {
        send(resultListener, requestCode, loadingMsg);
    }

    public void sendWithLabel(ResultListener resultListener, int requestCode, String loadingMsg) {
        send(resultListener, requestCode, loadingMsg);
    }

    public void sendWithMessage(ResultListener resultListener, int requestCode, String loadingMsg) {
        send(resultListener, requestCode, loadingMsg);
    }

    public void sendWithName(ResultListener resultListener, int requestCode, String loadingMsg) {
        send(resultListener, requestCode, loadingMsg);
    }

    public void sendWithParam(ResultListener resultListener, int requestCode, String loadingMsg) {
        send(resultListener, requestCode, loadingMsg);
    }

    public void sendWithTag(ResultListener resultListener, int requestCode, String loadingMsg) {
        send(resultListener, requestCode, loadingMsg);
    }

    public void upload(ResultListener resultListener, int requestCode, String loadingMsg) {
        send(resultListener, requestCode, loadingMsg);
    }

    /**
     * With cancelled2 true, RequestTask.run skips the network call and only posts message 821,
     * which leads to onStart2.
     */
    public void dispatch(ProgressListener resultListener, int requestCode, TaskOwner owner, String loadingMsg, boolean cancelled2) {
        RequestTask task = RequestTask.createTask(resultClass);
        // createTask returns null for a null class, a failed instantiation or a class that is not
        // a RequestTask; the request is then dropped without calling the listener.
        if (task != null) {
            task.init(this, resultListener, requestCode, cancelled2);
            task.notifyCallback(owner, loadingMsg);
        }
    }


}

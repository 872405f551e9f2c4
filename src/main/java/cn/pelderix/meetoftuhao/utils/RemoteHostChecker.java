/*
 * Picks a reachable server host on a background thread and makes it the app's active prefix.
 * startCheck tries, in order, the current prefix, two dispatch hosts that reply with a domain
 * list, the backup host and finally a remote config URL, stopping at the first success.
 * Reachability is probed through a shell task, and each outcome is logged as an analytics event. A
 * host taken from the backup label or from a domain list is stored through saveHost. saveHost
 * rewrites the shared Constants prefix and instance, persists the host, updates analytics version
 * data and sends login and startup broadcasts.
 */
package cn.pelderix.meetoftuhao.utils;

import android.net.Uri;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.constants.Constants;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.utils.shell.CommandRunner;
import cn.pelderix.meetoftuhao.utils.shell.ShellTask;

import frame.analytics.EventHelper;
import frame.analytics.config.AppVersion;
import frame.util.HashUtil;
import frame.util.Logger;
import frame.util.PrefsStore;
import frame.http.HttpUtil;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// ============================================================
// 主机健康检查
// ============================================================

/**
 * 远程主机可用性检测器
 * <p>依次探测当前主机、调度服务器、备用主机与远程配置，选出可用的主机地址。
 */
public class RemoteHostChecker {

    private static final String logTag = RemoteHostChecker.class.getSimpleName();


    /**
     * Without network no thread is started and no host changes.
     */
    public static void startCheck() {
        if (NetworkUtils.isNetworkAvailable(MyApplication.getInstance2())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Order matters: a failed primary check has already saved backupHost as
                    // Constants.prefix, so later steps run with that value.
                    if (checkPrimaryHost()) {
                        return;
                    }
                    if (checkTertiaryHosts()) {
                        return;
                    }
                    if (checkSecondaryHost()) {
                        return;
                    }
                    fetchRemoteConfig();
                }
            }).start();
        }
    }

    private static boolean checkPrimaryHost() {
        Logger.debug(logTag, Strings.text(""));
        if (isValidUrl(Constants.prefix)) {
            EventHelper.logEventFRaw(Strings.text(""));
            return true;
        }

        // The backup host is saved before its own reachability is probed; checkSecondaryHost later
        // only probes it and switches nothing.
        EventHelper.logEventFRaw(Strings.text(""));
        saveHost(Constants.labels.backupHost);
        return false;
    }

    private static boolean checkSecondaryHost() {
        Logger.debug(logTag, Strings.text(""));
        if (isValidUrl(Constants.labels.backupHost)) {
            EventHelper.logEventFRaw(Strings.text(""));
            return true;
        }
        EventHelper.logEventFRaw(Strings.text(""));
        return false;
    }

    private static boolean checkTertiaryHosts() {
        Logger.debug(logTag, Strings.text(""));
        if (isValidUrl(Constants.labels.dispatchHost)) {
            EventHelper.logEventFRaw(Strings.text(""));
            // The request lists origin, backup and current prefix as candidates. The reply is
            // accepted only if applyConfigJson finds one of them.
            String response = postRequest(Constants.labels.dispatchHost + Strings.text(""), Constants.labels.originHost, Constants.labels.backupHost, Constants.prefix).getRaw();
            if (applyConfigJson(response)) {
                EventHelper.logEventFRaw(Strings.text(""));
                return true;
            }
            EventHelper.logEventFRaw(Strings.text(""));
        } else {
            EventHelper.logEventFRaw(Strings.text(""));
        }

        // The second dispatch host is tried when the first is unreachable or its reply matches no
        // candidate.
        if (isValidUrl(Constants.labels.dispatchBackupHost)) {
            EventHelper.logEventFRaw(Strings.text(""));
            String response = postRequest(Constants.labels.dispatchBackupHost + Strings.text(""), Constants.labels.originHost, Constants.labels.backupHost, Constants.prefix).getRaw();
            if (applyConfigJson(response)) {
                EventHelper.logEventFRaw(Strings.text(""));
                return true;
            }
            EventHelper.logEventFRaw(Strings.text(""));
        } else {
            EventHelper.logEventFRaw(Strings.text(""));
        }
        return false;
    }

    /**
     * A JSONException is only printed, and the partly filled payload is still sent.
     */
    private static ResponseWrapper postRequest(String url, String... endpoints) {
        JSONObject payload = new JSONObject();

        try {
            payload.put(Strings.text(""), Strings.text(""));
            payload.put(Strings.text(""), MyApplication.getChannel());
            payload.put(Strings.text(""), 1);
            JSONArray endpointsArray = new JSONArray();

            for (String el: endpoints) {
                endpointsArray.put(el);
            }

            payload.put(Strings.text(""), endpointsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest request = buildRequest(url, payload.toString());
        // The payload travels inside the header map built by buildRequest together with its hash.
        return new HttpUtil().postForm(request.getUrl(), request.getHeaders());
    }

    private static void fetchRemoteConfig() {
        Logger.debug(logTag, Strings.text(""));

        if (isValidUrl(Constants.labels.configUrl)) {
            EventHelper.logEventFRaw(Strings.text(""));
            String response = new HttpUtil(false).doGet(Constants.labels.configUrl, (Map) null).getRaw();
            if (applyConfigJson(response)) {
                EventHelper.logEventFRaw(Strings.text(""));
            } else {
                EventHelper.logEventFRaw(Strings.text(""));
            }
        } else {
            EventHelper.logEventFRaw(Strings.text(""));
        }
    }

    /**
     * Null or malformed JSON throws inside the try and yields false.
     */
    private static boolean applyConfigJson(String json) {
        try {
            Logger.debug(logTag, Strings.text("") + json);
            JSONObject config = new JSONObject(json);

            // The first domain entry whose identifier equals origin, backup or the current prefix
            // wins, and later entries are ignored. Example: if the prefix is backupHost and the
            // domains are [{id: other}, {id: backupHost, host: X}], X is saved.
            if (!config.isNull(Strings.text(""))) {
                JSONArray domains = config.getJSONArray(Strings.text(""));
                String primary = Constants.labels.originHost;
                String secondary = Constants.labels.backupHost;
                String tertiary = Constants.prefix;

                for (int i = 0; i < domains.length(); i++) {
                    JSONObject entry = domains.getJSONObject(i);
                    if (!entry.isNull(Strings.text("")) && !entry.isNull(Strings.text(""))) {
                        String identifier = entry.getString(Strings.text(""));
                        if (TextUtils.equals(primary, identifier)
                                || TextUtils.equals(secondary, identifier)
                                || TextUtils.equals(tertiary, identifier)) {
                            String resolvedHost = entry.getString(Strings.text(""));
                            Logger.info(logTag, Strings.text("") + resolvedHost);
                            saveHost(resolvedHost);
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.info(logTag, e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * An empty URL, or one whose parsed host is empty or null, counts as unreachable.
     */
    private static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return verifyHost(host);
    }

    /**
     * 通过 ShellTask 探测主机是否可达
     */
    private static boolean verifyHost(String host) {
        boolean valid = false;

        if (!TextUtils.isEmpty(host)) {
            // isSuccess is read right after execute, so the check relies on execute finishing the
            // probe before it returns.
            ShellTask task = new ShellTask(host, 1, 5, new StringBuffer());
            CommandRunner.execute(task);
            if (task.isSuccess()) {
                valid = true;
            }
        }

        return valid;
    }

    private static void saveHost(String host) {
        // Updates the static prefix, then rebuilds the shared Constants instance, persists the
        // host and broadcasts, so listeners see the new value.
        Constants.prefix = host;
        Constants.instance = new Constants();
        PrefsStore.put(Strings.text(""), host);
        applyAnalyticsConfig(host);
        MyApplication.getInstance2().sendLoginBroadcast();
        MyApplication.getInstance2().sendStartupBroadcast();
    }

    private static void applyAnalyticsConfig(String host) {
        if (!TextUtils.isEmpty(host)) {
            // Cuts out the segment between two markers, splits the rest and joins the first two
            // parts as versionName. The host must contain both markers and split into at least two
            // parts.
            int start = host.indexOf(Strings.text("")) + Strings.text("").length();
            int end = host.indexOf(Strings.text(""), start);
            String toReplace = host.substring(start, end);
            String newSubstring = host.replace(toReplace, Strings.text(""));
            String[] parts = newSubstring.split(Strings.text(""));
            AppVersion.versionName = parts[0] + Strings.text("") + parts[1];
            AppVersion.instance = new AppVersion();
            PrefsStore.put(Strings.text(""), AppVersion.versionName);
        }
    }

    public static String getStoredPrimary() {
        return PrefsStore.get(Strings.text(""));
    }

    public static String getStoredSecondary() {
        return PrefsStore.get(Strings.text(""));
    }

    private static HttpRequest buildRequest(String url, String payload) {
        HttpRequest request = new HttpRequest(url);
        HashMap<String, String> headers = new HashMap<>();
        headers.put(Strings.text(""), payload);
        headers.put(Strings.text(""), Strings.text(""));
        headers.put(Strings.text(""), Strings.text(""));

        // The signature is computed from the same payload string placed in the headers.
        headers.put(Strings.text(""), hashToken(payload));
        headers.put(Strings.text(""), Strings.text(""));
        headers.put(Strings.text(""), Constants.umengChannel);
        headers.put(Strings.text(""), Constants.versionCode);
        headers.put(Strings.text(""), Strings.text(""));

        request.setHeaders(headers);
        return request;
    }

    /**
     * Appends a fixed suffix to the body and applies HashUtil.hash twice, logging both the input
     * and the result.
     */
    private static String hashToken(String body) {
        Logger.info("", Strings.text("") + body);
        String raw = body + Strings.text("");
        String hashed = HashUtil.hash(HashUtil.hash(raw));
        Logger.info("", Strings.text("") + hashed);
        return hashed;
    }
}

/*
 * Keeps a persisted per-event tally and starts MyBackService once enough events or enough minutes
 * have accumulated. onEvent loads the stored LocalMicrospot, adds the event to either its main or
 * its pending counts depending on pendingMode, saves the record back, and then checks the
 * thresholds. resetAndFlush and flushPending reload the same record, move pending counts into the
 * main counts and save it again. The time threshold is measured from a start time kept through
 * PrefsStore.
 */
package frame.analytics;

import android.content.Intent;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.service.MyBackService;
import frame.util.JsonParser;
import frame.util.PrefsStore;
import frame.util.Logger;

public class EventReporter {

    private static final String logTag = Strings.text("");
    private static final String storageKey = Strings.text("");
    /**
     * Public and read on every onEvent; when true, events go to the pending map and do not raise
     * totalCount until a flush.
     */
    public static boolean pendingMode = false;

    /**
     * Synchronized on the class so two threads cannot both load, modify and save the record and
     * lose one of the updates.
     */
    public static synchronized void onEvent(String event) {
        Logger.log(logTag, Strings.text("") + event + Strings.text(""));
        LocalMicrospot microspot = loadMicrospot();
        // When nothing is stored yet and read returns null, counting starts over from an empty
        // record.
        if (microspot == null) {
            microspot = new LocalMicrospot();
        }

        if (!TextUtils.isEmpty(event)) {
            if (!pendingMode) {
                microspot.recordEvent(event);
            } else {
                microspot.recordPendingEvent(event);
            }
            saveMicrospot(microspot);
        }

        // Runs even when the event is empty, so such a call only re-checks the thresholds.
        checkThreshold(microspot);
    }

    private static void checkThreshold(LocalMicrospot microspot) {
        // 检查事件次数和时长阈值是否达到
        int totalCount = microspot.getTotalCount();
        Logger.log(logTag, Strings.text("") + totalCount);
        // Whole minutes since the start time, truncated by integer division; for example,
        // 1,850,000 ms elapsed gives 1850 s and then 30 minutes.
        int totalMinutes = (int) ((System.currentTimeMillis() - getFirstStartTime()) / 1000 / 60);
        Logger.log(logTag, Strings.text("") + totalMinutes);
        // Either limit is enough: 30 events with no time passed, or 30 minutes with a single
        // event. Nothing here resets the counts, so once a limit is reached every later event
        // starts the service again until resetAndFlush or recordStartTime lowers it.
        if (totalCount >= 30 || totalMinutes >= 30) {
            startBackService(MyApplication.currentUser, MyApplication.sessionFlag);
        }
    }

    public static void startBackService(User user, boolean sessionFlag) {
        Logger.log(logTag, Strings.text(""));
        Intent i = new Intent(MyApplication.getInstance2(), MyBackService.class);
        i.setAction(Strings.text(""));
        i.putExtra(Strings.text(""), user);
        i.putExtra(Strings.text(""), sessionFlag);
        // Uses the application context so no Activity is needed; startService delivers the Intent
        // to the service even if it is already running.
        MyApplication.getInstance2().startService(i);
    }

    public static LocalMicrospot loadMicrospot() {
        JsonParser<LocalMicrospot> parser = new JsonParser<LocalMicrospot>(LocalMicrospot.class);
        return parser.read(storageKey);
    }

    private static void saveMicrospot(LocalMicrospot microspot) {
        JsonParser.save(storageKey, microspot);
    }

    /**
     * Clears the main counts first and then folds the pending counts in, so 40 counted and 3
     * pending leaves totalCount at 3. loadMicrospot must return a stored record here, or reset
     * throws.
     */
    public static void resetAndFlush() {
        LocalMicrospot acumm = loadMicrospot();
        acumm.reset();
        if (acumm.hasPendingEvents()) {
            acumm.flushPendingEvents();
        }
        saveMicrospot(acumm);
    }

    public static void flushPending() {
        LocalMicrospot accum = loadMicrospot();
        // Writes only when something was pending, so nothing is saved otherwise.
        if (accum.hasPendingEvents()) {
            accum.flushPendingEvents();
            saveMicrospot(accum);
        }
    }

    /**
     * 把当前时间记录为起始时间
     */
    public static void recordStartTime() {
        // Overwrites any earlier value, which restarts the 30-minute window that checkThreshold
        // measures.
        PrefsStore.putLong(Strings.text(""), System.currentTimeMillis());
    }

    /**
     * 读出记录的起始时间，若尚未记录，就用当前时间并保存
     *
     * @return 起始时间（时间戳：毫秒）
     */
    private static long getFirstStartTime() {
        long t = PrefsStore.getLong(Strings.text(""));
        if (t == 0) {
            t = System.currentTimeMillis();
            PrefsStore.putLong(Strings.text(""), t);
        }
        return t;
    }
}

/*
 * A serializable tally of event names to counts, with a running total and a separate pending map
 * that holds events until they are merged. recordEvent updates the map and the total together,
 * while recordPendingEvent touches only the pending map. flushPendingEvents adds each pending
 * count to both the map and the total, then drops the pending map. toJson exposes only the main
 * counts.
 */
package frame.analytics;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录在本地所有事件的名称和计数，以及总的事件计数
 */
public class LocalMicrospot implements Serializable {

    /**
     * Fixed so that Java serialization keeps accepting stored instances after recompiling, as long
     * as the fields stay compatible.
     */
    private static final long serialVersionUID = -6772000142865286278L;

    /**
     * totalCount stays equal to the sum of these values, because every method that raises one
     * raises the other by the same amount, and reset clears both.
     */
    private Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();
    /**
     * 记录所有日志事件的总和
     */
    private AtomicInteger totalCount = new AtomicInteger();
    /**
     * 记录尚未合并进计数的日志事件
     */
    private Map<String, Integer> pendingCounts;

    /**
     * 记录事件
     */
    public void recordEvent(String event) {
        if (!TextUtils.isEmpty(event)) {
            // Checking and then putting are two separate map operations, so concurrent calls need
            // outside locking such as the synchronized EventReporter.onEvent.
            if (counts.containsKey(event)) {
                counts.put(event, counts.get(event) + 1);
            } else {
                counts.put(event, 1);
            }
            totalCount.incrementAndGet();
        }
    }

    public int getTotalCount() {
        return totalCount.get();
    }

    /**
     * 把事件投射成json对象
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * 记录暂存的事件，之后再合并进计数
     *
     * @param event 事件名称
     */
    public void recordPendingEvent(String event) {
        if (!TextUtils.isEmpty(event)) {
            // Created lazily, so a record with no pending events can hold null here;
            // hasPendingEvents allows for this.
            if (pendingCounts == null) {
                pendingCounts = new ConcurrentHashMap<String, Integer>();
            }
            if (pendingCounts.containsKey(event)) {
                pendingCounts.put(event, pendingCounts.get(event) + 1);
            } else {
                pendingCounts.put(event, 1);
            }
        }
    }

    public boolean hasPendingEvents() {
        return pendingCounts != null && !pendingCounts.isEmpty();
    }

    public void reset() {
        counts.clear();
        // Replaces the counter rather than zeroing it. pendingCounts is left untouched, so pending
        // events survive a reset.
        totalCount = new AtomicInteger();
    }

    public void flushPendingEvents() {
        // pendingCounts must be non-null, which is why callers check hasPendingEvents first. For
        // example, counts {a=2} with pending {a=3, b=1} become {a=5, b=1}, and totalCount rises by
        // 4.
        for (Map.Entry<String, Integer> entry : pendingCounts.entrySet()) {
            String event = entry.getKey();
            int count = entry.getValue();
            if (counts.containsKey(event)) {
                counts.put(event, counts.get(event) + count);
            } else {
                counts.put(event, count);
            }
            totalCount.addAndGet(count);
        }
        pendingCounts.clear();
        // Setting the map to null after clearing it returns the object to the same state as one
        // that never had pending events.
        pendingCounts = null;
    }
}

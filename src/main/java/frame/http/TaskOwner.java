/*
 * Key TaskManager groups and cancels tasks by, notified of added task threads.
 */
package frame.http;

import frame.base.LoopThread;

public interface TaskOwner {
	public void onTaskAdded(LoopThread taskThread, String tag);
}

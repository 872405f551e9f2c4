/*
 * Thread subclass whose run method can also be called directly, a bounded number of times, until
 * it is cancelled.
 */
package frame.base;

import frame.http.TaskOwner;

public class LoopThread extends Thread {

	public Boolean cancelled = false;
	private int runCount; // number of times run() has been called through runIfUnderLimit

	public void cancel() {
		cancelled = true;
	}

	/**
	 * Calls run() on the calling thread, not start(). With a limit of 3, the first three calls run
	 * and return true and the fourth returns false; after cancel() every call returns false.
	 */
	public boolean runIfUnderLimit(int timesLimit) {
		if (!cancelled && runCount < timesLimit) {
			runCount++;
			run();
			return true;
		}
		return false;
	}

	/**
	 * Registers this task with its owner, which for the frame base classes passes it on to
	 * TaskManager.
	 */
	public void notifyCallback(TaskOwner owner, String tag) {
		owner.onTaskAdded(this, tag);
	}
}

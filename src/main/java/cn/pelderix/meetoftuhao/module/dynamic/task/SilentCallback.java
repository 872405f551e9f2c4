/*
 * A ResultListener and Runnable whose callbacks all do nothing except onTaskAdded, which hands the
 * task to TaskManager.startTask with this listener. Subclasses override only what they need.
 */
package cn.pelderix.meetoftuhao.module.dynamic.task;

import frame.base.LoopThread;
import frame.http.ResultListener;
import frame.http.TaskManager;
import frame.http.model.ResponseWrapper;

public class SilentCallback implements ResultListener, Runnable {

	@Override
	public void onTaskAdded(LoopThread task, String tag) {
		TaskManager.startTask(this, task, tag);
	}

	@Override
	public void onProgress(int progress) {

	}

	@Override
	public void onSuccess2(ResponseWrapper rSet, int requestCode) {

	}

	@Override
	public void onError2(int requestCode) {

	}

	@Override
	public void onComplete(ResponseWrapper rSet, int requestCode) {

	}

	@Override
	public void onStart2(int requestCode) {

	}

	@Override
	public void run() {

	}

}

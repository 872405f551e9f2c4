/*
 * Keeps publishes that have not yet succeeded, newest first. enqueue also starts a PublishTask for
 * the state on the caller's thread, and PublishTask removes the state only on success.
 */
package cn.pelderix.meetoftuhao.module.dynamic.task;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishStateBean;

import java.util.ArrayList;
import java.util.List;

public class PublishQueue {
	
	public static final String defaultTag = Strings.decode("");
	public static List<PublishStateBean> pendingPublishes = new ArrayList<PublishStateBean>();
	
	public static void enqueue(PublishStateBean state) {
		pendingPublishes.add(0, state);
		new PublishTask(state).run();
	}

}

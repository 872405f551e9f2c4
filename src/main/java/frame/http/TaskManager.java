/*
 * Tracks background LoopThread tasks per owner in two static maps: every task in a per-owner list,
 * and tagged tasks in a per-owner tag map. startTask with a tag cancels any task already held
 * under that tag before starting and registering the new one, so a tag keeps only the latest task.
 * cancelAll cancels every listed task of an owner and drops its entries from both maps. Owners are
 * ConcurrentHashMap keys, so a null owner throws.
 */
package frame.http;

import frame.base.LoopThread;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class TaskManager {

	/**
	 * Kept so cancelAll can reach untagged tasks; tasks cancelled by tag remain listed here until
	 * cancelAll.
	 */
	private static Map<TaskOwner, Vector<LoopThread>> tasksByOwner = new ConcurrentHashMap<TaskOwner, Vector<LoopThread>>();
	private static Map<TaskOwner, Map<String, LoopThread>> namedTasks = new ConcurrentHashMap<TaskOwner, Map<String, LoopThread>>();

	// 加到map
	public static void addTask(TaskOwner owner, LoopThread task, String tag) {
		if (tasksByOwner.containsKey(owner)) {
			Vector<LoopThread> ttasks = tasksByOwner.get(owner);
			ttasks.add(task);
		} else {
			Vector<LoopThread> ttasks = new Vector<LoopThread>();
			ttasks.add(task);
			tasksByOwner.put(owner, ttasks);
		}
		if (tag != null) {
			Map<String, LoopThread> map = namedTasks.get(owner);
			if (map == null) {
				map = new ConcurrentHashMap<String, LoopThread>();
				map.put(tag, task);
				namedTasks.put(owner, map);
			} else {
				map.put(tag, task);
			}
		}
	}

	private static LoopThread removeNamedTask(TaskOwner owner, String tag) {
		Map<String, LoopThread> map = namedTasks.get(owner);
		return map != null && tag != null ? map.remove(tag) : null;
	}

	public static void cancelByTag(TaskOwner owner, String tag) {
		cancelTask(owner, null, tag);
	}

	// 结束
	public static void cancelTask(TaskOwner owner, LoopThread task, String tag) {
		if (task == null && tag == null)
			return;

		Map<String, LoopThread> ttasks = namedTasks.get(owner);

		if (tag != null)
			task = removeNamedTask(owner, tag);
		if (task != null) {
			task.cancel();
			if (ttasks != null && tag != null)
				ttasks.remove(tag);
		}
	}

	// 销毁所有
	public static void cancelAll(TaskOwner owner) {
		Map<String, LoopThread> ttasks = namedTasks.remove(owner);
		Vector<LoopThread> tasks = tasksByOwner.remove(owner);
		if (tasks == null)
			return;
		LoopThread task;
		for (Iterator<LoopThread> iterator = tasks.iterator(); iterator
				.hasNext();) {
			task = iterator.next();
			task.cancel();
		}
		tasks.clear();
	}

	// 启动
	public static void startTask(TaskOwner owner, LoopThread task, String tag) {
		if (task == null)
			return;

		if (tag == null) {
			startAndAdd(owner, task);
		} else {
			cancelByTag(owner, tag);
			task.start();
			addTask(owner, task, tag);
		}
	}

	private static void startAndAdd(TaskOwner owner, LoopThread task) {
		if (task == null)
			return;

		task.start();
		addTask(owner, task, null);
	}

}

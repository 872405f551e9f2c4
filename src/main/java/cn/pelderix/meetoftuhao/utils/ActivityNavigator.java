/*
 * Static helpers that start an activity directly or send the user through LoginActivity. Every
 * login route first stores the target class in the static MyApplication.launchClass, so the latest
 * call decides where login leads.
 */
package cn.pelderix.meetoftuhao.utils;

import android.content.Context;
import android.content.Intent;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.user.activity.LoginActivity;

/**
 * 页面跳转。未登录的用户先去登录页，登录后再进入 MyApplication.launchClass
 */
public class ActivityNavigator {

	public static void startActivity(Context context, Class<?> clz) {
		context.startActivity(new Intent(context, clz));
	}

	public static void startActivityWithExtra(Context context, Class<?> clz, String key, String value) {
		Intent intent = new Intent(context, clz);
		intent.putExtra(key, value);
		context.startActivity(intent);
	}

	// 调用方已判断用户未登录

	public static void startActivityIfLoggedIn(Context context, Class<?> clz) {
		context.startActivity(loginIntent(context, clz));
	}

	// 登录后回到调用的窗口

	public static void startActivityIfLoggedInWithExtra(Context context, Class<?> clz, String key, boolean value) {
		startLogin(context, clz, key, value);
	}

	public static void startActivityLoginWithFlag(Context context, Class<?> clz) {
		// Passes true to LoginActivity under a fixed key.
		startLogin(context, clz, Strings.text(""), true);
	}

	public static void startLogin(Context context, Class<?> clz, String key, boolean value) {
		Intent intent = loginIntent(context, clz);
		intent.putExtra(key, value);
		context.startActivity(intent);
	}

	// 清空原有窗口后登录（退出登录、重设密码后）

	public static void startActivityLoginNewTask(Context context, Class<?> clz) {
		Intent intent = loginIntent(context, clz);
		// NEW_TASK combined with CLEAR_TASK removes every activity of the task before login opens,
		// so Back cannot return to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	private static Intent loginIntent(Context context, Class<?> clz) {
		// Shared static state: each call overwrites the target left by earlier calls.
		MyApplication.launchClass = clz;
		return new Intent(context, LoginActivity.class);
	}
}

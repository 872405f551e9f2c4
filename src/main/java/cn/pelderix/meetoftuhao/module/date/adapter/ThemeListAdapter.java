/*
 * Adds no behavior to DateThemeAdapter2; it only forwards the context, theme list and handler to
 * its constructor.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.os.Handler;

import cn.pelderix.meetoftuhao.bean.DateTheme;

import java.util.List;

/**
 * 约会列表-主题页的列表适配器，与 DateThemeAdapter2 相同：点击主题发送 666
 */
public class ThemeListAdapter extends DateThemeAdapter2 {

	public ThemeListAdapter(Context context, List<DateTheme> list, Handler handler) {
		super(context, list, handler);
	}
}

/*
 * Clickable text span. When tapped with a topic, it stores the topic's id and name in PrefsStore
 * and opens DynamicTopicActivity. Without a topic, it opens DetailTestActivitiy only when the
 * dynamic's getGender() returns 5, after storing a long read from getAvatar(); any other value
 * does nothing. The span draws in the constructor's color without underline.
 */
package cn.pelderix.meetoftuhao.bean;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicTopicActivity;

import frame.util.PrefsStore;

public class DynamicTextSpan extends ClickableSpan{
	private boolean disabled;
	/**
	 * Static, so it is shared by every instance of this span; each handled click writes the
	 * current time here.
	 */
	public static long lastClickTime = 0L;
	private Dynamic dynamic;
	private Context context;
	private int color;
	private Topics topic;
		
	public DynamicTextSpan(Context context, Dynamic dynamic, int color, Topics topic) {

		this.dynamic = dynamic;
		this.context = context;
		this.color = color;
		this.topic = topic;
		this.disabled = false;
	}

	@Override
	public void onClick(View widget) {
		// A disabled span returns before lastClickTime is touched.
		if (disabled) return;

		lastClickTime = System.currentTimeMillis();

		Intent intent = new Intent();

		if (this.topic != null) {
			intent.setClass(context, DynamicTopicActivity.class);
			PrefsStore.put(Strings.text(""),this.topic.getId());
			PrefsStore.put(Strings.text(""),this.topic.getName());
			context.startActivity(intent);
			
		} else {
			// Reached only when topic is null, so dynamic must then be non-null.
			switch (dynamic.getGender()) {
			case 5:
				PrefsStore.put(Strings.text("dateId"), Long.valueOf(dynamic.getAvatar()).longValue());
				PrefsStore.put(Strings.text(""), Strings.text(""));
				intent.setClass(context, DetailTestActivitiy.class);
				context.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Replaces the default link color with the color given to the constructor.
		ds.setColor(this.color);
		ds.setUnderlineText(false); // 设置下划线
	}
}

/*
 * Wires the date-management top bar inside a supplied root view. It finds the reply and create tab
 * buttons and the back controls, and sends their clicks to onClick, which either opens a list
 * screen with a cleared task or finishes screens. Each constructed bar adds its Activity to a
 * static list shared by every instance, and finishActivity finishes all of them and empties the
 * list. checkedId remembers the current tab, so tapping that tab again does nothing.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.date.activity.CreateDateListActivity;
import cn.pelderix.meetoftuhao.module.date.activity.ReplyDateListActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import frame.base.BaseClickListener;
import frame.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 约会顶部-约会的tabbar
 */
public class DateManageTopBar extends BaseClickListener {

	public View rootView;
	// tabbar-RadioGroup
	public RadioGroup radioGroup;//RadioGroup
	/**
	 * -1 means no tab has been recorded yet, so the first tap on either tab always navigates.
	 */
	public int checkedId = -1;//RadioButton checkId
	/** 回复 */
	public RadioButton replyDateBtn;//回复
	/** 创建 */
	public RadioButton createDateBtn;//创建
	public TextView newsText;
	public LinearLayout backLayout;
	public ImageView backImg;
	
	
	/**
	 * The list is static, so it collects the Activity of every bar built since the last
	 * finishActivity call, across screens.
	 */
	static List<Activity> activityStack = new ArrayList<Activity>();

	public DateManageTopBar(Context context, View rootView) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		activityStack.add(((Activity) context));
		this.rootView = rootView;
		initViews();
	}

	void initViews() {
		// 初始化组件
		// tabbar-RadioGroup
		radioGroup = (RadioGroup) rootView.findViewById(R.id.top_datemanage_radioGroup);//RadioGroup
		/** 回复 */
		replyDateBtn = (RadioButton) rootView.findViewById(R.id.top_datemanage_replydate_btn);//回复
		/** 创建 */
		createDateBtn = (RadioButton) rootView.findViewById(R.id.top_datemanage_createdate_btn);//创建
		backImg = (ImageView) rootView.findViewById(R.id.top_datemanage_back_img);//返回图标
		newsText = (TextView) rootView.findViewById(R.id.top_datemanage_news_tx);
		backLayout = (LinearLayout) rootView.findViewById(R.id.top_datemanage_back_ll);//返回布局
		// 监听事件
		createDateBtn.setOnClickListener(this);
		replyDateBtn.setOnClickListener(this);
		backImg.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	/**
	 * 选中指定的按钮并记录其 id
	 */
	public void checkButton(RadioButton btn) {
		radioGroup.check(btn.getId());
		// Recording the id here makes a later tap on the same button a no-op in onClick.
		checkedId = btn.getId();

	}

	@Override
	public void onClick(View v) {
		// This guard wraps the whole if/else-if chain. checkedId only ever holds a tab id, so the
		// back controls always reach their branch, while the tab already recorded does nothing.
		if (checkedId != v.getId())
			if (v.getId() == R.id.top_datemanage_createdate_btn) {
				// RadioButton 的 checkId
				checkedId = v.getId();
				// 跳转到 创建约会列表
				startActivityClearTask(CreateDateListActivity.class);

			}else if (v.getId() == R.id.top_datemanage_replydate_btn) {
				checkedId = v.getId();
				// Resets the shared settings index to 0 before the reply list opens.
				MyApplication.settings.setIndex(0);
				startActivityClearTask(ReplyDateListActivity.class);

			} else if (v.getId() == R.id.top_datemanage_back_ll || v.getId() == R.id.top_datemanage_back_img) {
				// 返回按钮

			finishActivity();
		}
	}

	@Override
	public void finishActivity() {
		// Finishes the activities in the order their bars were created, logging each class name.
		for (int i = 0; i < activityStack.size(); i++) {
            activityStack.get(i).finish();
			Logger.log(Strings.text(""), activityStack.get(i).getClass().getName());
		}
		// Clearing drops the finished activities, so the next bar starts a fresh list.
		activityStack.clear();
	}

}

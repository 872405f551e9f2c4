/*
 * Shows a title and body text taken from the launching intent, with a back area that closes the
 * screen. onCreate binds the views and then fills them; filling needs the views bound first.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;

/**
 * 服务条款
 */
public class TermsServiceActivity extends BaseActivity implements View.OnClickListener
{
	private LinearLayout backLayout;//返回
	private TextView titleText;//标题
	private TextView contentText; //内容
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_service_main);
		// Must run before fillContent, which uses the fields set here; in the other order those
		// fields would still be null.
		checkDateChange();
		fillContent();
	}
	/**
	 * 绑定控件
	 */
	private void checkDateChange()
	{
		backLayout=(LinearLayout) findViewById(R.id.terms_service_back_ly);
		titleText=(TextView) findViewById(R.id.terms_service_title_tv);
		contentText=(TextView) findViewById(R.id.terms_service_content_tv);
	}
	private void fillContent()
	{
		backLayout.setOnClickListener(this);
		String title=getIntent().getStringExtra(Strings.text(""));
		String content=getIntent().getStringExtra(Strings.text(""));
		// Missing or empty extras leave the layout's own text in place.
		if(!TextUtils.isEmpty(title))
		{
			titleText.setText(title);
		}
		if(!TextUtils.isEmpty(content))
		{
			contentText.setText(content);
		}
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.terms_service_back_ly:
			finish();
			break;

		default:
			break;
		}
	}
}

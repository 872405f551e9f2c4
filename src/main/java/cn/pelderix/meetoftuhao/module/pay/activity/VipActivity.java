/*
 * VIP purchase page. onCreate reads the launch extras, binds the views and requests the VIP
 * packages with code 123. The response builds the package, privilege and phone-bill lists; when
 * phone bills exist, a 2-second timer scrolls that list one row at a time. Tapping a package posts
 * message 123 to payHandler, which turns the VipTag into a coupon-adjusted PayTag and starts
 * PayActivity1. refreshUserInfo switches between the VIP and non-VIP layouts on every resume, and
 * for users without a valid profile back shows an exit prompt. onSuccess2 also handles codes
 * 114–117 by opening a returned URL or showing a message.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.bean.Vip;
import cn.pelderix.meetoftuhao.bean.VipTag;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.pay.adapter.PhoneBillNameAdapter;
import cn.pelderix.meetoftuhao.module.pay.adapter.PrivilegesAdapter;
import cn.pelderix.meetoftuhao.module.pay.adapter.VipTagAdapter;
import cn.pelderix.meetoftuhao.module.pay.view.PayPromptDialog;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.EventReporter;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.analytics.EventHelper;
import frame.http.model.ResponseWrapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 * 功能: vip页，使用新的支付页
 *
 */
public class VipActivity extends BaseActivity
{
	private LinearLayout backLayout;//返回按钮
	private ListView packageListView;//可买Vip套餐列表
	private ListView privilegeListView;//特权列表
	private ListView phoneListView;//话费列表
	private SimpleDraweeView headImage;//头像
	private TextView nameText;//昵称
	private ImageView renewImage;//续费
	private TextView endTimeText;//vip到期时间
	private Vip vip;//vip对象
	private PhoneBillNameAdapter phoneAdapter;//话费适配器
	private LinearLayout phoneLayout;//显示发话费的view
	private LinearLayout phoneBillLayout;
	private RelativeLayout noVipDescLayout;//免费vip描述
	private RelativeLayout isVipLayout;//是vip了
	private LinearLayout noVipLayout;//不是vip
	/**
	 * Read from the intent; forwarded to PayActivity1 and gates two event reports.
	 */
	private boolean fromPurchase;
	/**
	 * Replaced by the intent extra when that is non-empty; bindViews uses it to choose between the
	 * free-VIP description and the phone-bill section.
	 */
	private String fromSource = Strings.text("");
	/**
	 * 显示vip的待选项的adapter
	 */
	private VipTagAdapter packageAdapter;
	/**
	 * 特权适配器
	 */
	private PrivilegesAdapter privilegeAdapter;
	
	/**
	 * Scroll position for the phone-bill list. The first tick raises it to 5, and it wraps to 0
	 * once it reaches the row count, so with 3 rows the sequence is 0, 1, 2, 0.
	 */
	int bannerIndex=4;
	/**
	 * Cancelled in onDestroy so no further scroll callbacks run.
	 */
	Timer bannerTimer;
	private Boolean vipTagFlag =false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EventReporter.reportDraft();
		// Runs before bindViews because bindViews reads fromSource, which this method sets; it
		// touches no views, so it may run before setContentView.
		checkDateChange();
		setContentView(R.layout.vip_main);
		bindViews();
		showWaitDialog("");
		ApiRequests.buildVipPackagesRequest(1).send(getSelf(), 123);//获得可买的vip套餐费用
		EventHelper.logVipPageOpened();
	}
	
	private void checkDateChange() {
		@SuppressWarnings("rawtypes")
		Object from = getIntent().getSerializableExtra(Strings.text(""));//来源
		Class clazz = from instanceof Class ? (Class) from : null;
		String fromVipcon = getIntent().getStringExtra(Strings.text(""));
		String fromSourceSetting = getIntent().getStringExtra(Strings.text(""));
		fromPurchase = getIntent().getBooleanExtra(Strings.text(""), false);
		if(!TextUtils.isEmpty(fromSourceSetting)){
			fromSource = fromSourceSetting;
		}
		if(!TextUtils.isEmpty(fromVipcon)){
			MyApplication.vipEntrance=fromVipcon;
		}
		if(null != clazz){
			MyApplication.homeClass=clazz;
		}
		if (fromPurchase) {
			EventReporter.reportFeedView();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Only updates what getIntent returns; the extras are read in checkDateChange from
		// onCreate, so nothing here re-reads them.
		setIntent(intent);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-evaluates the VIP state each time the page returns, for example after a payment
		// screen.
		refreshUserInfo();
	}
	/**
	 * 算剩余天数
	 */
	private long daysUntil(String time)
	{
		DateFormat df = new SimpleDateFormat(Strings.text("yyyy-MM-dd"));
		long currentMillis = 0;
		try
		{
			Date currentDate = new Date(System.currentTimeMillis());
			Date endDate = df.parse(time);
			currentMillis = (endDate.getTime() - currentDate.getTime())
					/ (24 * 60 * 60 * 1000);
		}
		catch (Exception e)
		{
			return 0;
		}
		return currentMillis;
	}
	@Override
	public void onSuccess2(ResponseWrapper responseWrapper, int requestCode)
	{
		// The dialog is dismissed for every request code before dispatch.
		dismissDialog();
		JSONObject jsonObject = responseWrapper.getJson();
		switch (requestCode)
		{
			
			// Codes 114 and 117 behave the same: open the URL found in the data object through an
			// intent with the given action; any exception shows a toast instead.
			case 114:
				if(jsonObject.optInt(Strings.text(""))==0)
				{
					try
					{
						// A missing data object makes optJSONObject return null; the next line
						// then throws, and the catch below shows the toast.
						JSONObject dataJson=jsonObject.optJSONObject(Strings.text(""));
						String couponUrl=dataJson.optString(Strings.text(""));
						Uri uri=Uri.parse(couponUrl);
						Intent dian = new Intent(Strings.text(""),uri);
						startActivity(dian);
						
					}
					catch (Exception e) {
						showToast2(Strings.text(""));
					}
					
				}
				else
				{
					showToast2(responseWrapper.getString3(Strings.text("")));
				}
				break;
			case 117:
				if(jsonObject.optInt(Strings.text(""))==0)
				{
					try
					{
						JSONObject dataJson=jsonObject.optJSONObject(Strings.text(""));
						String couponUrl=dataJson.optString(Strings.text(""));
						Uri uri=Uri.parse(couponUrl);
						Intent dian = new Intent(Strings.text(""),uri);
						startActivity(dian);
					}
					catch (Exception e) {
						showToast2(Strings.text(""));
					}
					
				}
				else
				{
					showToast2(responseWrapper.getString3(Strings.text("")));
				}
				break;
			case 116:
				if(jsonObject.optInt(Strings.text(""))==0)
				{
					showToast2(Strings.text(""));
				}
				else
				{
					showToast2(responseWrapper.getString3(Strings.text("")));
				}
				break;
			case 115:
				if(jsonObject.optInt(Strings.text(""))==0)
				{
					// A single-button prompt: cancel is hidden and the confirm button is
					// relabelled.
					PromptDialog promptDialog = new PromptDialog(this,
							R.style.Dialog);
					promptDialog.setPromptText(responseWrapper.getString3(Strings
							.text(""))+Strings.text(""));
					promptDialog.cancelButton.setVisibility(View.GONE);
					promptDialog.confirmButton.setText(Strings
							.text(""));
					promptDialog.show();
				}
				else
				{
					showToast2(responseWrapper.getString3(Strings.text("")));
				}
				break;
			case 123:
				if (jsonObject.optInt(Strings.text("")) == 0)
				{
					vip = JsonBeanParser.parseVip(jsonObject);
					// The adapter gets payHandler, so row taps come back as message 123 with the
					// row position.
					packageAdapter=new VipTagAdapter(getSelf(), vip.getVipTags(), payHandler);
					packageAdapter.setCoupon(vip.getCashCoupon());
					packageListView.setAdapter(packageAdapter);
					// Called after setAdapter because the height is measured from the adapter's
					// rows.
					setListViewHeightToContent(packageListView);
					
					privilegeAdapter=new PrivilegesAdapter(getSelf(), vip.getPrivileges(), payHandler);
					privilegeListView.setAdapter(privilegeAdapter);
					setListViewHeightToContent(privilegeListView);
					
					// The scrolling timer starts only when the phone-bill list is non-empty.
					if(null != vip.getPhoneBills() && vip.getPhoneBills().size() > 0)
					{
						phoneAdapter = new PhoneBillNameAdapter(getSelf(), vip.getPhoneBills(), payHandler);
						phoneListView.setAdapter(phoneAdapter);
						bannerTimer = new Timer();  
						bannerTimer.schedule(
										new TimerTask()
										{
											@Override
											public void run()
											{
												// TimerTask runs on a background thread, so the
												// scroll is posted to the UI thread.
												runOnUiThread(new Runnable()
												{
													public void run()
													{
														bannerIndex=bannerIndex+1;
														if(bannerIndex >= phoneListView.getCount())
														{
															bannerIndex=0;
														}
														phoneListView.smoothScrollToPosition(bannerIndex);
													}
												});
											}
										}, 0, 2000);
					}
				}
				else
				{
					showToast2(responseWrapper.getString3(Strings.text("")));
				}
				break;
			default:
				break;
		}
	}
	
	
	
	/**
	 * 点击支付键的监听
	 */
	Handler payHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 123:// 点击vip商品项
				// msg.obj is the row position; a null position is ignored.
				Integer postion = (Integer) msg.obj;
				if (null != postion)
				{
					VipTag vipTag = vip.getVipTags().get(postion);
					PayTag payTag = new PayTag();
					payTag.setPayId(vipTag.getVipTagId());
					payTag.setPayType(vipTag.getTagType());
					if(packageAdapter.getCoupon()!=null){
						// The coupon amount is subtracted and the result floored at 0. The ternary
						// promotes 0 to double, so a discount of 30 with coupon 10 gives "20.0"
						// and with coupon 40 gives "0.0".
						double discount = vipTag.getDiscount() - packageAdapter.getCoupon().getAmount();
						payTag.setSubject("" + (discount > 0?discount:0));
					}else{
						payTag.setSubject(vipTag.getDiscount() + "");
					}
					payTag.setOrderNo(vipTag.getTagName());
					payTag.setDescription(Strings.text(""));
					payTag.setRemark(vipTag.getStartDate());
					// State 0 maps to false, any other state to true; the flag goes to
					// PayActivity1 through setSuccess.
					if(vipTag.getState() == 0){
						vipTagFlag =false;
					}else{
						vipTagFlag =true;
					}
					payTag.setSuccess(vipTagFlag);
					EventReporter.reportPay();
					Intent intent3 = new Intent();
					intent3.setClass(VipActivity.this, PayActivity1.class);
					Bundle bundle3 = new Bundle();
					bundle3.putBoolean(Strings.text(""), fromPurchase);
					// The coupon goes along with the tag and may be null.
					bundle3.putSerializable(Strings.text(""), packageAdapter.getCoupon());
					bundle3.putSerializable(Strings.text(""),
							payTag);
					intent3.putExtras(bundle3);
					startActivity(intent3);
					if (fromPurchase) {
						EventReporter.reportTextEvent(payTag.getSubject());
					}
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 用在点击button时的监听
	 */
	 View.OnClickListener clickListener=new View.OnClickListener()
	 {
		 @Override
		public void onClick(View v)
		{
			 switch (v.getId())
			{
				case R.id.vip_back_ly:
					// Mirrors handleKeyDown: without a valid profile the exit prompt is shown
					// instead of closing.
					if(!MyApplication.hasValidProfile())
					{
						showExitDialog();
					}
					else
					{
						finish();
					}
					break;
				case R.id.vip_renew_img:
					startActivity2(VipRenewActivity.class);
					break;
				default:
					break;
			}
		}
		
	};
	
	
	  /**
	   * Sets the list's height to the sum of its rows plus the dividers between them, each row
	   * measured with unspecified size. For example, 3 rows of 100 px with a 2 px divider give 300
	   * + 2×2 = 304.
	   */
	  public static void setListViewHeightToContent(ListView listView) {
			ListAdapter listAdapter = listView.getAdapter();   
			if (listAdapter == null) {
				return;
			}
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
	     }
	  
	 
	
	/**
	 * Must follow setContentView; it ends by calling refreshUserInfo, which needs these views
	 * bound.
	 */
	private void bindViews()
	{
		phoneBillLayout=(LinearLayout) findViewById(R.id.vip_phone_bill_ll);
		phoneLayout=(LinearLayout) findViewById(R.id.vip_phone_ll);
		noVipDescLayout=(RelativeLayout) findViewById(R.id.vip_novip_free_desc_rl);
		
		isVipLayout=(RelativeLayout) findViewById(R.id.vip_isvip_rl);
		noVipLayout=(LinearLayout) findViewById(R.id.vip_novip_ll);
		
		phoneListView = (ListView) findViewById(R.id.vip_phone_lv);
		packageListView = (ListView) findViewById(R.id.vip_package_lv);
		privilegeListView=(ListView) findViewById(R.id.vip_privileges_lv);
		
		headImage=(SimpleDraweeView) findViewById(R.id.vip_head_img);
		nameText=(TextView) findViewById(R.id.vip_name_tx);
		renewImage=(ImageView) findViewById(R.id.vip_renew_img);
		renewImage.setOnClickListener(clickListener);
		endTimeText=(TextView) findViewById(R.id.vip_endtime_tx);
		
		backLayout=(LinearLayout) findViewById(R.id.vip_back_ly);
		backLayout.setOnClickListener(clickListener);
		refreshUserInfo();
	
		// A matching fromSource shows the free-VIP description and hides the phone-bill section;
		// any other value does the reverse.
		if(TextUtils.equals(fromSource, Strings.text(""))){
			//不显示vip得首冲
			noVipDescLayout.setVisibility(View.VISIBLE);
			phoneBillLayout.setVisibility(View.GONE);
		}else{
			//显示vip得首冲
			noVipDescLayout.setVisibility(View.GONE);
			phoneBillLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 刷新用户信息
	 */
	private void refreshUserInfo()
	{
		if(!MyApplication.hasValidProfile())
		{
			phoneLayout.setVisibility(View.VISIBLE);
			isVipLayout.setVisibility(View.GONE);
			noVipLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			isVipLayout.setVisibility(View.VISIBLE);
			noVipLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
			nameText.setText(MyApplication.currentUser.getNickname());
			headImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(MyApplication.currentUser.getHeadUrl())));
			endTimeText.setText(Strings.text("")+daysUntil(MyApplication.currentUser.getVipEndDate())+Strings.text(""));
		}
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the banner timer so its tasks no longer post scrolls after the page is gone.
		if (bannerTimer != null)
		{
			bannerTimer.cancel();
			bannerTimer = null;
		}
		
	}
	
	
	
	/**
	 * Exit closes the page; stay does nothing, so the page remains open.
	 */
	private void showExitDialog()
	{
		PayPromptDialog dialog = new PayPromptDialog(this, 1);
		dialog.setListener(new PayPromptDialog.PromptListener()
		{
			@Override
			public void onExitClick()
			{
				finish();
			}
			@Override
			public void onStayClick()
			{
			}
		});
		dialog.show();
	}
	
	
	
	
	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		if(!MyApplication.hasValidProfile())
		{
			showExitDialog();
			return true;
		}else{
			return super.handleKeyDown(keyCode, event);
		}
		
	};
}

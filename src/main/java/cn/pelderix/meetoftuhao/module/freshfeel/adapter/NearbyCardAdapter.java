/*
 * Binds nearby users into cards and leaves every action to the owner's Handler. A tap on the card,
 * the send-message button or the dial button posts message 35, 33 or 41, each with the position in
 * arg1 and the User in obj. Each bind fills the card from the user and picks a signature line that
 * is cached per user in PreferenceUtils, so it stays the same across binds. It then shows either
 * the dial button or the send-message button, depending on call readiness.
 */
package cn.pelderix.meetoftuhao.module.freshfeel.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.agoracall.control.CallManager;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PreferenceUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;

import java.text.DecimalFormat;

/**
 * Adapter for the nearby user cards
 * 
 * @ClassName: NearbyCardAdapter 
 *
 */
public class NearbyCardAdapter extends BasePageAdapter<User> {

	private LayoutInflater inflater;
	/**
	 * Receives every click as a message; the owner that passes it in decides what 33, 35 and 41
	 * do.
	 */
	private Handler handler;
	public NearbyCardAdapter(Context paramContext,
			PageList<User> paramPageList, String paramString,Handler handler) {
		super(paramContext, paramPageList, paramString);
		inflater = LayoutInflater.from(paramContext);
		context = paramContext;
		this.handler = handler;
	}

	@Override
	public String getItemKey(User paramUser) {
		return "" + paramUser.getVipId();
	}

	@Override
	public String getCacheName() {
		return getPageList().cursor;
	}

	@Override
	public String getCacheTag() {
		return Strings.decode("0");
	}

	 /**
	  * Non-static inner holder kept in the card's tag; its views are found once per inflated card.
	  */
	 class ViewHolder {
		 private SimpleDraweeView avatarImage;
		 private TextView nicknameText;
		 private ImageView vipIcon;
		 private TextView infoText;
		 private Button sendMessageButton;
		 private Button dialButton;
		private TextView jobTagText;
		private TextView heightTagText;
		private TextView signatureText;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(null == convertView){
			convertView = inflater.inflate(R.layout.yh_nearby_listview_item,null);
			holder = new ViewHolder();
			holder.avatarImage = (SimpleDraweeView) convertView.findViewById(R.id.nearby_list_img);
			holder.nicknameText = (TextView) convertView.findViewById(R.id.nearby_list_nickname_tx);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.nearby_list_iv_vip);
			holder.infoText = (TextView) convertView.findViewById(R.id.nearby_list_city_age_education_tx);
			holder.jobTagText = (TextView) convertView.findViewById(R.id.nearby_list_job_tag_tv);
			holder.heightTagText = (TextView) convertView.findViewById(R.id.nearby_list_height_tag_tv);
			holder.sendMessageButton = (Button) convertView.findViewById(R.id.nearby_list_send_massage);
			holder.dialButton = (Button) convertView.findViewById(R.id.nearby_list_dialing);
			holder.signatureText = (TextView) convertView.findViewById(R.id.nearby_list_signature_tx);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final User user = this.getItemAt(position);
		holder.avatarImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(user.getHeadImage())));
		Integer age = user.getAge();
		// The VIP icon follows getAge() and is shown only when it is positive.
		if ((age == null) || (age.intValue() <= 0)){
			holder.vipIcon.setVisibility(View.GONE);
		}else {
			holder.vipIcon.setVisibility(View.VISIBLE);
		}
		holder.nicknameText.setText(user.getNickname());
		// educationIndex indexes User.labels directly and must be within its bounds; remark,
		// marriage and the label are joined with decoded separators.
		holder.infoText.setText(user.getRemark()+Strings.decode("")+user.getMarriage()+Strings.decode("")+User.labels[user.getEducationIndex()]);
		holder.jobTagText.setText(user.getTag());
		// getMoney() is formatted with a decoded pattern and given a decoded suffix for the height
		// tag.
		holder.heightTagText.setText(new DecimalFormat(Strings.decode("")).format((user.getMoney()))+Strings.decode(""));
		String signatureStr;
		// The first bind for a vipId picks the line at index (int)(Math.random() * 100), which is
		// 0 to 99, so R.array.signature needs at least 100 entries. The line is stored under the
		// decoded prefix plus vipId and read back on later binds, so a user's card keeps the same
		// signature.
		if (PreferenceUtils.hasKey(Strings.decode("") + user.getVipId())) {
			signatureStr = PreferenceUtils.getString2(Strings.decode("") + user.getVipId());
		}else{
			signatureStr = context.getResources().getStringArray(R.array.signature)[(int)(Math.random() * 100)];
			PreferenceUtils.putString(Strings.decode("") + user.getVipId(), signatureStr);
		}
		holder.signatureText.setText(signatureStr);
		// The dial button replaces the send-message button only when the call plugin is ready and
		// the profile is valid; exactly one of the two is visible.
		if (CallManager.isPluginReady() && MyApplication.hasValidProfile()) {
			holder.dialButton.setVisibility(View.VISIBLE);
			holder.sendMessageButton.setVisibility(View.GONE);
		}else {
			holder.dialButton.setVisibility(View.GONE);
			holder.sendMessageButton.setVisibility(View.VISIBLE);
		}
		
		// Listeners are set again on each bind, so they capture the current position and user
		// rather than those of the card's previous use.
		holder.sendMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(33, position, 0, user).sendToTarget();
			}
		});
		
		holder.dialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(41, position, 0, user).sendToTarget();
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(35, position, 0, user).sendToTarget();
			}
		});
		return convertView;
	}
}

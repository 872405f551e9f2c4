/*
 * Binds nearby users from a PageList into list rows, reusing each row's views through a ViewHolder
 * kept in the row's tag. Each bind fills the avatar, name, labels, signature, distance and an
 * income text from the user at that position. It also installs a click listener that stores the
 * user's vipId in PrefsStore and opens a home screen: HomeActivity through the login check when
 * nobody is logged in, MeHomeActivity for the current user, or OthersHomeActivity for anyone else.
 * Items are keyed by vipId and cached under the page list's cursor.
 */
package cn.pelderix.meetoftuhao.module.freshfeel.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.util.PrefsStore;

import java.text.DecimalFormat;

/**
 * 附近ListiView
 * @ClassName: NearbyAdapter 
 *
 */
public class NearbyAdapter extends BasePageAdapter<User> {
	private LayoutInflater inflater;
	
	public NearbyAdapter(Context paramContext, PageList<User> paramPageList) {
		super(paramContext, paramPageList);
		inflater = LayoutInflater.from(paramContext);
		context = paramContext;
	}

	@Override
	public String getCacheName() {
		return getPageList().cursor;
	}

	@Override
	public String getCacheTag() {
		return Strings.decode("0");
	}

	@Override
	public String getItemKey(User paramUser) {
		return "" + paramUser.getVipId();
	}

	@Override
	public View getView(final int paramInt, View paramView, ViewGroup paramViewGroup) {
		ViewHolder viewHolder;
        // Only a fresh row is inflated and searched; recycled rows reuse the holder in their tag,
        // so every view below is set again on each bind to replace the previous user's values.
        if (paramView == null) {
            paramView = inflater.inflate(R.layout.yh_nearby_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.itemLayout = (LinearLayout)paramView.findViewById(R.id.nearby_list_item_ll);
            viewHolder.avatarImage = (SimpleDraweeView)paramView.findViewById(R.id.nearby_listitem_userhead_img);
            viewHolder.nameText = (TextView)paramView.findViewById(R.id.nearby_listitem_name_text);
            viewHolder.vipIcon = (ImageView)paramView.findViewById(R.id.nearby_listitem_vip_img);
            viewHolder.womanAgeLayout = (RelativeLayout)paramView.findViewById(R.id.nearby_listitem_womanage_rl);
            viewHolder.womanAgeText = (TextView)paramView.findViewById(R.id.nearby_listitem_womanage_text);
            viewHolder.manageLayout = (RelativeLayout)paramView.findViewById(R.id.nearby_listitem_manage_rl);
            viewHolder.manageText = (TextView)paramView.findViewById(R.id.nearby_listitem_manage_text);
            viewHolder.pointText = (TextView)paramView.findViewById(R.id.nearby_listitem_piont_text);
            viewHolder.signatureText = (TextView)paramView.findViewById(R.id.nearby_listitem_signature_text);
            viewHolder.distanceText = (TextView)paramView.findViewById(R.id.nearby_listitem_distance_text);
            viewHolder.timeText = (TextView)paramView.findViewById(R.id.nearby_listitem_time_text);
            paramView.setTag(viewHolder);
        }else{
        	viewHolder = (ViewHolder) paramView.getTag();
        }
        
        // A new listener is set on every bind, so a recycled row opens the user now at paramInt;
        // getItemAt is read when the click happens, not at bind time.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent();
               // Written before the login branch, so the vipId string is stored even when no user
               // is logged in.
               PrefsStore.putString(Strings.decode(""), getItemAt(paramInt).getVipId() + "");
              if(MyApplication.currentUser == null){
                ActivityNavigator.startActivityIfLoggedIn(context, HomeActivity.class);
              }else if(getItemAt(paramInt).getVipId().longValue() == MyApplication.currentUser.getVipId().longValue()){
                intent.setClass(context, MeHomeActivity.class);
                context.startActivity(intent);
                return;
              }else{
                // Other users also get their vipId stored as a long, and the intent carries a
                // boolean extra set to true.
                PrefsStore.putLong(Strings.decode(""), getItemAt(paramInt).getVipId());
                intent.setClass(context, OthersHomeActivity.class);
                intent.putExtra(Strings.decode(""), true);
                context.startActivity(intent);
              }
            }
          });
        
      viewHolder.avatarImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(getItemAt(paramInt).getHeadImage())));
      viewHolder.nameText.setText(getItemAt(paramInt).getNickname());
      
      // The VIP label is tied to getAge(): hidden when it is null or not positive, and shown with
      // vip_label_vip otherwise.
      if ((getItemAt(paramInt).getAge() == null) || (getItemAt(paramInt).getAge().intValue() <= 0)) {
        viewHolder.vipIcon.setVisibility(View.GONE);
      } else {
        viewHolder.vipIcon.setVisibility(View.VISIBLE);
        viewHolder.vipIcon.setBackgroundResource(R.drawable.vip_label_vip);
      }
      
      // Sex 0 shows the womanAge layout and any other value the manage layout. Both show
      // getMarriage(), or a blank when it is null, so a recycled row never keeps the old text.
      // getSex() is unboxed, so it must not be null.
      if (getItemAt(paramInt).getSex().intValue() == 0){
        viewHolder.manageLayout.setVisibility(View.GONE);
        viewHolder.womanAgeLayout.setVisibility(View.VISIBLE);
        if (getItemAt(paramInt).getMarriage() != null){
          viewHolder.womanAgeText.setText("" + getItemAt(paramInt).getMarriage());
        }else {
            viewHolder.womanAgeText.setText("");
        }
      }else{
        viewHolder.womanAgeLayout.setVisibility(View.GONE);
        viewHolder.manageLayout.setVisibility(View.VISIBLE);
        
        if (getItemAt(paramInt).getMarriage() !=null){
          viewHolder.manageText.setText("" + getItemAt(paramInt).getMarriage());
        }else {
            viewHolder.manageText.setText("");
        }
      }
      
      // A nonzero temperament indexes MyApplication.optionKeys directly, so it must be within that
      // array's bounds; null or 0 hides the label.
      if ((getItemAt(paramInt).getTemperament() == null)|| (getItemAt(paramInt).getTemperament().intValue() == 0)){
        viewHolder.pointText.setVisibility(View.GONE);
      } else {
        viewHolder.pointText.setVisibility(View.VISIBLE);
        viewHolder.pointText.setText(MyApplication.optionKeys[getItemAt(paramInt).getTemperament().intValue()]);
      }
      
      // The signature row shows getPhoto() as it stands.
      viewHolder.signatureText.setText(getItemAt(paramInt).getPhoto());
      DecimalFormat format = new DecimalFormat(Strings.decode(""));
      // Distance is divided by 1000 before formatting, e.g. 2500 becomes 2.5, and then a decoded
      // suffix is added; getDistance() must not be null.
      viewHolder.distanceText.setText(format.format(getItemAt(paramInt).getDistance().doubleValue() / 1000.0D) + Strings.decode(""));
      
      // Income 1, income 2 and any other value each pick their own decoded text.
      if(getItemAt(paramInt).getIncome().equals(1)){
    	  viewHolder.timeText.setText(Strings.decode(""));
      }else if(getItemAt(paramInt).getIncome().equals(2)){
    	  viewHolder.timeText.setText(Strings.decode(""));
      }else{
    	  viewHolder.timeText.setText(Strings.decode(""));
      }
		
		return paramView;
	}
	
	/**
	 * Holds one row's views, found once when the row is inflated.
	 */
	public static class ViewHolder {
	    public LinearLayout itemLayout;
	    public SimpleDraweeView avatarImage;
	    public TextView nameText;
	    public ImageView vipIcon;
	    public RelativeLayout womanAgeLayout;
	    public TextView womanAgeText;
	    public RelativeLayout manageLayout;
	    public TextView manageText;
	    public TextView pointText;
	    public TextView signatureText;
	    public TextView distanceText;
	    public TextView timeText;
	}

}

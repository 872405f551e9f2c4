/*
 * Binds paged HotPlace items into list rows that show the posting user's avatar, name, sex badge
 * and text lines, plus a strip of up to three avatars taken from the place's user list. The class
 * extends BasePageAdapter, supplying a per-item key and a cache name and tag, and reads each row's
 * data through getItemAt. getView reuses row views through a tagged holder and rebinds every field
 * and listener on each call. Taps go to the supplied Handler as what 11 for the whole row, 13 for
 * the avatar strip and 14 for the want-go toggle.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.HotPlace;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.util.Logger;

public class HotPlaceAdapter extends BasePageAdapter<HotPlace>{
    private PageList<HotPlace> places;
    private Context context4;

	private DensityScale screen;
	private int imageWidth;

    private Handler handler;

    /**
     * The page list and the extra string go to the BasePageAdapter constructor; handler must be
     * non-null because every click listener posts to it.
     */
    public HotPlaceAdapter(Context context, PageList<HotPlace> places, Handler handler,String datas){
        super(context,places,datas);
        this.context4 = context;
        this.places = places;
        this.handler = handler;
        screen = MyApplication.deviceInfo;
		imageWidth = (screen.width - screen.toPixels(24)) * 312 / 672;
    }

    @Override
    public String getItemKey(HotPlace item) {
        // Concatenating with an empty string turns the place id into its decimal text, so id 42
        // gives the key "42".
        return item.getPlaceId() + "";
    }
    @Override
    public String getCacheName() {
        // The cursor goes through Integer.parseInt, so it must hold a decimal integer: "007"
        // yields "7", while null or non-numeric text throws NumberFormatException.
        return Integer.parseInt(getPageList().cursor) + "";
    }

    @Override
    public String getCacheTag() {
        return Strings.text("0");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HotPlaceViewHolder holder;
        // A row is inflated only when nothing is recycled; the holder stored in the tag saves the
        // findViewById lookups on later binds.
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.yh_date_single_theme_item,null);
            holder = new HotPlaceViewHolder();

            //头部
            holder.headImg = (SimpleDraweeView)convertView.findViewById(R.id.yh_single_theme_item_head_img);
            holder.nameTx = (TextView) convertView.findViewById(R.id.yh_single_theme_item_name_tx);
            holder.sexLayout = (RelativeLayout)convertView.findViewById(R.id.yh_single_theme_item_sex_rl);
            holder.sexImg = (ImageView)convertView.findViewById(R.id.yh_single_theme_item_sex_img);
            holder.ageTx = (TextView) convertView.findViewById(R.id.yh_single_theme_item_age_tx);
            holder.cityTx = (TextView) convertView.findViewById(R.id.yh_single_theme_item_city_tx);
            //中间-题目和图片
			holder.titleImgLayout = (RelativeLayout)convertView.findViewById(R.id.yh_single_theme_item_title_img_rl);
            holder.titleImg = (SimpleDraweeView)convertView.findViewById(R.id.yh_single_theme_item_title_img);
            holder.titleTx = (TextView)convertView.findViewById(R.id.yh_single_theme_item_title_tx);
            holder.titleDescTx = (TextView)convertView.findViewById(R.id.yh_single_theme_item_title_desc_tx);
            //底部-按钮
            holder.bottomLayout = (RelativeLayout)convertView.findViewById(R.id.yh_single_theme_item_bottom_rl);
            holder.togoLayout = (LinearLayout)convertView.findViewById(R.id.yh_single_theme_item_togo_main_ly);
            holder.togoFirstImg = (SimpleDraweeView)convertView.findViewById(R.id.yh_single_theme_item_togo_first_img);
            holder.togoSecondImg = (SimpleDraweeView)convertView.findViewById(R.id.yh_single_theme_item_togo_second_img);
            holder.togoThreeImg = (SimpleDraweeView)convertView.findViewById(R.id.yh_single_theme_item_togo_three_img);
            holder.togoNumTx = (TextView)convertView.findViewById(R.id.yh_single_theme_item_togo_num_tx);
			holder.togoLy = (LinearLayout) convertView.findViewById(R.id.yh_single_theme_item_togo_ly);
			holder.togoImg = (ImageView)convertView.findViewById(R.id.yh_single_theme_item_togo_img);

            convertView.setTag(holder);
        }else {
            holder = (HotPlaceViewHolder) convertView.getTag();
        }

        // Every field below is rewritten on each call because a recycled row still carries the
        // previous item's images, text and listeners; getUser() must be non-null.
        final HotPlace place = getItemAt(position);
		User user = place.getUser();
        // The avatar URI is built from the user's hometown field and the title image from the
        // place's name field, each passed through CommonUtils.sanitizePrefix.
        holder.headImg.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(user.getHometown())));
		holder.titleImg.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(place.getName())));
		holder.nameTx.setText(user.getNickname());
		// Sex 0 selects the woman badge; every other value falls through to the man badge.
		if (user.getSex() == 0){
			holder.sexLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_woman_b);
			holder.sexImg.setImageResource(R.drawable.icon_sex_woman);
		}else{
			holder.sexLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_man_b);
			holder.sexImg.setImageResource(R.drawable.icon_sex_man);
		}
		// Concatenating with "" makes a String, so setText never reads the number as a string
		// resource id.
		holder.ageTx.setText("" + user.getMarriage());
        holder.cityTx.setText(place.getRemark());
        holder.titleTx.setText(place.getCity());
        holder.titleDescTx.setText(place.getTitle());

        // getUsers() must be non-null. With 1 or 2 users that many avatars show; with 3 or more
        // only the first three appear, so 5 users show indices 0, 1 and 2. With none the whole
        // strip is hidden.
        int size = place.getUsers().size();
        if (size > 0){
            holder.togoLayout.setVisibility(View.VISIBLE);
            // Each branch sets visibility on every slot, so a recycled row that showed more
            // avatars hides the extra ones.
            if (3 > size){
                if (1 == size){
                    holder.togoFirstImg.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(place.getUsers().get(0).getHometown())));
                    holder.togoFirstImg.setVisibility(View.VISIBLE);
                    holder.togoSecondImg.setVisibility(View.GONE);
                    holder.togoThreeImg.setVisibility(View.GONE);
                }else if (2 == size){
                    holder.togoFirstImg.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(place.getUsers().get(0).getHometown())));
                    holder.togoSecondImg.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(place.getUsers().get(1).getHometown())));
                    holder.togoFirstImg.setVisibility(View.VISIBLE);
                    holder.togoSecondImg.setVisibility(View.VISIBLE);
                    holder.togoThreeImg.setVisibility(View.GONE);
                }
            }else {
                holder.togoFirstImg.setVisibility(View.VISIBLE);
                holder.togoSecondImg.setVisibility(View.VISIBLE);
                holder.togoThreeImg.setVisibility(View.VISIBLE);
                holder.togoFirstImg.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(place.getUsers().get(0).getHometown())));
                holder.togoSecondImg.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(place.getUsers().get(1).getHometown())));
                holder.togoThreeImg.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(place.getUsers().get(2).getHometown())));
            }

            SpannableString string = new SpannableString(Strings.text("") + place.getRank() + Strings.text(""));
            holder.togoNumTx.setText(string);
            // Registered only while the strip is visible; posts what 13 with the HotPlace as obj.
            holder.togoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.obtainMessage(13,place).sendToTarget();
                }
            });
        }else {
            holder.togoLayout.setVisibility(View.GONE);
        }
        // The want-go icon follows isOnline(): selected when true, unselected otherwise.
        if (place.isOnline())
            holder.togoImg.setImageResource(R.drawable.icon_want_go_selct);
        else
            holder.togoImg.setImageResource(R.drawable.icon_want_go_unselct);

        // Posts what 14 with the row position in arg1 and the HotPlace in obj, so the receiver
        // knows which row was tapped.
        holder.togoLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                Logger.log(Strings.text(""),Strings.text(""));
				handler.obtainMessage(14, position, 0, place).sendToTarget();
			}
		});
		// A tap elsewhere on the row posts what 11 with the position in arg1 and the place id as a
		// String in obj, unlike 13 and 14, which carry the HotPlace itself.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Logger.log(Strings.text(""), place.getPlaceId() + "");
				handler.obtainMessage(11, position, 0, place.getPlaceId() + "").sendToTarget();
			}
		});
        return convertView;
    }

    /**
     * Caches one row's child views; one instance is made per inflated row and kept in its tag.
     */
    class HotPlaceViewHolder {
        //顶部
        SimpleDraweeView headImg;
        TextView nameTx;
        RelativeLayout sexLayout;
        ImageView sexImg;
        TextView ageTx;
        TextView cityTx;
        //中间
        RelativeLayout titleImgLayout;
        SimpleDraweeView titleImg;
        TextView titleTx;
        TextView titleDescTx;
        //底部
        RelativeLayout bottomLayout;
        LinearLayout togoLayout;
        SimpleDraweeView togoFirstImg;
        SimpleDraweeView togoSecondImg;
        SimpleDraweeView togoThreeImg;
        TextView togoNumTx;
		LinearLayout togoLy;
		ImageView togoImg;
    }
}

/*
 * Lays out Interest entries as rows of three columns, each showing a square avatar, an optional
 * VIP badge and one of two buttons. getCount turns the entry count into a row count, getView maps
 * row p to entries 3p, 3p+1 and 3p+2 and hides columns past the end, and bindColumn fills one
 * column. Taps go to the Handler as what 11 for the avatar and 12 for the first button, or start
 * DetailTestActivitiy after values are written to PrefsStore. setInterests swaps the list and
 * refreshes the rows.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.Interest;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import frame.image.ImagePipelineUtil;
import frame.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class InterestAdapter extends BaseAdapter {

    private List<Interest> interests = new ArrayList<>();
    private Context context;
    private Handler handler;
	/**
	 * Pixel width of each column and height of each avatar, so the avatars are square.
	 */
	private int itemWidth;

    public InterestAdapter(Context context, List<Interest> interests, Handler handler) {
        this.context = context;
        this.handler = handler;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if(interests != null){
            this.interests = interests;
        }else {
            this.interests = new ArrayList<>();
        }
		DensityScale screen = MyApplication.deviceInfo;
		// toPixels(36) is taken off the screen width and the rest is split in three; for width
		// 1080 and toPixels(36) = 108 that is 972 / 3 = 324.
		itemWidth = (screen.width - screen.toPixels(36)) / 3;
    }

    @Override
    public int getCount() {
        // Rounds the entry count up to whole rows: 7 entries give (7 + 2) / 3 = 3 rows, 6 give 2
        // and 0 give 0.
        return (interests.size() + 2) / 3;
    }

    @Override
    public Object getItem(int position) {
        return interests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InterestViewHolder holder;
        if (convertView == null) {
            holder = new InterestViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.yh_date_theme_interest_item, null);
            holder.leftLy = (LinearLayout) convertView.findViewById(R.id.yh_interest_gird_leftLy);
            holder.leftImg = (SimpleDraweeView) convertView.findViewById(R.id.yh_interest_gird_left_Img);
            holder.leftBtn1 = (Button) convertView.findViewById(R.id.yh_interest_gird_left_btn1);
            holder.leftBtn2 = (Button) convertView.findViewById(R.id.yh_interest_gird_left_btn2);
            holder.leftVip = (ImageView) convertView.findViewById(R.id.yh_interest_vip_left_Img);

            holder.centerLy = (LinearLayout) convertView.findViewById(R.id.yh_interest_gird_centerLy);
            holder.centerImg = (SimpleDraweeView) convertView.findViewById(R.id.yh_interest_gird_center_Img);
            holder.centerBtn1 = (Button) convertView.findViewById(R.id.yh_interest_gird_center_btn1);
            holder.centerBtn2 = (Button) convertView.findViewById(R.id.yh_interest_gird_center_btn2);
            holder.centerVip = (ImageView) convertView.findViewById(R.id.yh_interest_vip_center_Img);

            holder.rightLy = (LinearLayout) convertView.findViewById(R.id.yh_interest_gird_rightLy);
            holder.rightImg = (SimpleDraweeView) convertView.findViewById(R.id.yh_interest_gird_right_Img);
            holder.rightBtn1 = (Button) convertView.findViewById(R.id.yh_interest_gird_right_btn1);
            holder.rightBtn2 = (Button) convertView.findViewById(R.id.yh_interest_gird_right_btn2);
            holder.rightVip = (ImageView) convertView.findViewById(R.id.yh_interest_vip_right_Img);

			// Column sizes depend only on the screen, so they are set once when a row is inflated
			// rather than on every bind.
			holder.leftLy.getLayoutParams().width = itemWidth;
			holder.centerLy.getLayoutParams().width = itemWidth;
			holder.rightLy.getLayoutParams().width = itemWidth;
			holder.leftImg.getLayoutParams().height = itemWidth;
			holder.centerImg.getLayoutParams().height = itemWidth;
			holder.rightImg.getLayoutParams().height = itemWidth;
            convertView.setTag(holder);
        } else {
            holder = (InterestViewHolder) convertView.getTag();
        }

		// Row p starts at entry 3p, and the left column always has an entry because getCount
		// counts only rows that start inside the list. With 7 entries, row 2 binds entry 6 and
		// hides the centre and right columns.
		int index = position * 3;
		bindColumn(index,holder.leftImg,holder.leftBtn1,holder.leftBtn2,holder.leftVip);

		index++;
		// Visibility is set in both branches so that a recycled row which was full shows its
		// columns again when needed.
		if(index >= interests.size()) {
			holder.centerLy.setVisibility(View.GONE);
		} else {
			holder.centerLy.setVisibility(View.VISIBLE);
			bindColumn(index,holder.centerImg,holder.centerBtn1,holder.centerBtn2,holder.centerVip);
		}

		index++;
		if(index >= interests.size()) {
			holder.rightLy.setVisibility(View.GONE);
		} else {
			holder.rightLy.setVisibility(View.VISIBLE);
			bindColumn(index,holder.rightImg,holder.rightBtn1,holder.rightBtn2,holder.rightVip);
		}

        return convertView;
    }

    /**
     * index must be a valid entry and getUser() non-null. The avatar is requested at itemWidth
     * square, and every listener is replaced on each bind, so a recycled column never acts on an
     * earlier entry.
     */
    private void bindColumn(final int index, SimpleDraweeView dv, Button btn1, Button btn2,ImageView imgVip){
        final User user = interests.get(index).getUser();
        DraweeController controller = ImagePipelineUtil.loadImage(dv, Uri.parse(CommonUtils.sanitizePrefix(user.getHometown())), itemWidth, itemWidth);
        dv.setController(controller);
        dv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handler.obtainMessage(11,user).sendToTarget();
			}
		});
		// The null check comes before the comparison to avoid an unboxing NullPointerException;
		// only a positive getAge() shows the VIP badge.
		Integer age = user.getAge();
		if(age != null && age > 0){
			imgVip.setVisibility(View.VISIBLE);
			imgVip.setBackgroundResource(R.drawable.vip_label_vip);
		}else{
			imgVip.setVisibility(View.GONE);
		}

        // A positive createTime shows the second button; otherwise the first button shows and
        // posts what 12 with the User.
        if(interests.get(index).getCreateTime() > 0){
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.VISIBLE);
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the createTime, the user's vip id and one more string to PrefsStore,
                    // then starts DetailTestActivitiy; the entry is looked up again at click time,
                    // so it comes from whatever list is current then.
                    Intent intent = new Intent();
                    intent.setClass(context, DetailTestActivitiy.class);
                    PrefsStore.putLong(Strings.text("dateId"), interests.get(index).getCreateTime());
					PrefsStore.putLong(Strings.text(""), user.getVipId());
                    PrefsStore.putString(Strings.text(""), Strings.text(""));
                    context.startActivity(intent);
                }
            });
        }else {
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.GONE);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.obtainMessage(12, user).sendToTarget();
                }
            });
        }
    }

    /**
     * interestList must be non-null because getCount calls size() on it; the caller's list itself
     * is stored.
     */
    public void setInterests(List<Interest> interestList){
        interests = interestList;
        notifyDataSetChanged();
    }
    public static class InterestViewHolder {
        public LinearLayout leftLy;
        public SimpleDraweeView leftImg;
        private Button leftBtn1;
        private Button leftBtn2;
		private ImageView leftVip;

        public LinearLayout centerLy;
        public SimpleDraweeView centerImg;
        private Button centerBtn1;
        private Button centerBtn2;
		private ImageView centerVip;

        public LinearLayout rightLy;
        public SimpleDraweeView rightImg;
        private Button rightBtn1;
        private Button rightBtn2;
		private ImageView rightVip;
    }
}

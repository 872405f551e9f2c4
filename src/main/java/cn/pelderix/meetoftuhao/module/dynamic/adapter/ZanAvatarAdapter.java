/*
 * Fills the liker avatar grid of a post's detail list, showing at most the first six users. The
 * current user's own avatar is loaded as is, and every other avatar goes through a Fresco
 * postprocessor that blurs the decoded bitmap before display.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.StackBlur;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import frame.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ZanAvatarAdapter extends BaseAdapter {

	private Context context;
	private int avatarSize;
	private LayoutInflater inflater;
	/**
	 * Starts empty so a null constructor argument yields an empty grid.
	 */
	private List<User> users = new ArrayList<User>();

	public ZanAvatarAdapter(Context context, List<User> users) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		DensityScale displayMetrics = MyApplication.deviceInfo;
		int spacing = displayMetrics.toPixels(3);
		int width = displayMetrics.width;
		// (screen width minus 3 dp in pixels) / 4; for example, 1080 px with 9 px of spacing gives
		// 1071 / 4 = 267.
		avatarSize = (width - spacing) / 4;
		if (users != null)
			this.users = users;
	}

	@Override
	public int getCount() {
		// Caps the grid at six cells; 10 likers show 6.
		return users.size() <= 6 ? users.size() : 6;
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AvatarViewHolder holder = null;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.yh_dynamic_zan_item_gv, null);
			holder = new AvatarViewHolder();
			holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_detail_zan_item_img);
			convertView.setTag(holder);
		} else {
			holder = (AvatarViewHolder) convertView.getTag();
		}
		
		// Ids are compared as long values. Without a current user, every avatar is blurred.
		if (MyApplication.currentUser != null && 
				MyApplication.currentUser.getVipId().longValue() == users.get(position).getVipId().longValue())
			holder.avatar.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(users.get(position).getHeadImage())));
		else
			loadBlurredAvatar(holder.avatar, Uri.parse(CommonUtils.sanitizePrefix(users.get(position).getHeadImage())));
		
		return convertView;
	}

	public class AvatarViewHolder {
		public SimpleDraweeView avatar;
	}
	
	/**
	 * The postprocessor runs StackBlur.blur on the decoded bitmap in place, so only the blurred
	 * version is displayed. The old controller is passed so Fresco can reuse it for the recycled
	 * view.
	 */
	public void loadBlurredAvatar(SimpleDraweeView imgView, Uri uri) {
		com.facebook.imagepipeline.request.BasePostprocessor processor = new com.facebook.imagepipeline.request.BasePostprocessor() {
			
			@Override
			public void process(Bitmap bitmap) {
				Logger.log(Strings.text(""), Strings.text(""));
				StackBlur.blur(bitmap, 16, true);
			}
			
			@Override
			public String getName() {
				return Strings.text("");
			}
		};
		
		ImageRequest req = ImageRequestBuilder.newBuilderWithSource(uri).setPostprocessor(processor)
				.build();
		
		com.facebook.drawee.controller.AbstractDraweeController ctrl = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
				.setImageRequest(req).setOldController(imgView.getController())
				.build();
		
		imgView.setController(ctrl);
	}
}

/*
 * Supplies the rows of a post's detail list, binding each entry of the post's comment list to one
 * of three layouts: a comment row, a long-content section with an optional title and image, or a
 * block with the liker avatar grid and a comment count. getItemViewType picks the layout from the
 * entry's createTime value. getView reuses recycled rows through holders kept as view tags, so the
 * type chosen for a position must match the holder found on a recycled view. Taps on a comment row
 * are sent to the supplied Handler as message 511 or 512, while avatar taps open a profile screen
 * directly. The liker block reads the Dynamic itself, not its comment entry.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.DynamicComment;
import cn.pelderix.meetoftuhao.bean.LongContentSection;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserProfileSpan;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.MyGridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import frame.util.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public class DynamicCommentAdapter extends BaseAdapter {

	/**
	 * Taken from dynamic.getComments() at construction and replaced by setComments; every position
	 * in getView and the click listeners indexes into this list.
	 */
	public List<DynamicComment> comments;
	private Context context;
	public Dynamic dynamic;
	public Handler handler;
	/**
	 * Pixel width given to long-content images, computed once from the screen width.
	 */
	private int imageWidth;
	/**
	 * Id of the post's author; a null constructor argument becomes 0, which no real id is assumed
	 * to match in the visibility check in getView.
	 */
	private long dynamicUserId;
	private LayoutInflater inflater;

	/**
	 * The type values must stay in the range 0 to TYPE_COUNT - 1, because ListView requires every
	 * getItemViewType result to be below getViewTypeCount.
	 */
	private final int TYPE_COMMENT = 0;
	private final int TYPE_LONG_CONTENT = 1;
	private final int TYPE_ZAN = 2;
	private final int TYPE_COUNT = 3;

	/**
	 * dynamic must be non-null, since its comment list is read here and its liker fields are read
	 * later when binding.
	 */
	public DynamicCommentAdapter(Context context, Dynamic dynamic,
			Handler handler, Long dynamicuserid) {
		this.handler = handler;
		this.context = context;
		this.dynamic = dynamic;
		comments = dynamic.getComments();
		dynamicUserId = dynamicuserid == null ? 0 : dynamicuserid;
		inflater = LayoutInflater.from(this.context);
		// The screen width minus 24 dp in pixels; for example, if toPixels(24) gives 72 on a 1080
		// px screen, images get 1008 px.
		imageWidth = MyApplication.deviceInfo.width
				- MyApplication.deviceInfo.toPixels(24);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the comment, so callers needing data must read the
		// comments list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Compares createTime against text constants in order, so the first match wins; a null or
		// unmatched value falls back to a comment row.
		DynamicComment comment = comments.get(position);

		if (Strings.text("").equals(comment.getCreateTime())) {
			return TYPE_COMMENT;
		} else if (Strings.text("").equals(comment.getCreateTime())) {
			return TYPE_LONG_CONTENT;
		} else if (Strings.text("").equals(comment.getCreateTime())) {
			return TYPE_ZAN;
		}

		return TYPE_COMMENT;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DynamicItemHolder commentHolder = null;
		TitleImageHolder titleImgHolder = null;
		DynamicDetailHolder headerAndBottomHolder = null;

		// Computed once and used for inflating, for holder lookup and for binding, so only the
		// holder variable for this type is non-null below.
		int itemType = getItemViewType(position);

		// The parent is passed only for layout params; false leaves attaching the row to ListView.
		if (convertView == null) {
			switch (itemType) {
			// 评论类型
			case TYPE_COMMENT:
				convertView = inflater.inflate(
						R.layout.yh_dynamic_detail_comment_item, parent, false);
				commentHolder = new DynamicItemHolder();
				commentHolder.secondLayout = (RelativeLayout) convertView
						.findViewById(R.id.dynamic_detail_comment_left_rl);
				commentHolder.firstLayout = (RelativeLayout) convertView
						.findViewById(R.id.dynamic_detail_comment_all_rl);
				commentHolder.imageLayout = (LinearLayout) convertView
						.findViewById(R.id.dynamic_detail_comment_entity_ll);
				commentHolder.nameText = (TextView) convertView
						.findViewById(R.id.dynamic_detail_comment_name_tx);
				// LinkMovementMethod lets the clickable UserProfileSpan inside the name text
				// receive taps; contentText gets the same below.
				commentHolder.nameText.setMovementMethod(LinkMovementMethod
						.getInstance());
				commentHolder.timeText = (TextView) convertView
						.findViewById(R.id.dynamic_detail_comment_time_tx);
				commentHolder.contentText = (TextView) convertView
						.findViewById(R.id.dynamic_detail_comment_content_tx);
				commentHolder.contentText.setMovementMethod(LinkMovementMethod
						.getInstance());
				commentHolder.avatar = (SimpleDraweeView) convertView
						.findViewById(R.id.dynamic_detail_comment_head_img);
				convertView.setTag(commentHolder);
				break;

			// 标题 图片
			case TYPE_LONG_CONTENT:
				convertView = inflater.inflate(
						R.layout.yh_dynamic_detail_longcontent_item, parent,
						false);
				titleImgHolder = new TitleImageHolder();
				titleImgHolder.titleText = (TextView) convertView
						.findViewById(R.id.longcontent_tv);
				titleImgHolder.image = (SimpleDraweeView) convertView
						.findViewById(R.id.longcontent_img);
				convertView.setTag(titleImgHolder);
				break;

			// 点赞列表和评论数
			case TYPE_ZAN:
				convertView = inflater.inflate(
						R.layout.yh_dynamic_detail_head_bottom, parent, false);
				headerAndBottomHolder = new DynamicDetailHolder();
				headerAndBottomHolder.firstLayout = (LinearLayout) convertView
						.findViewById(R.id.dynamic_item_zan00_ly);
				headerAndBottomHolder.labelText = (TextView) convertView
						.findViewById(R.id.dynamic_item_zan_tx);
				headerAndBottomHolder.header = (RelativeLayout) convertView
						.findViewById(R.id.dynamic_item_zan_rl);
				headerAndBottomHolder.secondLayout = (LinearLayout) convertView
						.findViewById(R.id.dynamic_item_zan_ly);
				headerAndBottomHolder.gridView = (MyGridView) convertView
						.findViewById(R.id.dynamic_item_zan_gv);
				headerAndBottomHolder.thirdLayout = (LinearLayout) convertView
						.findViewById(R.id.dynamic_item_ping_ly);
				headerAndBottomHolder.footerText = (TextView) convertView
						.findViewById(R.id.dynamic_item_comment_tx);
				headerAndBottomHolder.fourthLayout = (LinearLayout) convertView
						.findViewById(R.id.dynamic_item_ping1_ly);

				convertView.setTag(headerAndBottomHolder);
				break;
			}
		} else {
			switch (itemType) {
			case TYPE_COMMENT:
				commentHolder = (DynamicItemHolder) convertView.getTag();
				break;
			case TYPE_LONG_CONTENT:
				titleImgHolder = (TitleImageHolder) convertView.getTag();
				break;
			case TYPE_ZAN:
				headerAndBottomHolder = (DynamicDetailHolder) convertView
						.getTag();
				break;
			}
		}

		final DynamicComment comment = comments.get(position);

		switch (itemType) {
		case TYPE_COMMENT:
			commentHolder.timeText.setText(comment.getReplyTo());
			// len is the full length of getTime, so the profile span covers the whole name text; a
			// null time would throw here.
			int len = 0;
			len += comment.getTime().length();
			final View v = convertView;
			String temp = comment.getAvatar() == null ? "" : comment
					.getAvatar();
			// The comment body is replaced with a text constant unless the viewer's id equals the
			// post author id, the nickname field or the defaultText field, which are compared as
			// strings of ids.
			if (MyApplication.currentUser.getVipId() != dynamicUserId
					&& !TextUtils.equals(
							"" + MyApplication.currentUser.getVipId(),
							comment.getNickname())
					&& !TextUtils.equals(
							"" + MyApplication.currentUser.getVipId(),
							comment.getDefaultText()))
				temp = Strings.text("");
			SpannableString ss = new SpannableString(comment.getTime());
			UserProfileSpan span1 = new UserProfileSpan(context,
					comment.getNickname(), comment.getTime());
			ss.setSpan(span1, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			commentHolder.nameText.setText(ss);
			// When defaultText matches the constant, the body is plain; otherwise offsets 0 to 2
			// hold a colored prefix and the quoted name follows with its own profile span. For
			// example, a quote of length 3 gives len1 = 5, so the span covers indices 2 to 4.
			if (Strings.text("").equals(comment.getDefaultText())) {
				commentHolder.contentText.setText(temp);
			} else {
				int len1 = 0;
				len1 += 2;
				len1 += comment.getQuote().length();
				SpannableString ss1 = new SpannableString(
						Strings.text("") + comment.getQuote()
								+ Strings.text("") + temp);
				ss1.setSpan(
						new ForegroundColorSpan(context.getResources()
								.getColor(R.color.default_checkbox2)), 0, 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				UserProfileSpan span2 = new UserProfileSpan(context,
						comment.getDefaultText(), comment.getQuote());
				ss1.setSpan(span2, 2, len1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				commentHolder.contentText.setText(ss1);
			}
			// A tap within 500 ms of the last profile-span click is ignored, so tapping a name
			// does not also fire the row action. The viewer's own comment sends 512 with the
			// comment, and only if it has a comment id. Any other comment sends 511 with arg1 =
			// position + 1 and arg2 = the row's measured height.
			commentHolder.contentText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					long tim = System.currentTimeMillis();
					long cha = UserProfileSpan.lastClickTime - tim;
					if (Math.abs(cha) < 500)
						return;

					if (handler != null) {
						if (comments.get(position).getNickname()
								.equals(MyApplication.getCurrentVipId() + "")) {
							if (comments.get(position).getCommentId() != null)
								handler.obtainMessage(512,
										comments.get(position))
										.sendToTarget();
						} else
							handler.obtainMessage(511, position + 1,
									v.getMeasuredHeight(), comments.get(position)).sendToTarget();
					}
				}
			});
			// Same rules for taps on the rest of the row; here v is the tapped row itself.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					long tim = System.currentTimeMillis();
					long cha = UserProfileSpan.lastClickTime - tim;
					if (Math.abs(cha) < 500)
						return;

					if (handler != null) {
						if (comments.get(position).getNickname()
								.equals(MyApplication.getCurrentVipId() + "")) {
							if (comments.get(position).getCommentId() != null)
								handler.obtainMessage(512,
										comments.get(position))
										.sendToTarget();
						} else
							handler.obtainMessage(511, position + 1,
									v.getMeasuredHeight(), comments.get(position)).sendToTarget();
					}
				}
			});

			
			// The avatar image URI comes from the comment's content field after
			// CommonUtils.sanitizePrefix.
			commentHolder.avatar.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(comment.getContent())));
			// Does nothing without a current user. The viewer's own id opens MeHomeActivity. Any
			// other id is parsed with Long.valueOf, which throws on non-numeric text, and stored
			// in PrefsStore before OthersHomeActivity starts. The intent carries no extras.
			commentHolder.avatar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent();
					if (MyApplication.currentUser == null)
						return;
					else {
						if (("" + comments.get(position).getNickname())
								.equals("" + MyApplication.currentUser.getVipId())) {
							it.setClass(context, MeHomeActivity.class);
							context.startActivity(it);
						} else {
							PrefsStore
									.putLong(Strings
											.text(""),
											Long.valueOf(comments
													.get(position)
													.getNickname()));
							it.setClass(context,
									OthersHomeActivity.class);
							context.startActivity(it);
						}
					}
				}
			});
			break;

		case TYPE_LONG_CONTENT:
			LongContentSection section = comment.getSection();
			if (section != null) {
				// The title shows only when non-empty, with the text-to-image bottom margin.
				if (textLength(section.getTitle()) > 0) {
					titleImgHolder.titleText.setVisibility(View.VISIBLE);
					titleImgHolder.titleText.setText(section.getTitle());
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleImgHolder.titleText
							.getLayoutParams();
					params.bottomMargin = context.getResources()
							.getDimensionPixelOffset(R.dimen.ddlc_text_to_img);
				} else {
					titleImgHolder.titleText.setVisibility(View.GONE);
				}

				if (textLength(section.getContent()) > 0) {
					titleImgHolder.image.setVisibility(View.VISIBLE);
					// Clears the recycled image so the previous section's picture is not shown
					// while the new one loads.
					titleImgHolder.image.setImageBitmap(null);

					int startRatio = section.getStartRatio(); // 宽的比例
					int endRatio = section.getEndRatio(); // 高的比例

					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleImgHolder.image
							.getLayoutParams();
					params.width = imageWidth;
					// The height keeps the width-to-height ratio, multiplying before dividing to
					// keep integer precision; for example, a width of 1008 with ratios 4 and 3
					// gives 3 * 1008 / 4 = 756.
					params.height = endRatio * params.width / startRatio;

					// Decodes at half the displayed size (504 by 378 in that example) to save
					// memory, and reuses the view's old controller.
					ImageRequest req = ImageRequestBuilder
							.newBuilderWithSource(Uri.parse(CommonUtils.sanitizePrefix(section.getContent())))
							.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(imageWidth / 2,
									params.height / 2)).build();
					com.facebook.drawee.controller.AbstractDraweeController ctrl = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
							.setImageRequest(req).setOldController(titleImgHolder.image.getController())
							.build();
					titleImgHolder.image.setController(ctrl);

					// The bounds check comes first so the get cannot overflow. The tighter
					// image-to-image margin applies only when the next entry is a long-content row
					// with an image and no title; otherwise the text-to-image margin is used.
					if (comments.size() > position + 1
							&& Strings.text("")
									.equals(comments.get(position + 1)
											.getCreateTime())
							&& comments.get(position + 1).getSection() != null
							&& textLength(comments.get(position + 1)
									.getSection().getTitle()) == 0
							&& textLength(comments.get(position + 1)
									.getSection().getContent()) > 0)
						params.bottomMargin = context.getResources()
								.getDimensionPixelOffset(R.dimen.ddlc_img_to_img);
					else
						params.bottomMargin = context.getResources()
								.getDimensionPixelOffset(R.dimen.ddlc_text_to_img);
					// Reassigning the params makes the new width, height and margin take effect.
					titleImgHolder.image.setLayoutParams(params);
				} else {
					titleImgHolder.image.setVisibility(View.GONE);
				}
			}
			break;

		case TYPE_ZAN:
			// Binds from the Dynamic's own fields, not the comment entry: the label shows getType
			// and the footer shows getStatus.
			bindZanList(headerAndBottomHolder, dynamic.getLikeUsers(),
					dynamic.getType(), dynamic.getDynamicId());
			bindZanCount(headerAndBottomHolder, dynamic.getStatus());
			break;
		}

		return convertView;
	}

	/**
	 * Null-safe length, so missing titles or content count as empty.
	 */
	private int textLength(String str) {
		if (str == null)
			return 0;
		else
			return str.length();
	}

	/**
	 * With no likers, both the header and the first layout are hidden. Otherwise a new
	 * ZanAvatarAdapter is built on every bind.
	 */
	private void bindZanList(DynamicDetailHolder holder, ArrayList<User> zans,
			int dtype, Long dynamicId) {
		holder.labelText.setText(dtype + Strings.text(""));
		if (zans == null || zans.size() == 0) {
			holder.header.setVisibility(View.GONE);
			holder.firstLayout.setVisibility(View.GONE);
			return;
		} else {
			holder.header.setVisibility(View.VISIBLE);
			holder.firstLayout.setVisibility(View.VISIBLE);
			ZanAvatarAdapter adapter = new ZanAvatarAdapter(context, zans);
			holder.gridView.setAdapter(adapter);
		}
	}

	/**
	 * A status of 0 hides both count layouts; any other value shows them.
	 */
	private void bindZanCount(DynamicDetailHolder holder, int status) {
		holder.footerText.setText(status + Strings.text(""));
		if (status == 0) {
			holder.fourthLayout.setVisibility(View.GONE);
			holder.thirdLayout.setVisibility(View.GONE);
		} else {
			holder.fourthLayout.setVisibility(View.VISIBLE);
			holder.thirdLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces only the adapter's list, not the Dynamic's, then triggers a rebind of all rows.
	 */
	public void setComments(List<DynamicComment> mlist) {
		this.comments = mlist;
		notifyDataSetChanged();
	}
}

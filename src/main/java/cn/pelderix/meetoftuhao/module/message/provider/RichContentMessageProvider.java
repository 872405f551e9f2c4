/*
 * Renders RichContentMessage bubbles in one inflated layout that holds five sections. These are a
 * date card, a voice-call card, a chess card, a bookstore card and a plain rich-text card. newView
 * inflates the layout and caches its child views in a RichContentHolder kept as the view's tag.
 * bindRichContent reads that holder back, parses the message's JSON extra, and lets
 * parseContentType pick exactly one section to show. A click starts an in-app activity carrying
 * the message URL, and the conversation-list summary is always a fixed resource string.
 */
package cn.pelderix.meetoftuhao.module.message.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.dispatch.MessageDispatcher;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.RichContentMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 富文本消息提供者
 */
@ProviderTag(messageContent = RichContentMessage.class, showReadState = true)
public class RichContentMessageProvider extends IContainerItemProvider.MessageProvider<RichContentMessage> {

    @Override
    public void bindView(View v, int position, RichContentMessage content, UIMessage message) {
        bindRichContent(v, position, content, message);
    }

    @Override
    public Spannable getContentSummary(RichContentMessage data) {
        return buildSummary(data);
    }

    @Override
    public void onItemClick(View view, int position, RichContentMessage content, UIMessage message) {
        openRichContent(view, position, content, message);
    }

    /**
     * Inflated without a parent, so the layout's root parameters are not applied against the list
     * container here.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_rich_content_message_copy, null);
        RichContentHolder holder = new RichContentHolder();

        holder.dateTitle = (TextView) view.findViewById(R.id.rc_item_rich_content_date_title_tv);
        holder.dateImage = (AsyncImageView) view.findViewById(R.id.rc_item_rich_date_content_image_iv);
        holder.dateRating = (RatingBar) view.findViewById(R.id.rc_item_rich_content_date_rating_bar);
        holder.dateEnd = (TextView) view.findViewById(R.id.rc_item_rich_content_date_end_tv);
        holder.dateCondition = (TextView) view.findViewById(R.id.rc_item_rich_content_date_condition_tv);
        holder.dateLogo = (ImageView) view.findViewById(R.id.rc_item_rich_content_date_logo_iv);
        holder.dateTips = (TextView) view.findViewById(R.id.rc_item_rich_content_date_tips_tv);
        holder.dateLayout = (RelativeLayout) view.findViewById(R.id.rc_item_rich_content_date_layout);

        holder.voiceCallBackText = (TextView) view.findViewById(R.id.rc_item_rich_content_voice_call_dial_back_tv);
        holder.voiceCallLayout = (RelativeLayout) view.findViewById(R.id.rc_item_rich_content_voice_call_layout);

        holder.chessHeadImage = (AsyncImageView) view.findViewById(R.id.rc_item_rich_content_chess_head_iv);
        holder.chessTitle = (TextView) view.findViewById(R.id.rc_item_rich_content_chess_title_tv);
        holder.chessContent = (TextView) view.findViewById(R.id.rc_item_rich_content_chess_content_tv);
        holder.chessImage = (AsyncImageView) view.findViewById(R.id.rc_item_rich_chess_content_image_iv);
        holder.chessLayout = (RelativeLayout) view.findViewById(R.id.rc_item_rich_content_chess_layout);

        holder.bookstoreTitle = (TextView) view.findViewById(R.id.rc_item_rich_content_bookstore_title_tv);
        holder.bookstoreContent = (TextView) view.findViewById(R.id.rc_item_rich_content_bookstore_content_tv);
        holder.bookstoreButton = (LinearLayout) view.findViewById(R.id.rc_item_rich_content_bookstore_btn);
        holder.bookstoreLayout = (RelativeLayout) view.findViewById(R.id.rc_item_rich_content_bookstore_layout);

        holder.title = (TextView) view.findViewById(R.id.rc_title);
        holder.content = (TextView) view.findViewById(R.id.rc_content);
        holder.image = (AsyncImageView) view.findViewById(R.id.rc_img);
        holder.layout = (RelativeLayout) view.findViewById(R.id.rc_layout);

        // The holder is stored as the tag so bindRichContent can reach every child view without
        // looking it up again. Any view passed to bindRichContent must therefore come from this
        // method.
        view.setTag(holder);

        return view;
    }

    /**
     * 打开富文本链接
     */
    public void openRichContent(View view, int position, RichContentMessage content, UIMessage message) {
        // Both the action and the extra key come from Strings.text, and the message URL is passed
        // as that extra.
        Intent intent = new Intent(Strings.text(""));
        // Lets startActivity succeed even when the view's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Strings.text(""), content.getUrl());
        // Limits intent resolution to this app's own package, so only its own activities can
        // receive the URL.
        intent.setPackage(view.getContext().getPackageName());
        view.getContext().startActivity(intent);
    }

    /**
     * Maps the content-type entry of the extra to a section code from 1 to 4. A null object, a
     * missing or null entry, or an unrecognised value all give 0, which selects the plain
     * rich-text section.
     */
    private int parseContentType(JSONObject object) {
        if (object != null && !object.isNull(Strings.text(""))) {
            String contentType = object.optString(Strings.text(""));
            if (TextUtils.equals(contentType, Strings.text(""))) {
                return 1;
            } else if (TextUtils.equals(contentType, Strings.text(""))) {
                return 2;
            } else if (TextUtils.equals(contentType, Strings.text(""))) {
                return 3;
            } else if (TextUtils.equals(contentType, Strings.text(""))) {
                return 4;
            }
        }
        return 0;
    }

    public void bindRichContent(View view, int position, RichContentMessage content, UIMessage message) {
        // Requires a view built by newView, since the holder comes from its tag.
        final RichContentHolder holder = (RichContentHolder) view.getTag();
        JSONObject jsonObj = null;
        try {
            // An empty or missing extra becomes "", which JSONObject rejects. jsonObj then stays
            // null, parseContentType returns 0, and the default section is shown. Cases 1 to 4 are
            // reached only with a non-null jsonObj.
            jsonObj = new JSONObject(TextUtils.isEmpty(content.getExtra()) ? "" : content.getExtra());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every case sets the visibility of all five sections, because a recycled view may still
        // show the section chosen for an earlier message.
        switch (parseContentType(jsonObj)) {
            case 1:
                holder.dateLayout.setVisibility(View.VISIBLE);
                holder.voiceCallLayout.setVisibility(View.GONE);
                holder.chessLayout.setVisibility(View.GONE);
                holder.bookstoreLayout.setVisibility(View.GONE);
                holder.layout.setVisibility(View.GONE);

                holder.dateTitle.setText(content.getTitle());

                // With an image URL, the date picture loads from it at toPixels(55). Without one,
                // an icon from MyApplication.categoryIcons is used, keyed by an int from the
                // extra, at the smaller toPixels(35).
                if (!TextUtils.isEmpty(content.getImgUrl())) {
                    holder.dateImage.setResource(content.getImgUrl(), 0);
                    holder.dateImage.getLayoutParams().width = holder.dateImage.getLayoutParams().height
                            = MyApplication.deviceInfo.toPixels(55);
                } else {
                    // optInt returns 0 when the entry is missing, so the lookup then uses key 0.
                    int rgb = jsonObj.optInt(Strings.text(""));
                    holder.dateImage.setResource("", MyApplication.categoryIcons.get(rgb));
                    holder.dateImage.getLayoutParams().width = holder.dateImage.getLayoutParams().height
                            = MyApplication.deviceInfo.toPixels(35);
                }

                int stars = jsonObj.optInt(Strings.text(""));
                // A missing or non-positive star count is shown as one star. For example, optInt
                // returns 0, and 0 > 0 is false, so the rating is 1.0.
                holder.dateRating.setRating(stars > 0 ? stars : 1.0f);
                holder.dateEnd.setText(jsonObj.optString(Strings.text("")));
                holder.dateCondition.setText(jsonObj.optString(Strings.text("")));
                // The logo is always the app's own launcher icon, taken from ApplicationInfo.
                holder.dateLogo.setImageResource(view.getContext().getApplicationInfo().icon);

                // Outgoing and incoming messages get different tip texts and the right-side or
                // left-side bubble background.
                if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                    holder.dateTips.setText(Strings.text(""));
                    holder.dateLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_right_rich_content);
                } else {
                    holder.dateTips.setText(Strings.text(""));
                    holder.dateLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
                }
                break;
            case 2:
                holder.dateLayout.setVisibility(View.GONE);
                holder.voiceCallLayout.setVisibility(View.VISIBLE);
                holder.chessLayout.setVisibility(View.GONE);
                holder.bookstoreLayout.setVisibility(View.GONE);
                holder.layout.setVisibility(View.GONE);
                // The user is parsed once at bind time and captured by the click listener below.
                final User user = JsonBeanParser.parseUser(jsonObj);
                holder.voiceCallLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap is forwarded to MessageDispatcher only when the parsed user has a
                        // non-null vip id greater than 10000. Otherwise the tap does nothing.
                        if (user.getVipId() != null && user.getVipId() > 10000) {
                            MessageDispatcher.getInstance().onUserUpdate(user);
                        }
                    }
                });
                break;
            case 3:
                holder.dateLayout.setVisibility(View.GONE);
                holder.voiceCallLayout.setVisibility(View.GONE);
                holder.chessLayout.setVisibility(View.VISIBLE);
                holder.bookstoreLayout.setVisibility(View.GONE);
                holder.layout.setVisibility(View.GONE);

                // Each chess image is loaded only when its URL is non-empty.
                String headImageUrl = jsonObj.optString(Strings.text(""));
                if (!TextUtils.isEmpty(headImageUrl))
                    holder.chessHeadImage.setResource(headImageUrl, 0);
                holder.chessTitle.setText(content.getTitle());
                holder.chessContent.setText(content.getContent());
                if (!TextUtils.isEmpty(content.getImgUrl()))
                    holder.chessImage.setResource(content.getImgUrl(), 0);

                if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                    holder.chessLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_right_rich_content);
                } else {
                    holder.chessLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
                }
                break;
            case 4:
                holder.dateLayout.setVisibility(View.GONE);
                holder.voiceCallLayout.setVisibility(View.GONE);
                holder.chessLayout.setVisibility(View.GONE);
                holder.bookstoreLayout.setVisibility(View.VISIBLE);
                holder.layout.setVisibility(View.GONE);

                holder.bookstoreTitle.setText(content.getTitle());
                holder.bookstoreContent.setText(content.getContent());

                if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                    holder.bookstoreLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_right_rich_content);
                } else {
                    holder.bookstoreLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
                }
                break;
            // Reached for code 0. That covers a null or unparsable extra, a missing type entry, or
            // an unknown type value.
            default: //RichContentMessage
                holder.dateLayout.setVisibility(View.GONE);
                holder.voiceCallLayout.setVisibility(View.GONE);
                holder.chessLayout.setVisibility(View.GONE);
                holder.bookstoreLayout.setVisibility(View.GONE);
                holder.layout.setVisibility(View.VISIBLE);

                holder.title.setText(content.getTitle());
                holder.content.setText(content.getContent());
                // Only null is checked here, so an empty image URL is still passed to setResource.
                if (content.getImgUrl() != null) {
                    holder.image.setResource(content.getImgUrl(), 0);
                }
                if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                    holder.layout.setBackgroundResource(R.drawable.rc_ic_bubble_no_right_rich_content);
                } else {
                    holder.layout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
                }
                break;
        }
    }

    /**
     * Ignores the message content and always returns the same rich-text label from resources.
     */
    public Spannable buildSummary(RichContentMessage data) {
        return new SpannableString(RongContext.getInstance().getResources().getString(R.string.rc_message_content_rich_text));
    }

    /**
     * Holds the child views of all five sections. Only the section chosen in bindRichContent is
     * visible at a time.
     */
    private static class RichContentHolder {
        RelativeLayout layout;
        TextView title;
        TextView content;
        AsyncImageView image;

        RelativeLayout dateLayout;
        TextView dateTitle;
        AsyncImageView dateImage;
        RatingBar dateRating;
        TextView dateEnd;
        TextView dateCondition;
        ImageView dateLogo;
        TextView dateTips;

        RelativeLayout voiceCallLayout;
        TextView voiceCallBackText;

        RelativeLayout chessLayout;
        AsyncImageView chessHeadImage;
        TextView chessTitle;
        TextView chessContent;
        AsyncImageView chessImage;

        RelativeLayout bookstoreLayout;
        TextView bookstoreTitle;
        TextView bookstoreContent;
        LinearLayout bookstoreButton;


    }
}

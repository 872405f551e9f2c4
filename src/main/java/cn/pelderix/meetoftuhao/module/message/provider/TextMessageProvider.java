/*
 * Renders text messages in the chat. Before the parent TextMessageItemProvider draws a message, it
 * may mark it read, and it edits the message's SpannableStringBuilder according to JSON
 * instructions in the extra. Those edits are keyword colouring, a prefix icon, a tab-separated
 * icon, and a bitmap suffix for empty messages. All of them go through
 * UIMessage.getTextMessageContent, and each is applied only when its key is present.
 * getContentSummary builds the conversation-list preview from the text, or from the extra when the
 * text is empty.
 */
package cn.pelderix.meetoftuhao.module.message.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.utils.BitmapLoader;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imkit.RongContext;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@ProviderTag(messageContent = TextMessage.class, showReadState = true)
public class TextMessageProvider extends TextMessageItemProvider {
    private static final String TAG = TextMessageProvider.class.getSimpleName();

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage message) {
        // The status is changed to read only when read receipts are enabled, the message has the
        // sent status, and it was sent by the current vip id more than 30000 ms ago.
        boolean readRece = RongContext.getInstance().getResources().getBoolean(R.bool.rc_read_receipt);
        // For example, a message sent 45000 ms ago gives 45000 > 30000, so it is shown as read.
        long l = System.currentTimeMillis() - message.getSentTime();
        // 自己发出超过30秒的消息显示为已读
        if (readRece && message.getSentStatus() == Message.SentStatus.SENT
                && TextUtils.equals(message.getSenderUserId(), MyApplication.getCurrentVipId() + "") && l > 30000) {
            message.setSentStatus(Message.SentStatus.READ);
        }

        // The text edits are made before super.bindView runs, so they are already in place when
        // the parent provider draws the message.
        applyExtras(v, content, message);

        super.bindView(v, position, content, message);
    }

    /**
     * Returns null for a null message, and also for an empty text whose extra is empty, invalid
     * JSON, or lacks the checked key.
     */
    @Override
    public Spannable getContentSummary(Context context, TextMessage data) {
        if (data == null) {
            return null;
        } else {
            String content = data.getContent();
            if (!TextUtils.isEmpty(content)) {
                // Long texts are cut to their first 100 characters before emoji conversion. For
                // example, a 150-character text keeps characters 0 to 99.
                if (content.length() > 100) {
                    content = content.substring(0, 100);
                }
                return new SpannableString(AndroidEmoji.ensure(content));
            } else {
                // When the text is empty, the preview comes from the extra. If it holds the
                // checked key, a fixed label is returned instead of the text.
                String extra = data.getExtra();
                if (!TextUtils.isEmpty(extra)) {
                    try {
                        JSONObject jsonObj = new JSONObject(extra);
                        if (!jsonObj.isNull(Strings.text(""))) {
                            return new SpannableString(Strings.text(""));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    /**
     * 增加扩展功能
     */
    private void applyExtras(View v, TextMessage content, UIMessage message) {
        // The extra is parsed only when CommonUtils.isValidJson accepts it. A JSONException during
        // parsing skips all four features.
        if (CommonUtils.isValidJson(content.getExtra())) {
            try {
                JSONObject jsonObj = new JSONObject(content.getExtra());
                //消息个性化关键字高亮
                if (!jsonObj.isNull(Strings.text("keyword"))) {
                    String keyword = jsonObj.optString(Strings.text("keyword"));
                    String color = Strings.text("");
                    if (!jsonObj.isNull(Strings.text("color"))) {
                        color = jsonObj.optString(Strings.text("color"));
                    }
                    try {
                        highlightKeywords(keyword, color, message);
                    } catch (IllegalArgumentException e) { // 颜色值无法解析时不高亮
                        e.printStackTrace();
                    }
                }
                //增加消息前缀图标（如：视频通话标志图标）
                if (!jsonObj.isNull(Strings.text(""))) {
                    String prefix = jsonObj.optString(Strings.text(""));
                    addPrefixIcon(prefix, message, v.getContext());
                }
                //增加消息前缀图标（制表符形式）
                if (!jsonObj.isNull(Strings.text(""))) {
                    String prefixTabbed = jsonObj.optString(Strings.text(""));
                    addTabbedIcon(prefixTabbed, message, v.getContext());
                }
                //增加消息后缀bitmap图标
                if (!jsonObj.isNull(Strings.text(""))) {
                    String suffixBitmap = jsonObj.optString(Strings.text(""));
                    appendBitmapIcon(suffixBitmap, message, v);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 个性化关键字高亮
     */
    private void highlightKeywords(String keyword, String color, UIMessage message) {
        // Colours every occurrence of the keyword by setting spans directly on the message's
        // builder.
        SpannableStringBuilder content = message.getTextMessageContent();
        String msg = content.toString();
        if (msg.contains(keyword)) {
            List<Integer> list = new ArrayList<>();
            // 根据keyword把textView 的文字拆分 获取keyword在TextView的位置就是start-end
            Pattern p = Pattern.compile(Pattern.quote(keyword));
            Matcher m = p.matcher(msg);
            // find resumes after each match, so the matches never overlap. In "abcab" with the
            // keyword "ab", the start positions are 0 and 3, giving spans [0,2) and [3,5).
            while (m.find()) {
                int start = m.start();
                list.add(start);
            }
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // The colour string is parsed again for every span. If it cannot be parsed,
                    // the IllegalArgumentException reaches the catch in applyExtras.
                    content.setSpan(new ForegroundColorSpan(Color.parseColor(color)), list.get(i), list.get(i) + keyword.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * 添加文本前、后缀icon/图标
     */
    private void addPrefixIcon(String prefix, UIMessage message, Context context) {
        // Puts the prefix text at the end of outgoing messages and at the start of incoming ones,
        // then covers it with an ImageSpan so an icon is drawn in its place.
        SpannableStringBuilder content = message.getTextMessageContent();
        String msg = content.toString();
        // The contains check keeps the prefix from being added again when the content already
        // holds it.
        if (!msg.contains(prefix)) {
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                content.append(prefix);
            } else {
                content.insert(0, prefix);
            }
        }
        msg = content.toString();
        // The icon is chosen by position: the left icon when the prefix starts the text, the right
        // icon when it ends it. A prefix found only in the middle of the text gets no icon.
        if (msg.startsWith(prefix)) {
            ImageSpan imageSpan = new ImageSpan(context, R.drawable.icon_video_call_left);
            content.setSpan(imageSpan, 0, prefix.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (msg.endsWith(prefix)) {
            ImageSpan imageSpan = new ImageSpan(context, R.drawable.icon_video_call_right);
            content.setSpan(imageSpan, msg.length() - prefix.length(), msg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 添加文本前、后缀icon/图标
     */
    private void addTabbedIcon(String prefixTabbed, UIMessage message, Context context) {
        // Works like addPrefixIcon, but puts a tab between the text and the icon marker. The same
        // drawable is used on either side.
        SpannableStringBuilder content = message.getTextMessageContent();
        String msg = content.toString();
        if (!msg.contains(prefixTabbed)) {
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                content.append("\t" + prefixTabbed);
            } else {
                // The tab goes after the marker when inserted at the start and before it when
                // appended, so startsWith or endsWith below still finds the marker at the edge.
                content.insert(0, prefixTabbed + "\t");
            }
        }
        msg = content.toString();
        if (msg.startsWith(prefixTabbed)) {
            ImageSpan imageSpan = new ImageSpan(context, R.drawable.rc_voip_audio_left_cancel);
            content.setSpan(imageSpan, 0, prefixTabbed.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (msg.endsWith(prefixTabbed)) {
            ImageSpan imageSpan = new ImageSpan(context, R.drawable.rc_voip_audio_left_cancel);
            content.setSpan(imageSpan, msg.length() - prefixTabbed.length(), msg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 添加文本后缀Drawable图标
     */
    private void appendBitmapIcon(String suffixBitmap, UIMessage message, View view) {
        // Acts only on messages whose text is empty. It fills them with a direction-dependent
        // string, then appends a bitmap icon after it.
        SpannableStringBuilder content = message.getTextMessageContent();
        if (TextUtils.isEmpty(content)) {
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                content.append(Strings.text(""));
            } else if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                content.append(Strings.text(""));
            }

            Bitmap bitmap = null;
            // The cast means the bound view must be a TextView. The icon size is derived from its
            // text size in pixels.
            int maxIconSize = (int) ((TextView) view).getTextSize();

            try {
                if (!TextUtils.isEmpty(suffixBitmap)) {
                    // The resource name is the URI's last path segment, cut before the separator
                    // from Strings.text. If the separator is absent, indexOf gives -1, substring
                    // throws, and the error is logged before the cache lookup below.
                    List<String> segments = Uri.parse(suffixBitmap).getPathSegments();
                    String resName = segments.get(segments.size() - 1);
                    bitmap = BitmapLoader.loadResourceBitmap(resName.substring(0, resName.indexOf(Strings.text(""))), view.getContext());
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            if (bitmap == null) {
                // The second source is the bitmap cache, looked up by the whole string with a 150
                // by 150 size.
                bitmap = BitmapLoader.loadCachedBitmap(suffixBitmap, 150, 150);
            }

            // The last fallback is a fixed bundled resource. If it also fails, no icon is
            // appended.
            if (bitmap == null) {
                try {
                    bitmap = BitmapLoader.loadResourceBitmap(Strings.text(""), view.getContext());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                int bitmapWidth = drawable.getIntrinsicWidth(); //图片宽度
                int bitmapHeight = drawable.getIntrinsicHeight(); //图片高度

                // Only icons smaller than the text size in both dimensions are scaled up. Larger
                // ones keep their intrinsic size.
                if (bitmapWidth < maxIconSize && bitmapHeight < maxIconSize) {
                    float widthRate = 1.0f * maxIconSize / bitmapWidth;
                    float heightRate = 1.0f * maxIconSize / bitmapHeight;

                    // The smaller ratio is used so neither side exceeds maxIconSize. For example,
                    // with a size of 40 and a 20 by 10 bitmap, the ratios are 2 and 4, giving
                    // bounds of 40 by 20.
                    if (widthRate < heightRate) {
                        bitmapWidth = maxIconSize;
                        bitmapHeight = (int) (bitmapHeight * widthRate);
                    } else {
                        bitmapWidth = (int) (bitmapWidth * heightRate);
                        bitmapHeight = maxIconSize;
                    }
                }
                //图片位置x轴、y轴、图片宽度、图片高度
                drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

                content.append("   ");
                // The span covers only the last of the three appended spaces, so the image is
                // drawn there with blank space before it.
                content.setSpan(span, content.length() - 1, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}

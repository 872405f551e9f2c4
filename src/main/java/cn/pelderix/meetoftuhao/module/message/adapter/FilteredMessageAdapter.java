/*
 * Wraps the IM kit's message list adapter to drop some messages and rewrite others before display.
 * Every add call is routed through addFiltered, which reads the message's extra string via
 * ImMessageHelper. It skips the message when isBlocked finds a matching value in that JSON. At
 * bind time, text messages from one specific sender are rewritten when the current user has no
 * valid profile, and are then bound by the base adapter.
 */
package cn.pelderix.meetoftuhao.module.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.utils.ImMessageHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class FilteredMessageAdapter extends MessageListAdapter {

    @Override
    public void add(Object object) {
        // The cast assumes only UIMessage objects are added; any other object throws
        // ClassCastException.
        addFiltered((UIMessage) object);
    }

    public FilteredMessageAdapter(Context context) {
        super(context);
    }

    public void addFiltered(UIMessage uiMessage) {
        String extra = ImMessageHelper.extractMessageExtra(uiMessage.getMessage());
        if (!isBlocked(extra)) {
            super.add(uiMessage);
        }
    }

    /**
     * Returns false for an empty extra, for unparseable JSON (the exception is only printed), for
     * a null or absent key, and for a value that matches neither compared string.
     */
    private boolean isBlocked(String extra) {
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject extraObject = new JSONObject(extra);
                if (!extraObject.isNull(Strings.text(""))) {
                    String value = extraObject.optString(Strings.text(""));
                    if (TextUtils.equals(value, Strings.text("")) || TextUtils.equals(value, Strings.text(""))) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void bindView(View v, int position, UIMessage data) {
        // The rewrite happens before super.bindView, so the base adapter renders the replaced
        // text.
        if (TextUtils.equals(data.getSenderUserId(), Strings.text("")) && !MyApplication.hasValidProfile()) {
            MessageContent content = data.getContent();
            if (content instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) content;
                String oldContent = textMessage.getContent();
                if (!TextUtils.isEmpty(oldContent) && oldContent.contains(Strings.text(""))) {
                    textMessage.setContent(Strings.text(""));
                }
            }
        }
        super.bindView(v, position, data);
    }
}

/*
 * Offers to open a WeChat mini program after a server check. onCreate increments and logs a stored
 * int, reads the User from the intent, binds the views, and lets bindData choose between the two
 * layouts. Either launch button logs an event. For a VIP user without the miniProgramLaunched
 * flag, it also sends request 301. onSuccess2 then opens the mini program from the returned appId,
 * userName and path, and sets the flag so that later taps just close the screen.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.pay.activity.PayActivity1;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import frame.util.PrefsStore;
import frame.analytics.EventHelper;
import frame.http.model.ResponseWrapper;

import org.json.JSONObject;

public class LaunchMiniProActivity extends BaseActivity implements View.OnClickListener {
    private User user;
    private ImageButton proButton, refuseButton;
    private Button launchButton;
    private RelativeLayout launchLayout, progressLayout;
    private TextView nickText;
    private TextView contentText;
    private SimpleDraweeView portraitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_launch_mini_pro_layout);

        // Reads a stored int, adds one and writes it back each time the screen is created; the
        // next line logs a stored value through EventHelper.
        PrefsStore.putInt(Strings.text(""), PrefsStore.getInt(Strings.text("")) + 1);
        EventHelper.logEventAInt(PrefsStore.getInt(Strings.text("")));

        // The user may be absent; bindData then skips the nickname and portrait and shows
        // launchLayout.
        user = (User) getIntent().getSerializableExtra(Strings.text(""));

        checkDateChange();
        bindData();
    }

    private void checkDateChange() {
        launchLayout = (RelativeLayout) this.findViewById(R.id.yh_launch_mini_pro_rl);
        launchButton = (Button) this.findViewById(R.id.yh_launch_mini_pro_btn);

        progressLayout = (RelativeLayout) this.findViewById(R.id.yh_launch_mini_pro_pro_rl);
        nickText = (TextView) this.findViewById(R.id.yh_launch_mini_pro_nick_tv);
        contentText = (TextView) this.findViewById(R.id.yh_launch_mini_pro_content_tv);

        proButton = (ImageButton) this.findViewById(R.id.yh_launch_mini_pro_pro_btn);
        refuseButton = (ImageButton) this.findViewById(R.id.yh_launch_mini_pro_refuse_btn);
        portraitView = (SimpleDraweeView) this.findViewById(R.id.yh_launch_mini_pro_portrait_sdv);

        launchButton.setOnClickListener(this);
        proButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
    }

    private void bindData() {
        if (user != null) {
            nickText.setText(user.getNickname());
            portraitView.setImageURI(CommonUtils.sanitizePrefix(user.getHeadImage()));
        }

        // The progress layout replaces launchLayout only when a user was passed and the stored int
        // read here is anything but 1; a null user always gets launchLayout.
        if (PrefsStore.getInt(Strings.text("")) != 1 && user != null) {
            launchLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            launchLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both launch buttons share one path: they log an event, then check before requesting.
            case R.id.yh_launch_mini_pro_btn:
            case R.id.yh_launch_mini_pro_pro_btn:
                EventHelper.logEventBInt(PrefsStore.getInt(Strings.text("")));
                checkAndPay();
                break;
            case R.id.yh_launch_mini_pro_refuse_btn:
                finish();
                break;
        }
    }

    private void checkAndPay() {
        // Once the miniProgramLaunched flag is set, or for a non-VIP user, a tap just closes the
        // screen instead of sending request 301.
        if (!PrefsStore.getBoolean(Strings.text("miniProgramLaunched")) && MyApplication.isVip()) {
            // The reply arrives in onSuccess2 under request code 301.
            ApiRequests.buildAmountPairRequest((long) PayActivity1.getChannelCode(2), 0, MyApplication.currentUser.getUserId()).send(getSelf(), 301, Strings.text(""));
        } else {
            finish();
        }
    }

    /**
     * Any progress callback closes the screen.
     */
    @Override
    public void onProgress(int progress) {
        super.onProgress(progress);
        finish();
    }

    @Override
    public void onSuccess2(ResponseWrapper response, int requestCode) {
        super.onSuccess2(response, requestCode);
        dismissDialog();
        JSONObject json = response.getJson();
        switch (requestCode) {
            case 301:
                // Only a status of 0 goes on. Any other value leaves the screen open with the
                // dialog dismissed.
                if (json.optInt(Strings.text("")) == 0) {
                    String currAppId = json.optString(Strings.text("appId"));
                    String wxId = json.optString(Strings.text("userName"));
                    String path = json.optString(Strings.text("path"));
                    // Both appId and userName must be non-empty, while path may be empty and is
                    // passed as is. Either way the screen closes below.
                    if (!TextUtils.isEmpty(currAppId) && !TextUtils.isEmpty(wxId)) {
                        IWXAPI api = WXAPIFactory.createWXAPI(LaunchMiniProActivity.this, currAppId);
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = wxId;
                        req.path = path;
                        req.miniprogramType = 0;
                        api.sendReq(req);

                        EventHelper.logEventCInt(PrefsStore.getInt(Strings.text("")));
                        // Setting the flag after sendReq makes checkAndPay finish without a
                        // request on later taps.
                        PrefsStore.putBoolean(Strings.text("miniProgramLaunched"), true);
                    }

                    finish();
                }
                break;
        }
    }
}

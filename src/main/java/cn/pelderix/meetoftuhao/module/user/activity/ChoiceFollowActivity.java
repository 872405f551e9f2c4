/*
 * Lets the signed-in user pick one user from a paged list and returns that choice to the caller.
 * onCreate reads an optional title and Goods from the intent, shows a prompt built from the goods,
 * and adds a GoodsUserListFragment that works with the shared UserChoiceContactsAdapter. Taps come
 * back through the handler, which checks the pick against the goods and either refuses it with a
 * toast or finishes with RESULT_OK and the user in an extra. onSuccess2 also finishes with
 * RESULT_OK when a request with code 662 succeeds.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.base.view.TopDefaultBar;
import cn.pelderix.meetoftuhao.module.user.adapter.UserChoiceContactsAdapter;
import cn.pelderix.meetoftuhao.module.user.list.GoodsUserListFragment;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.bean.PageList;
import frame.http.model.ResponseWrapper;

import org.json.JSONObject;

public class ChoiceFollowActivity extends BaseActivity {

    private LinearLayout promptLayout;
    private TextView promptText;
    private UserChoiceContactsAdapter adapter;
    private GoodsUserListFragment followFragment;
    private User selectedUser;
    private PageList<User> users;
    private String title;
    private Goods goods;

    /**
     * Gets picks from the adapter, which is constructed with this handler; message 111 carries the
     * tapped User in msg.obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111: {
                    selectedUser = (User) msg.obj;
                    // Rejects a user whose height exceeds goods.getCategory(): with category 170,
                    // a height of 175 is refused and 165 accepted. A null height or a missing
                    // goods skips the check.
                    if (goods != null && selectedUser.getHeight() != null
                            && selectedUser.getHeight() > goods.getCategory()) {
                        showToast2(Strings.text(""));
                        return;
                    }
                    Intent intent = new Intent();
                    // The returned extra is the adapter's clickedUser field, not msg.obj.
                    intent.putExtra(Strings.text(""),
                            adapter.clickedUser);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.getCurrentVipId() == null) { // 用戶未登錄
            ActivityNavigator.startActivityIfLoggedIn(getSelf(),
                    ChoiceFollowActivity.class);
            finish();
        } else {
            setContentView(R.layout.yh_user_myfollows);
            // Both extras may be absent; a null goods hides the prompt and disables the height
            // check, and an empty title is replaced below.
            title = getIntent().getStringExtra(Strings.text(""));
            goods = (Goods) getIntent().getSerializableExtra(Strings.text(""));
            // Runs after setContentView, which it needs to find the prompt views, and after goods
            // is read, which decides whether the prompt shows.
            checkDateChange();
            if (TextUtils.isEmpty(title)) {
                title = Strings.text("");
            }
            TopDefaultBar top = new TopDefaultBar(getSelf(),
                    findViewById(R.id.yh_top));
            top.setTopContent(R.drawable.x_yh_top_back, title);
            top.leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // An empty PageList is shared with the adapter, and the fragment receives that adapter
            // along with the current vipId and goods.
            users = new PageList<User>();
            adapter = new UserChoiceContactsAdapter(getSelf(), users,
                    handler);
            followFragment = new GoodsUserListFragment(adapter,
                    MyApplication.getCurrentVipId(), goods);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The fragment goes into choice_myfollows_rl; commit schedules the transaction rather
            // than running it at once.
            ft.add(R.id.choice_myfollows_rl, followFragment);
            ft.commit();
        }
    }

    private void checkDateChange() {
        promptLayout = (LinearLayout) findViewById(R.id.choice_promt_ll);
        promptText = (TextView) findViewById(R.id.choice_promt_tx);
        if (goods != null) { // 如果不為空顯示提示信息
            String suffix = getPromptSuffix();
            int category = goods.getCategory();
            // The prompt concatenates fixed texts with the goods category number and the
            // type-dependent suffix.
            promptText.setText(Strings.text("")
                    + category + Strings.text("") + suffix
                    + Strings.text(""));
            promptLayout.setVisibility(View.VISIBLE);
        } else {
            promptLayout.setVisibility(View.GONE);
        }
    }

    private String getPromptSuffix() {
        String suffix;
        // Types 0 and 1 each map to their own text; any other value gives an empty suffix, so the
        // prompt still builds.
        switch (goods.getType()) {
            case 0:
                suffix = Strings.text("");
                break;
            case 1:
                suffix = Strings.text("");
                break;
            default:
                suffix = "";
                break;
        }
        return suffix;
    }

    @Override
    public void onSuccess2(ResponseWrapper response, int requestCode) {
        JSONObject json = response.getJson();
        int errorCode = json.optInt(Strings.text(""));
        if (errorCode != 0) {
            showToast2(""
                    + json.optString(Strings.text("")));
        }
        // An error code only shows the server message; success with code 662 confirms with a toast
        // and returns RESULT_OK with an empty intent.
        if (errorCode == 0 && requestCode == 662) {
            showToast2(Strings.text(""));
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

}

/*
 * Lists the users who praised one dynamic. The dynamic id comes from the intent, and a
 * DynamicPraiseFragment placed in the page container receives that id together with a
 * DynamicPraiseAdapter built over an initially empty PageList.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.DynamicPraiseAdapter;
import cn.pelderix.meetoftuhao.module.dynamic.detail.DynamicPraiseFragment;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;

/**
 * ******************************************
 * 类描述：显示点赞用户
 * <p>
 * ******************************************
 */

public class DynamicPraiseActivity extends BaseActivity {
    /**
     * Starts empty; the adapter is built over this same instance.
     */
    PageList<User> users = new PageList<User>();//分页显示点赞用户数据
    long dynamicId;//动态id
    private DynamicPraiseFragment listFragment;//显示动态点赞用户数据的Fragment

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_dynamic_praise_main);
        ((LinearLayout) findViewById(R.id.dynamic_praise_top_return_ll))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // -111 stands for an absent extra and makes the activity finish.
        dynamicId = getIntent().getLongExtra(Strings.text(""), -111l);
        if (dynamicId == -111l)
            finish();

        // The fragment receives both the adapter and the id, and replaces whatever the container
        // holds.
        listFragment = new DynamicPraiseFragment(createAdapter(users), dynamicId);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.dynamic_praise_listview_rl, listFragment);
        transaction.commit();
    }


    /**
     * Returns the concrete praise adapter under its paging base type, bound to this activity and
     * the given list.
     */
    private BasePageAdapter<User> createAdapter(PageList<User> users) {
        return new DynamicPraiseAdapter(getSelf(), users);
    }

}

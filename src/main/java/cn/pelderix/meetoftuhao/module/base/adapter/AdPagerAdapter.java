/*
 * Shows one image page per ad in a view pager, and reports taps to a handler. The constructor
 * builds one page view per ad, in list order, so the page count and each view's index follow the
 * ads list. instantiateItem fills a page's image from its ad's title and sets a click that posts
 * that ad to the handler. destroyItem detaches the same view, so pages are reused rather than
 * inflated again.
 */
package cn.pelderix.meetoftuhao.module.base.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Ad;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class AdPagerAdapter extends PagerAdapter {

    private Context context;
    private Handler handler;

    private List<View> views;
    private List<Ad> ads;

    public AdPagerAdapter(Context context,final Handler handler,List<Ad> ads ) {

        this.context=context;
        this.handler=handler;
        this.ads=ads;
        initViews();
    }

    private void initViews(){
        views= new ArrayList<View>();
        LayoutInflater inflater=LayoutInflater.from(context);
        for(int i=0;i<ads.size();i++){
            // Inflated with a null parent, so the view is not attached here; instantiateItem adds
            // it to the pager container later.
            View convertView = inflater.inflate(R.layout.yh_base_home_ads_imageview, null);
            views.add(convertView);
        }
    }

    /**
     * Holds only the image view of the page most recently instantiated; each instantiateItem call
     * overwrites it.
     */
    private SimpleDraweeView imageView;

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View convertView=views.get(position);
        imageView=(SimpleDraweeView)convertView.findViewById(R.id.home_ads_imageview);
        imageView.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(ads.get(position).getTitle())));
        // Removing the view first keeps addView from failing when the same pre-built view is still
        // attached to the container.
        container.removeView(views.get(position));
        container.addView(views.get(position));

     imageView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
           // Posts message code 33 with the tapped ad as its object; the handler decides what to
           // do with it.
           handler.obtainMessage(33, ads.get(position)).sendToTarget();
         }
     });
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position)); // 删除页卡
    }

    @Override
    public int getCount() {
        return views.size();// 返回页卡的数量
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // This identity check works because instantiateItem returns the page view itself as the
        // page key.
        return arg0 == arg1;
    }
}

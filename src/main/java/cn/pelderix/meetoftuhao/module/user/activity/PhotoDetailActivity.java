/*
 * Shows a swipeable full-screen gallery of the Pic list passed in the launching Intent, starting
 * at a given index, and keeps a page counter plus praise and comment counts in step with the
 * selected page. Every page view is inflated up front. When the pager instantiates a page, Fresco
 * loads the small image first and then the big one, and a postprocessor scales the decoded bitmap
 * and posts it through a Handler, which swaps the drawee for a zoomable PhotoView. Praise or
 * comment taps open a detail screen (request 551) whose returned counts are copied back into
 * matching Pic entries. Deleting sends request 223 and, on success, removes the picture before the
 * list is handed back as the result.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.module.base.view.photoview.HackyViewPager;
import cn.pelderix.meetoftuhao.module.base.view.photoview.PhotoView;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicVideoPicDetailActivity;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import frame.util.Logger;
import frame.http.model.ResponseWrapper;
import frame.image2.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PhotoDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

    /**
     * Pager adapter over the pre-inflated pageViews, where index i shows pics.get(i).
     */
    class PhotoPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // One view per picture, built in initViewPager, so the count tracks pics as it was at
            // creation.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are kept in pageViews and re-added in instantiateItem, so they must be
            // detached here; adding a View that still has a parent throws.
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            System.out.println(Strings.of("") + position);
            // Reuses the view inflated earlier for this index instead of inflating a new one.
            View view = pageViews.get(position);
            final ImageView loadingView = (ImageView)view.findViewById(R.id.yh_user_photo_detail_item_loading);
            final PhotoView imageView = (PhotoView)view.findViewById(R.id.yh_user_photo_detail_item_img);
            final SimpleDraweeView draweeView = (SimpleDraweeView)view.findViewById(R.id.yh_user_photo_detail_item_sdvimg);
            // The Handler hides the drawee once the bitmap reaches the PhotoView, so a
            // re-instantiated page must show it again before loading.
            draweeView.setVisibility(View.VISIBLE);
            // The small URL serves both as the low-res preview and as the fallback source that
            // ImageLoadListener retries with on failure.
            final Uri uri1 =Uri.parse(CommonUtils.sanitizePrefix(pics.get(position).getSmallUrl()));
            final com.facebook.drawee.controller.AbstractDraweeController controller2 ;

            Uri uri2 =Uri.parse(CommonUtils.sanitizePrefix(pics.get(position).getBigUrl()));
            ImageRequestBuilder builder2= ImageRequestBuilder.newBuilderWithSource(uri2);
            // The decode target is half the screen, e.g. a 1080x1920 screen decodes toward
            // 540x960.
            builder2.setResizeOptions(new ResizeOptions(MyApplication.deviceInfo.width/2,MyApplication.deviceInfo.height/2));
            // The postprocessor receives the decoded big bitmap and hands a scaled copy to the
            // PhotoView.
            builder2.setPostprocessor(new BitmapRequestListener(imageView,draweeView,loadingView));
            ImageRequest imageRequest2 = builder2.build();
            
            // Passing the drawee's old controller lets Fresco reuse it when this page is loaded
            // again.
            com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controllerBuilder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
            .setControllerListener(new ImageLoadListener(loadingView, draweeView, uri1, imageView))
            .setLowResImageRequest(ImageRequest.fromUri(uri1))
            .setImageRequest(imageRequest2)
            .setOldController(draweeView.getController());
            controller2 = controllerBuilder.build();
            draweeView.setController(controller2);
            container.addView(view);
            return view;
        }
        /**回调获取图片的宽高，并做处理
         */
        class BitmapRequestListener extends com.facebook.imagepipeline.request.BasePostprocessor{
        	/**
        	 * Views of one page, carried through to the Handler message.
        	 */
        	private PhotoView photoView;
        	private SimpleDraweeView draweeView;
        	private ImageView loadingView;
			public BitmapRequestListener(PhotoView photoView,SimpleDraweeView draweeView,ImageView loadingView){
	           this.photoView=photoView;
	           this.draweeView=draweeView;
	           this.loadingView=loadingView;
	        }
			@Override
			public String getName() {
				return Strings.of("");
			}
			@Override
			public void process(Bitmap pBitmap) {
				// Default target is two-thirds of the screen, divided before multiplying: 1080/3*2
				// = 720 and 1920/3*2 = 1280.
				int w = MyApplication.deviceInfo.width/3*2;
		        int h = MyApplication.deviceInfo.height/3*2;
		        // If either side exceeds spacing, only the target of the longer side is replaced
		        // by spacing; e.g. a 2000x1500 bitmap gets w = spacing while h stays 1280.
		        if (pBitmap.getWidth() > MyApplication.deviceInfo.spacing 
		                || pBitmap.getHeight() > MyApplication.deviceInfo.spacing){
		            if(pBitmap.getWidth() > pBitmap.getHeight()){
		                w = MyApplication.deviceInfo.spacing;
		            }else{
		                h = MyApplication.deviceInfo.spacing;
		            }
		        }
		        Bitmap bitmap = BitmapUtils.scaleBitmap(pBitmap,w,h);
		        // The four objects travel in one map so a single message carries them to the
		        // Handler.
		        ConcurrentHashMap<Object,Object> cHashMap =new ConcurrentHashMap<Object,Object>();
		        cHashMap.put(Strings.of(""),photoView);
		        cHashMap.put(Strings.of(""),bitmap);
		        cHashMap.put(Strings.of(""),draweeView);
		        cHashMap.put(Strings.of(""),loadingView);
		        // Fresco runs postprocessors off the main thread, so the views are updated through
		        // the Handler, which is bound to the thread that built the adapter.
		        handler.obtainMessage(100, cHashMap).sendToTarget();
			}    	
        }
        /**
         * 用来接收用handler发来的message
         */
        private Handler handler =new Handler(){
        	// Message 100 carries the map built in BitmapRequestListener.process.
        	@SuppressWarnings("unchecked")
        	@Override
        	public void handleMessage(Message msg) {
        		switch (msg.what) {
				case 100:
					ConcurrentHashMap<Object,Object> mapViews = (ConcurrentHashMap<Object,Object>) msg.obj;
					if(mapViews!= null){
						PhotoView photoView = (PhotoView)mapViews.get(Strings.of(""));
						Bitmap bitmap = (Bitmap)mapViews.get(Strings.of(""));
						// The drawee is hidden only when the PhotoView actually got a bitmap;
						// otherwise the drawee stays visible.
						if (photoView != null && bitmap != null){
							photoView.setImageBitmap(bitmap);
							SimpleDraweeView simpleDraweeView =(SimpleDraweeView)mapViews.get(Strings.of(""));
							if(simpleDraweeView!=null){
								simpleDraweeView.setImageBitmap(null);
								simpleDraweeView.setVisibility(View.GONE);
							}
						}
						//stop动画
						ImageView loadingImageView=(ImageView)mapViews.get(Strings.of(""));
						// The loading spinner is stopped and hidden whether or not a bitmap was
						// set.
						if(loadingImageView!=null){
							((AnimationDrawable)loadingImageView.getDrawable()).stop();
							loadingImageView.setVisibility(View.GONE);
						}
					}
					break;

				default:
					break;
				}
        	}
        };
        /**
         * 加载完成或失败时停止加载动画，失败时改用小图地址重新请求
         */
        class ImageLoadListener extends com.facebook.drawee.controller.BaseControllerListener<ImageInfo>{
        	/**
        	 * The loading view, its animation and the retry inputs for one page.
        	 */
        	private ImageView loadingView;
        	private AnimationDrawable animation;
        	private SimpleDraweeView draweeView;
        	private Uri uri;
        	private PhotoView photoView;
        	public ImageLoadListener(ImageView loadingView,SimpleDraweeView draweeView,Uri uri,PhotoView photoView){
        		this.loadingView=loadingView;
        		this.draweeView=draweeView;
        		this.uri=uri;
        		this.photoView=photoView;
        		// The loading view's drawable must be an AnimationDrawable, or this cast fails.
        		// The animation only starts if the view is visible.
        		this.animation =  (AnimationDrawable)loadingView.getDrawable();
        		if(loadingView.getVisibility()==View.VISIBLE){
        			animation.start();
        		}
        	}
	            @Override 
	            public void onFinalImageSet(String id, ImageInfo imageInfo,
	            		Animatable anim) {
	            	// A final image means loading is done, so the spinner is removed even before
	            	// the postprocessed bitmap reaches the PhotoView.
	            	animation.stop();
	            	loadingView.setVisibility(View.GONE);
	            }
	
	            @Override    
	            public void onFailure(String id, Throwable throwable) {
	            	// The retry keeps the same half-screen resize and postprocessor but sets no
	            	// controller listener, so a failure of this retry triggers no further retry.
	            	animation.stop();
	            	loadingView.setVisibility(View.GONE);
	            	ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
	                builder.setResizeOptions(new ResizeOptions(MyApplication.deviceInfo.width/2,MyApplication.deviceInfo.height/2));
	                ImageRequest imageRequest = builder.setPostprocessor(new BitmapRequestListener(photoView,draweeView,loadingView))
	        		.build();
	                com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controllerBuilder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
	                .setImageRequest(imageRequest)
	                .setOldController(draweeView.getController());
	            	com.facebook.drawee.controller.AbstractDraweeController controller =controllerBuilder.build();
	            	draweeView.setController(controller);
	            }
		}
}
    /**
     * The list received from the Intent. It is mutated here (counts updated, entries removed) and
     * returned as the activity result.
     */
    private List<Pic> pics;
    /**
     * Index of the page being shown; onPageSelected keeps it current and the click handlers read
     * it.
     */
    private int position;
    private HackyViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    private List<View> pageViews;
    private TextView topText;
    private LinearLayout backLayout;
    private LinearLayout praiseLayout;
    private LinearLayout commentLayout;
    private TextView praiseNumText;
    private TextView commentNumText;
    /**
     * Set from the "mine" extra; when false the delete button is hidden.
     */
    private boolean canDelete = false;
    private ImageView deleteButton;
    @SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be found before listeners are bound, and the pager and
        // counters both need pics and the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_user_photo_detail_page);
        // The extra is required, since initViewPager reads its size.
        pics = (ArrayList<Pic>)getIntent().getSerializableExtra(Strings.of("pics"));
        position = getIntent().getIntExtra(Strings.of("position"), 0);
        canDelete = getIntent().getBooleanExtra(Strings.of("mine"), false);
        initViews();
        bindClickListeners();
        initViewPager();
        updateCounters();
    }

    private void initViews(){
        backLayout = (LinearLayout)findViewById(R.id.yh_user_photo_detail_back_ly);
        topText = (TextView)findViewById(R.id.yh_user_photo_detail_top_tx);
        viewPager = (HackyViewPager)findViewById(R.id.yh_user_photo_detail_viewpager);
        praiseLayout = (LinearLayout)findViewById(R.id.yh_user_photo_detail_praise_ly);
        commentLayout = (LinearLayout)findViewById(R.id.yh_user_photo_detail_comment_ly);
        praiseNumText = (TextView)findViewById(R.id.yh_user_photo_detail_praise_num);
        commentNumText = (TextView)findViewById(R.id.yh_user_photo_detail_comment_num);
        deleteButton = (ImageView)findViewById(R.id.yh_user_photo_detail_del);
        if(!canDelete){
            deleteButton.setVisibility(View.GONE);
        }
    }
    private void bindClickListeners(){
        backLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }
    private void initViewPager(){
        pageViews = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent, because the pager attaches each view itself in
        // instantiateItem.
        for(int i = 0 ; i < pics.size() ; i++){
            View view = inflater.inflate(R.layout.yh_user_photo_detail_page_item, null);
            pageViews.add(view);
        }
        // Keeps one page on each side of the current one alive, which bounds how many pages load
        // images at once.
        viewPager.setOffscreenPageLimit(1);
        //设置页面之间的间距
        viewPager.setPageMargin(1);
        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The page is selected before the change listener is registered, so onPageSelected does
        // not fire for it; onCreate calls updateCounters instead.
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(this);
    }

    private void updateCounters(){
        // position + 1 is added as numbers before string concatenation, so index 2 of 5 shows 3,
        // then the separator, then 5.
        topText.setText(position + 1 + Strings.of("") + pics.size());
        praiseNumText.setText(String.valueOf(pics.get(position).getPraiseCount()));
        commentNumText.setText(String.valueOf(pics.get(position).getCommentCount()));
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Redraws the pager on every scroll step while it exists.
        if(viewPager!=null){
            viewPager.invalidate();
        }

    }

    @Override
    public void onPageSelected(int arg0) {
        // Tracks the new index so counters and click actions refer to the visible picture.
        position = arg0;
        updateCounters();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // The result is set before finishing so the caller gets the current list.
            case R.id.yh_user_photo_detail_back_ly:
            	checkDateChange();
                finish();
                break;
            case R.id.yh_user_photo_detail_praise_ly:
            case R.id.yh_user_photo_detail_comment_ly:
                // Wraps the current picture in a single Dynamic holding one picture, so the detail
                // screen opens at position 0 of a one-element list.
                Pic singleCurrentPic = pics.get(position);
                List<Dynamic> dynamicList =new ArrayList<Dynamic>();
                Dynamic dynamic =new Dynamic();
                dynamic.setUserId(singleCurrentPic.getUserId());
                dynamic.setId(singleCurrentPic.getId());
                dynamic.setType(1);
                dynamic.setSingleFlag(1);
                dynamic.setPraiseCount(singleCurrentPic.getPraiseCount());
                dynamic.setCommentCount(singleCurrentPic.getCommentCount());
                ArrayList<MultiPictureBean> pictureList =new ArrayList<MultiPictureBean>();
                MultiPictureBean multiDynamic =new MultiPictureBean();
                multiDynamic.setUrl(singleCurrentPic.getBigUrl());
                multiDynamic.setThumbUrl(singleCurrentPic.getSmallUrl());
                multiDynamic.setExtra(singleCurrentPic.getExtra());
                pictureList.add(multiDynamic);
                dynamic.setPictures(pictureList);
                dynamicList.add(dynamic);
                Intent singleIntent =new Intent(getSelf(),DynamicVideoPicDetailActivity.class);
                singleIntent.putExtra(Strings.of("dynamics"),(Serializable)dynamicList);
                singleIntent.putExtra(Strings.of("position"),0);
                // 551 is matched in onActivityResult to copy the returned counts back.
                startActivityForResult(singleIntent, 551);
                break;
            case R.id.yh_user_photo_detail_del:
                // Only the current picture's id is sent, as a string; the user id list is sent
                // empty.
                List<String> userids = new ArrayList<String>();
                List<String> picIds = new ArrayList<String>();
                picIds.add("" + (pics.get(position).getId()));
                final PromptDialog dialog = new PromptDialog(getSelf(), R.style.Dialog);
                dialog.setPromptText(Strings.of(""));
                dialog.setConfirmListener(new PromptDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        showWaitDialog(Strings.of(""));
                        // 223 identifies this request when its response reaches onSuccess2.
                        ApiRequests.buildDeletePhotosRequest(userids, picIds).send(PhotoDetailActivity.this.getSelf(), 223, Strings.of(""));
                    }
                });
                dialog.show();
                break;
        }
    }
    @Override
	public void onSuccess2(ResponseWrapper json, int requestCode) {
		// Closes the wait dialog opened in onConfirm before the response is read.
		dismissDialog();
		JSONObject obj = json.getJson();
		Logger.log(Strings.of(""), obj.toString());
		switch(requestCode){
		case 223:
			// optInt returns 0 when the key is absent, so a reply with no status field takes the
			// success branch.
			if(obj.optInt(Strings.of("")) == 0){
                showToast2(Strings.of(""));
                // Removes the deleted picture so the list returned to the caller no longer
                // contains it.
                pics.remove(position);
                checkDateChange();
                finish();
            }else{
                showToast2(obj.optString(Strings.of("")));
            }
			break;
		}
	}
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Sets the result on any key before the base handling runs, so leaving by the back key
        // also returns the list.
        checkDateChange();
        return super.handleKeyDown(keyCode, event);
    }

    /**
     * Can be called more than once; the last setResult before finish is what the caller receives.
     */
    public void checkDateChange(){
        Intent intent = new Intent();
        intent.putExtra(Strings.of(""), (Serializable)pics);
        setResult(RESULT_OK, intent);
    }
	private long toLongValue(Long lon) {
        // Maps a null id to 0 so callers can compare without unboxing null.
        return lon == null ? 0 : Long.valueOf(lon);
    }
//动态详情回调
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is RESULT_OK; cancelled or failed results leave the counts unchanged.
        if(resultCode == -1){
            switch (requestCode){
                case 551:
                    List<Dynamic> list =(ArrayList<Dynamic>)data.getSerializableExtra(Strings.of(""));
                    // Only the first Dynamic is read, matching the one-element list sent on click.
                    Dynamic currentDynamic =list.get(0);
                    for(Pic owpic : pics) {
                        // Ids are compared as strings. A Pic with a null or zero user id matches
                        // any user, and the short-circuit skips equals on a null user id.
                        if((toLongValue(owpic.getUserId())==0L || owpic.getUserId().equals(currentDynamic.getUserId())) && ("" + owpic.getId()).equals("" + currentDynamic.getId())) {
                            owpic.setCommentCount(currentDynamic.getCommentCount());
                            owpic.setPraiseCount(currentDynamic.getPraiseCount());
                        }
                    }
                    // Refreshes the counters in case the updated Pic is the one on screen.
                    updateCounters();
                    break;
                }
        }
    }
}

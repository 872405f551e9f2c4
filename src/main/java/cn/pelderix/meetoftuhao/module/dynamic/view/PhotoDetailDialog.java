/*
 * Shows a list of pictures full-screen in a swipeable pager inside a dialog, and can ask the
 * caller to delete the picture on screen. After construction, showPhotos must be called: it
 * inflates one page view per picture and gives them to the inner adapter, which starts loading a
 * picture each time the pager adds its page. A picture is either decoded by AsyncImageLoader
 * straight into the PhotoView, or fetched through Fresco into a SimpleDraweeView. On the Fresco
 * path a postprocessor scales the bitmap and posts it to a handler, which moves it into the
 * PhotoView and hides the drawee and spinner. currentPosition is shared by the page-change
 * callback and the delete button.
 */
package cn.pelderix.meetoftuhao.module.dynamic.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.base.view.photoview.HackyViewPager;
import cn.pelderix.meetoftuhao.module.base.view.photoview.PhotoView;
import cn.pelderix.meetoftuhao.module.base.view.photoview.PhotoViewAttacher.OnPhotoTapListener;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.module.dynamic.task.AsyncImageLoader;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import frame.image2.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PhotoDetailDialog extends Dialog implements ViewPager.OnPageChangeListener, View.OnClickListener{
	
	private HackyViewPager viewPager;
	//关闭按钮
	private LinearLayout cancelButton;
	//删除按钮
	private Button deleteButton;
	
	private List<MultiPictureBean> photos;
	
	private PhotoPagerAdapter adapter;
	/**
	 * Index of the page on screen; set by showPhotos and updated by onPageSelected, so the delete
	 * message reports the page the user is looking at, not the one first opened.
	 */
	private int currentPosition;
	
	/**
	 * One inflated view per picture, in the same order as photos; the adapter holds this same
	 * list, so pager position i always maps to photos.get(i).
	 */
	private List<View> pageViews = new ArrayList<View>();
	
	/**
	 * Chooses the loading path in instantiateItem: true decodes the url with AsyncImageLoader,
	 * false loads through Fresco with the thumbnail first.
	 */
	private boolean decodeLocally = true;
	
	private Handler messageHandler;
	/**
	 * A null handler hides the delete button, since no one would receive the delete request.
	 */
	public PhotoDetailDialog(Context context , Handler messageHandler , boolean decodeLocally) {
		super(context, R.style.Dialog);
		setContentView(R.layout.yh_dynamic_photo_detail_dialog);
		Window dialogWindow = getWindow();
		// The window spans the screen width while its height wraps the content.
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialogWindow.setWindowAnimations(R.style.photo_detail_dialog_style);
		this.messageHandler = messageHandler;
		this.decodeLocally = decodeLocally;
		viewPager = (HackyViewPager) findViewById(R.id.photo_detail_viewpager);
		cancelButton = (LinearLayout) findViewById(R.id.photo_detail_cancel);
		deleteButton = (Button) findViewById(R.id.photo_detail_del);
		viewPager.setOnPageChangeListener(this);
		cancelButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		if(this.messageHandler == null) {
			deleteButton.setVisibility(View.GONE);
		}
	}
	public void showPhotos(int currentPosition , List<MultiPictureBean> photos) {
		// A null list becomes an empty one, so populatePages builds an empty pager instead of
		// failing on photos.size().
		this.photos = photos==null?new ArrayList<MultiPictureBean>():photos;
		this.currentPosition = currentPosition;
		populatePages();
	};
	private void populatePages(){
		// Cleared first so a second showPhotos call rebuilds the pages instead of appending to the
		// old set.
		pageViews.clear();
		LayoutInflater inflater = getLayoutInflater();
		View view = null;
		for (int i = 0; i < photos.size(); i++) {
			// Inflated without a parent because instantiateItem adds the view to the pager later.
			view = inflater.inflate(R.layout.yh_user_photo_detail_page_item, null);
			pageViews.add(view);
		}
		// Keeps one page on each side attached; pages further away go through destroyItem.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setPageMargin(1);
		adapter = new PhotoPagerAdapter(pageViews);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPosition);
	}
	/**
	 * Serves pre-built views by position instead of inflating on demand; every time a page is
	 * attached again, instantiateItem starts a fresh image load for it.
	 */
	class PhotoPagerAdapter extends PagerAdapter {
		/* 界面列表 */
		private List<View> views;
		
		public PhotoPagerAdapter(List<View> views){
			this.views = views==null?new ArrayList<View>():views;
		}
		public int getCount() {
			return views.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the page view itself as the key.
			return view == object;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in views, so the same view is reused and reloaded
			// when its position comes back.
			container.removeView((View) object);
		}
		public Object instantiateItem(ViewGroup container, int position) {
			
			System.out.println(Strings.text("") + position);
			View view = views.get(position);
			ImageView loadingImageView = (ImageView) view.findViewById(R.id.yh_user_photo_detail_item_loading);
			PhotoView photoView = (PhotoView) view.findViewById(R.id.yh_user_photo_detail_item_img);
			SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.yh_user_photo_detail_item_sdvimg);
			photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
				
				@Override
				public void onPhotoTap(View view, float x, float y) {
					dismiss();
				}
			});
			
			if(decodeLocally) {
				// Default target is two thirds of the screen each way, e.g. a 1080x1920 screen
				// gives 1080/3*2 = 720 by 1920/3*2 = 1280.
				int exceptWidth = MyApplication.deviceInfo.width/3*2;
				int exceptHeight = MyApplication.deviceInfo.height/3*2;
				// Reads only the picture's dimensions; if this returns null the default targets
				// stand.
				BitmapFactory.Options options = BitmapUtils.decodeBounds(photos.get(position).getUrl());
				// When either side exceeds deviceInfo.spacing, the longer side's target becomes
				// spacing: wider pictures cap width, all others (square included) cap height.
				if(options!=null && (options.outWidth>MyApplication.deviceInfo.spacing || options.outHeight>MyApplication.deviceInfo.spacing)) {
					if(options.outWidth>options.outHeight) {
						exceptWidth = MyApplication.deviceInfo.spacing;
					}else {
						exceptHeight = MyApplication.deviceInfo.spacing;
					}
				}
				new AsyncImageLoader(photos.get(position).getUrl() , Strings.text("") , loadingImageView).load(photoView, exceptWidth, exceptHeight);
			}else {
				// Made visible again because the handler hides the drawee once a previous load has
				// moved its bitmap into the PhotoView.
				draweeView.setVisibility(View.VISIBLE);
				
				Uri smallUri = Uri.parse(CommonUtils.sanitizePrefix(photos.get(position).getThumbUrl()));
				Uri largeUri = Uri.parse(CommonUtils.sanitizePrefix(photos.get(position).getUrl()));
				BasePostprocessor bitmapRequestListener = new BitmapRequestListener(photoView, draweeView, loadingImageView);
				// The full picture is decoded at most at half screen size, then handed to
				// BitmapRequestListener for the final scaling.
				ImageRequest bitmapRequest = ImageRequestBuilder.newBuilderWithSource(largeUri).setResizeOptions(new ResizeOptions(MyApplication.deviceInfo.width/2, MyApplication.deviceInfo.height/2)).setPostprocessor(bitmapRequestListener).build();
				
				BaseControllerListener<ImageInfo> controllerListener = new ImageLoadListener(loadingImageView, draweeView, smallUri, photoView);
				
				// The thumbnail is shown as the low-res image while the large one loads; the
				// drawee's current controller is passed as the old one so it can be reused.
				AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener).setLowResImageRequest(ImageRequest.fromUri(smallUri)).setImageRequest(bitmapRequest).setOldController(draweeView.getController()).build();
				draweeView.setController(controller);
			}
			
			
			container.addView(view);
			return view;
		}
		
		/**
		 * Drives the spinner while Fresco loads and, if the large image fails, requests the
		 * thumbnail instead.
		 */
		class ImageLoadListener extends BaseControllerListener<ImageInfo>{
			PhotoView photoView;
			SimpleDraweeView draweeView;
			ImageView loadingImageView;
			AnimationDrawable ad;
			Uri smallUri;
			public ImageLoadListener(ImageView loadingImageView , SimpleDraweeView draweeView, Uri smallUri , PhotoView photoView) {
				this.loadingImageView = loadingImageView;
				this.draweeView = draweeView;
				this.smallUri = smallUri;
				this.photoView = photoView;
				// The loading image's drawable must be an AnimationDrawable, or this cast throws.
				ad = (AnimationDrawable) loadingImageView.getDrawable();
				if(loadingImageView.getVisibility() == View.VISIBLE) {
					ad.start();
				}
			}
			
			@Override
			public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
				ad.stop();
				loadingImageView.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailure(String id, Throwable throwable) {
				ad.stop();
				loadingImageView.setVisibility(View.GONE);
				//加载失败时改用后处理器重新加载缩略图
				BasePostprocessor dataSubscriber = new BitmapRequestListener(photoView, draweeView, loadingImageView);
				ImageRequest request = ImageRequestBuilder.newBuilderWithSource(smallUri).setResizeOptions(new ResizeOptions(MyApplication.deviceInfo.width/2, MyApplication.deviceInfo.height/2)).setPostprocessor(dataSubscriber).build();
				AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(draweeView.getController()).build();
				draweeView.setController(controller);
			}
		}
		
		/**
		 * Fresco postprocessor that leaves the bitmap it gets unchanged and instead builds a
		 * scaled copy, sending it with the page's views to the handler so the view changes run on
		 * the handler's thread.
		 */
		class BitmapRequestListener extends BasePostprocessor{
			PhotoView photoView;
			SimpleDraweeView draweeView;
			ImageView loadingImageView;
			public BitmapRequestListener(PhotoView photoView , SimpleDraweeView draweeView ,  ImageView loadingImageView) {
				this.photoView = photoView;
				this.draweeView = draweeView;
				this.loadingImageView = loadingImageView;
			}
			@Override
			public void process(Bitmap bitmap) {
				//图片裁剪
				int exceptWidth = MyApplication.deviceInfo.width/3*2;
				int exceptHeight = MyApplication.deviceInfo.height/3*2;
				//如果宽或高超过屏幕已定义值则按照超过值来裁剪
				if(bitmap.getWidth()>MyApplication.deviceInfo.spacing || bitmap.getHeight()>MyApplication.deviceInfo.spacing) {
					if(bitmap.getWidth()>bitmap.getHeight()) {
						exceptWidth = MyApplication.deviceInfo.spacing;
					}else {
						exceptHeight = MyApplication.deviceInfo.spacing;
					}
				}
				Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, exceptWidth, exceptHeight);
				ConcurrentHashMap<String, Object> props = new ConcurrentHashMap<String, Object>();
				props.put(Strings.text(""), photoView);
				props.put(Strings.text(""), scaledBitmap);
				props.put(Strings.text(""), draweeView);
				props.put(Strings.text(""), loadingImageView);
				// Message code 100 is the only case handleMessage acts on.
				handler.obtainMessage(100, props).sendToTarget();
			}
			@Override
			public String getName() {
				return Strings.text("");
			}
		}
		
		private Handler handler = new Handler(){
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					ConcurrentHashMap<String, Object> props = (ConcurrentHashMap<String, Object>) msg.obj;
					if(props != null){
						PhotoView photoView = (PhotoView) props.get(Strings.text(""));
						Bitmap scaledBitmap = (Bitmap) props.get(Strings.text(""));
						// The bitmap replaces the drawee only when both are present; the spinner
						// is stopped in either case.
						if(photoView != null && scaledBitmap != null) {
							photoView.setImageBitmap(scaledBitmap);
							//隐藏SimpleDraweeView
							SimpleDraweeView draweeView = (SimpleDraweeView) props.get(Strings.text(""));
							if(draweeView != null) {
								draweeView.setImageBitmap(null);
								draweeView.setVisibility(View.GONE);
							}
						}
						ImageView loadingImageView = (ImageView) props.get(Strings.text(""));
						if(loadingImageView != null) {
							AnimationDrawable ad = (AnimationDrawable) loadingImageView.getDrawable();
							ad.stop();
							loadingImageView.setVisibility(View.GONE);
						}
					}
					break;
				
				default:
					break;
				}
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_detail_cancel:
			dismiss();
			break;
		case R.id.photo_detail_del:
			
			if(messageHandler != null)
			{
				// Sends message 115 with the current page in both arg1 and arg2; what deletion
				// means is up to the caller's handler.
				messageHandler.obtainMessage( 115 ,  currentPosition,  currentPosition).sendToTarget();
			}
			
			dismiss();
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Every close, including a tap on a picture, clears AsyncImageLoader's cache.
		AsyncImageLoader.clearCache();
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(viewPager!=null) {
			viewPager.invalidate();
		}
	}
	
	@Override
	public void onPageSelected(int index) {
		currentPosition = index;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
}

/*
 * Shows square picture thumbnails in a grid and drives one larger external image view from the
 * cell marked as cover. A cover cell shows a mask and loads its full image into that view. The
 * thumbnail is the low-resolution placeholder and becomes the fallback if the full image fails.
 * Tapping a non-cover cell makes it the only cover and rebinds every cell, which reloads the large
 * view.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class MultiPictureAdapter extends BaseAdapter {
	private List<MultiPictureBean> pictures;
	private Context context;
	private SimpleDraweeView imageView;
	/**
	 * Cell edge in pixels, used both for the cell layout and for the thumbnail decode size.
	 */
	private int size;

	public MultiPictureAdapter(Context context, SimpleDraweeView imageView, List<MultiPictureBean> pictures, int size) {
		this.context = context;
		this.imageView = imageView;
		// A null list becomes empty, so the grid shows no cells.
		this.pictures = pictures == null ? new ArrayList<MultiPictureBean>() : pictures;
		this.size = size;
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PictureViewHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.yh_dynamic_multi_pic_item, null);
			holder = new PictureViewHolder();
			holder.container = (RelativeLayout) convertView.findViewById(R.id.dynamic_multi_pic_item_rl);
			holder.photo = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_multi_pic_item_img);
			holder.mask = (ImageView) convertView.findViewById(R.id.dynamic_multi_pic_item_solid);
			// Forces each cell to a size by size square.
			holder.container.getLayoutParams().width = size;
			holder.container.getLayoutParams().height = size;
			convertView.setTag(holder);
		} else {
			holder = (PictureViewHolder) convertView.getTag();
		}
		
		final Uri thumb = Uri.parse(CommonUtils.sanitizePrefix(pictures.get(position).getThumbUrl()));
		final Uri full = Uri.parse(CommonUtils.sanitizePrefix(pictures.get(position).getUrl()));
		
		// 加载封面图片，确保大图加载出来之前封面图陪着
		if (pictures.get(position).getCover()) {
			// Clamps the decoded bitmap's width and height in place to deviceInfo.spacing before
			// display.
			com.facebook.imagepipeline.request.BasePostprocessor processor = new com.facebook.imagepipeline.request.BasePostprocessor() {
				
				@Override
				public void process(Bitmap bitmap) {
					if (bitmap.getWidth() > MyApplication.deviceInfo.spacing)
						bitmap.setWidth(MyApplication.deviceInfo.spacing);
					if (bitmap.getHeight() > MyApplication.deviceInfo.spacing)
						bitmap.setHeight(MyApplication.deviceInfo.spacing);
				}
				
				@Override
				public String getName() {
					return Strings.text("");
				}
			};
			
			// Decodes the full image at about two thirds of the screen width, dividing first; for
			// example, 1080 gives 1080 / 3 * 2 = 720, and 1000 gives 333 * 2 = 666.
			ImageRequest req = ImageRequestBuilder
					.newBuilderWithSource(full)
					.setPostprocessor(processor)
					.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(MyApplication.deviceInfo.width / 3 * 2, MyApplication.deviceInfo.width / 3 * 2))
					.build();

			// If the full image fails, the large view falls back to the thumbnail URI.
			com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> listener = new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
				
				@Override
				public void onFailure(String id, Throwable throwable) {
					imageView.setImageURI(thumb);
				}
			};
			
			// The thumbnail shows as the low-res image until the full request completes, reusing
			// the large view's old controller.
			com.facebook.drawee.controller.AbstractDraweeController ctrl = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
					.setControllerListener(listener)
					.setLowResImageRequest(ImageRequest.fromUri(thumb))
					.setImageRequest(req)
					.setOldController(imageView.getController())
					.build();
			
			imageView.setController(ctrl);
			holder.mask.setVisibility(View.VISIBLE);
		} else {
			holder.mask.setVisibility(View.GONE);
		}
		
		// 加载图片
		ImageRequest req = ImageRequestBuilder
				.newBuilderWithSource(thumb)
				.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(size, size))
				.build();
		com.facebook.drawee.backends.pipeline.PipelineDraweeController ctrlCamera = (com.facebook.drawee.backends.pipeline.PipelineDraweeController) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
				.setOldController(holder.photo.getController())
				.setImageRequest(req)
				.build();

		holder.photo.setController(ctrlCamera);

		// Tapping sets the cover flag true for the tapped index and false for all others.
		// notifyDataSetChanged then rebinds every cell, so the new cover loads into the large
		// view.
		if (!pictures.get(position).getCover()) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					for (int i = 0; i < pictures.size(); i++)
						pictures.get(i).setCover(i == position);
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	class PictureViewHolder {
		private RelativeLayout container;
		private SimpleDraweeView photo;
		private ImageView mask;
	}
}

/*
 * Shows a sequence of LongContentSection items, each as an optional line of text followed by an
 * optional full-width image whose height keeps the section's ratio. getView hides whichever part
 * is empty, sizes the image and chooses its bottom margin by looking at the next section. As a
 * result, the gap between two consecutive images differs from the gap after text.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.LongContentSection;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class LongContentAdapter extends BaseAdapter {

    private Context mContext;
    private int mItemWidth;
    private List<LongContentSection> mItems;

    public LongContentAdapter(Context context, List<LongContentSection> mlist) {
        mContext = context;
        mItems = mlist == null ? new ArrayList<LongContentSection>() : mlist;
        // Screen width minus toPixels(24); every image uses this width.
        mItemWidth = MyApplication.deviceInfo.width - MyApplication.deviceInfo.toPixels(24);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContentViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.yh_date_theme_detail_content_item, null);
            holder = new ContentViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.yh_theme_detail_content_tv);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.yh_theme_detail_content_img);
            convertView.setTag(holder);
        }else{
            holder = (ContentViewHolder) convertView.getTag();
        }

        LongContentSection section = mItems.get(position);
        // A null or empty title hides the text, since textLength treats null as 0.
        if(textLength(section.getTitle()) > 0){
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(section.getTitle());
            ((LinearLayout.LayoutParams)holder.text.getLayoutParams()).bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.ddlc_text_to_img);
        }else{
            holder.text.setVisibility(View.GONE);
        }

        if(textLength(section.getContent()) > 0){
            holder.image.setVisibility(View.VISIBLE);
            // Clears the recycled view's previous image before the new request is attached.
            holder.image.setImageBitmap(null);
            int wp = section.getStartRatio();
            int hp = section.getEndRatio();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.image.getLayoutParams();
            layoutParams.width = mItemWidth;
            // Height = width * endRatio / startRatio in integer math, so width 1008 with ratios 4
            // and 3 gives 756. A startRatio of 0 throws ArithmeticException.
            layoutParams.height = mItemWidth * hp / wp;
            // The image is decoded at half the view size, 504 × 378 in that example, and the old
            // controller is passed along for reuse.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(CommonUtils.sanitizePrefix(section.getContent()))).setResizeOptions(new ResizeOptions(mItemWidth / 2, layoutParams.height / 2)).build();
            DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(holder.image.getController()).build();
            holder.image.setController(controller);

            // If the next section has no title but has an image, the smaller image-to-image gap is
            // used; the last section, or one followed by text, gets the text-to-image gap.
            if(mItems.size() > position + 1 && textLength(mItems.get(position + 1).getTitle()) == 0 && textLength(mItems.get(position + 1).getContent()) > 0) {
                layoutParams.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.ddlc_img_to_img);
            }else{
                layoutParams.bottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.ddlc_text_to_img);
            }
            // Setting the params back makes the view apply the changed size and margin.
            holder.image.setLayoutParams(layoutParams);
        }else{
            holder.image.setVisibility(View.GONE);
        }

        return convertView;
    }

    private int textLength(String text){
        if(text == null)
            return 0;

        return text.length();
    }

    /**
     * itemlist must be non-null because getCount calls size() on it.
     */
    public void setItems(List<LongContentSection> itemlist){
        mItems = itemlist;
        notifyDataSetChanged();
    }

    class ContentViewHolder {
        private TextView text;
        private SimpleDraweeView image;
    }
}

/*
 * Lays out photos as rows of three square cells for a list view, optionally led by an "add" cell
 * that takes the first slot of the first row. getCount turns the photo count into a row count, and
 * getView maps each row back to three photo indexes, binding each through bindPic and hiding cells
 * past the end of the list. Taps are reported to the caller's Handler as messages: 33 for the add
 * cell, and 34 with the photo index and Pic for a photo outside edit mode. In edit mode, which
 * needs both editable and showAddButton, a tap instead toggles the Pic's selected flag and its
 * overlay.
 */
package cn.pelderix.meetoftuhao.module.user.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * These boxed flags are unboxed in conditions, so passing null for either to the constructor
     * would throw when a row is bound.
     */
    private Boolean editable = false;
    private Boolean showAddButton = false;
    private int itemWidth;
    private Handler handler;
    /**
     * Starts empty so getCount still works when the constructor gets a null list.
     */
    private List<Pic> pics = new ArrayList<Pic>();

    /**
     * The given list is kept by reference, not copied, so later changes to it show after
     * notifyDataSetChanged; showAddButton is fixed here for the adapter's life, since setData does
     * not change it.
     */
    public PhotoAdapter(Handler handler, Context context, List<Pic> pics, Boolean editable, Boolean showAddButton) {
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
        this.editable = editable;
        this.showAddButton = showAddButton;
        if (pics != null) this.pics = pics;

        DensityScale deviceInfo = MyApplication.deviceInfo;
        // Three equal columns from the screen width less toPixels(20); if that gave 60 on a
        // 1080-wide screen, each cell would be (1080 - 60) / 3 = 340 pixels.
        this.itemWidth = (deviceInfo.width - deviceInfo.toPixels(10 * 2)) / 3;
    }

    @Override
    public int getCount() {
        // An empty list yields zero rows, so the add cell is not shown either.
        if (pics.size() > 0) {
            if (showAddButton) {
                // Rounds up (n + 1) / 3, counting the add cell as one slot: 5 photos give 8 / 3 =
                // 2 rows, which hold 6 slots.
                return (pics.size() + 3) / 3;
            } else {
                // Rounds up n / 3: 5 photos give 7 / 3 = 2 rows, the second holding two photos.
                return (pics.size() + 2) / 3;
            }
        } else {
            return pics.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the row position itself, not a Pic.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoHolder holder = null;

        // A new row view gets its holder and square cell sizes once; a recycled view reuses the
        // holder stored in its tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.yh_user_videoandphoto_photo, null);
            holder = new PhotoHolder();
            holder.leftContainer = (RelativeLayout) convertView.findViewById(R.id.user_videoandphoto_photo_photo_rl_left);
            holder.leftImage = (SimpleDraweeView) convertView.findViewById(R.id.user_videoandphoto_photo_photo_img_left);
            holder.leftAddIcon = (ImageView) convertView.findViewById(R.id.user_videoandphoto_photo_addphoto_img_left);
            holder.leftShadow = (LinearLayout) convertView.findViewById(R.id.user_videoandphoto_photo_shadow_ly_left);
            holder.leftAudit = (TextView) convertView.findViewById(R.id.user_videoandphoto_photo_audit_tv_left);
            holder.centerContainer = (RelativeLayout) convertView.findViewById(R.id.user_videoandphoto_photo_photo_rl_center);
            holder.centerImage = (SimpleDraweeView) convertView.findViewById(R.id.user_videoandphoto_photo_photo_img_center);
            holder.centerAddIcon = (ImageView) convertView.findViewById(R.id.user_videoandphoto_photo_addphoto_img_center);
            holder.centerShadow = (LinearLayout) convertView.findViewById(R.id.user_videoandphoto_photo_shadow_ly_center);
            holder.centerAudit = (TextView) convertView.findViewById(R.id.user_videoandphoto_photo_audit_tv_center);
            holder.rightContainer = (RelativeLayout) convertView.findViewById(R.id.user_videoandphoto_photo_photo_rl_right);
            holder.rightImage = (SimpleDraweeView) convertView.findViewById(R.id.user_videoandphoto_photo_photo_img_right);
            holder.rightAddIcon = (ImageView) convertView.findViewById(R.id.user_videoandphoto_photo_addphoto_img_right);
            holder.rightShadow = (LinearLayout) convertView.findViewById(R.id.user_videoandphoto_photo_shadow_ly_right);
            holder.rightAudit = (TextView) convertView.findViewById(R.id.user_videoandphoto_photo_audit_tv_right);
            // Each cell becomes an itemWidth square so that three fit across the row.
            holder.leftContainer.getLayoutParams().width = itemWidth;
            holder.leftContainer.getLayoutParams().height = itemWidth;
            holder.centerContainer.getLayoutParams().width = itemWidth;
            holder.centerContainer.getLayoutParams().height = itemWidth;
            holder.rightContainer.getLayoutParams().width = itemWidth;
            holder.rightContainer.getLayoutParams().height = itemWidth;

            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }

        // First photo index in this row. With the add cell, row 0 starts at -1 so that its left
        // slot is the add cell, and row 1 starts at index 2 because row 0 already showed photos 0
        // and 1.
        int leftIndex = -1;
        if (showAddButton) {
            leftIndex = position * 3 - 1;
        } else {
            leftIndex = position * 3;
        }
        // The left cell is never hidden, because the row count ensures that every row's left slot
        // holds either the add cell or an existing photo.
        if (leftIndex < 0) {
            holder.leftShadow.setVisibility(View.GONE);
            holder.leftImage.setVisibility(View.GONE);
            holder.leftAddIcon.setVisibility(View.VISIBLE);
            holder.leftAddIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 33;
                    PhotoAdapter.this.handler.sendMessage(msg);
                }
            });
        } else {
            // Image and add-icon visibility are reset on each bind because a recycled row may have
            // shown the add cell.
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.leftAddIcon.setVisibility(View.GONE);
            bindPic(leftIndex, holder.leftImage, holder.leftAudit, holder.leftShadow);
        }
        int centerIndex = leftIndex + 1;
        // Cells past the end of the list are hidden. Their visibility is set again on every bind
        // because views are recycled.
        if (centerIndex >= pics.size()) {
            holder.centerContainer.setVisibility(View.GONE);
        } else {
            holder.centerContainer.setVisibility(View.VISIBLE);
            holder.centerAddIcon.setVisibility(View.GONE);
            bindPic(centerIndex, holder.centerImage, holder.centerAudit, holder.centerShadow);
        }

        int rightIndex = centerIndex + 1;
        if (rightIndex >= pics.size()) {
            holder.rightContainer.setVisibility(View.GONE);
        } else {
            holder.rightContainer.setVisibility(View.VISIBLE);
            holder.rightAddIcon.setVisibility(View.GONE);
            bindPic(rightIndex, holder.rightImage, holder.rightAudit, holder.rightShadow);
        }
        return convertView;
    }

    /**
     * Draws one photo cell from pics at index and installs its tap behaviour. The listeners are
     * replaced on each bind, so a recycled cell acts on the photo it now shows.
     */
    private void bindPic(int index, SimpleDraweeView img, TextView tv, final LinearLayout shadow) {
        final int position = index;
        final Pic pic = pics.get(position);
        // The overlay follows the Pic's own selected flag, so a selection is kept through
        // scrolling and view recycling.
        if (pic.getSelected()) {
            shadow.setVisibility(View.VISIBLE);
        } else {
            shadow.setVisibility(View.GONE);
        }
        img.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(pic.getThumbUrl())));
        // The audit label is shown only when the photo's type is 1.
        tv.setVisibility(pic.getType() == 1 ? View.VISIBLE : View.GONE);
        // In edit mode, a tap on the image marks the Pic selected and shows the overlay, and a tap
        // on the overlay clears both again.
        if (editable && showAddButton) {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pic.setSelected(true);
                    shadow.setVisibility(View.VISIBLE);
                    shadow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pic.setSelected(false);
                            shadow.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } else {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // arg1 and arg2 both carry the photo index, and obj carries the Pic.
                    PhotoAdapter.this.handler.obtainMessage(34, position, position, pic).sendToTarget();
                }
            });
        }
    }

    /**
     * Replaces the list only when data is non-null, so a null argument just updates editable
     * before the redraw; showAddButton keeps its constructor value.
     */
    public void setData(List<Pic> data, boolean editable) {
        if (data != null) this.pics = data;
        this.editable = editable;
        notifyDataSetChanged();
    }

    /**
     * Caches the five views of each of the three cells, so rebinding a recycled row skips
     * findViewById.
     */
    class PhotoHolder {
        private RelativeLayout leftContainer;
        private SimpleDraweeView leftImage;
        private ImageView leftAddIcon;
        private LinearLayout leftShadow;
        private TextView leftAudit;

        private RelativeLayout centerContainer;
        private SimpleDraweeView centerImage;
        private ImageView centerAddIcon;
        private LinearLayout centerShadow;
        private TextView centerAudit;

        private RelativeLayout rightContainer;
        private SimpleDraweeView rightImage;
        private ImageView rightAddIcon;
        private LinearLayout rightShadow;
        private TextView rightAudit;
    }
}

/*
 * Lays out a paged list of Goods two per row, each row holding a left and a right square cell that
 * is half the screen width minus 24 dp. The row count is half the item count rounded up, and row r
 * shows items 2r and 2r+1; the right cell is hidden when 2r+1 is past the end. Each cell shows a
 * name, optional price and original price, a corner icon chosen from the stock and sales values,
 * and a tag icon chosen from the sort index. Tapping a cell's image or bottom area posts message
 * 111 with that Goods to the Handler given at construction.
 */
package cn.pelderix.meetoftuhao.module.mall.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.util.Logger;

import java.text.DecimalFormat;

@TargetApi(Build.VERSION_CODES.FROYO)
public class MallDetailAdapter extends BasePageAdapter<Goods> {

    /**
     * Receives every tap message; all the row listeners post to this one Handler.
     */
    private Handler handler;
    private Context adapterContext;
    /**
     * Side of each square cell in pixels, fixed at construction. For example, 1080 pixels wide
     * with 24 dp as 72 pixels gives 1080 / 2 - 72 = 468.
     */
    private int itemWidth;

    public MallDetailAdapter(Context context, PageList<Goods> data, Handler handler) {
        super(context, data);
        this.handler = handler;
        adapterContext = context;
        int itemPadding = MyApplication.deviceInfo.toPixels(24);
        itemWidth = MyApplication.deviceInfo.width / 2 - itemPadding;

        // Logs the computed width.
        Logger.debug("", Strings.text("") + itemWidth);
    }

    @Override
    public int getCount() {
        // Rounds up, so 5 items give (5 + 1) / 2 = 3 rows, the last with only a left cell, and 0
        // items give 0 rows.
        return (pageList.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailViewHolder holder = null;
        // Both halves are looked up once, on inflation, and cached in the tag, so recycled rows
        // skip all the findViewById calls.
        if (convertView == null) {
            holder = new DetailViewHolder();
            convertView = LayoutInflater.from(adapterContext).inflate(R.layout.yh_mall_detail_item, null);
            //左边的item
            holder.leftBottomLayout = (LinearLayout) convertView.findViewById(R.id.detail_item_left_bottom_ll);
            holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.detail_item_left_ly);
            holder.leftRelative = (RelativeLayout) convertView.findViewById(R.id.detail_item_left_rl);
            holder.leftHornImage = (ImageView) convertView.findViewById(R.id.detail_item_left_horn_img);
            holder.leftImage = (SimpleDraweeView) convertView.findViewById(R.id.detail_item_left_img);
            holder.leftTagImage = (ImageView) convertView.findViewById(R.id.detail_item_left_tag_img);
            holder.leftNameText = (TextView) convertView.findViewById(R.id.detail_item_left_name_text);
            holder.leftFcoinLayout = (LinearLayout) convertView.findViewById(R.id.detail_item_left_fcoin_ly);
            holder.leftFcoinText = (TextView) convertView.findViewById(R.id.detail_item_left_fcoin_tx);
            holder.leftCoinLayout = (LinearLayout) convertView.findViewById(R.id.detail_item_left_coin_ly);
            holder.leftCoinText = (TextView) convertView.findViewById(R.id.detail_item_left_coin_tx);
            //右边的item
            holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.detail_item_right_ly);
            holder.rightBottomLayout = (LinearLayout) convertView.findViewById(R.id.detail_item_right_bottom_ll);
            holder.rightRelative = (RelativeLayout) convertView.findViewById(R.id.detail_item_right_rl);
            holder.rightHornImage = (ImageView) convertView.findViewById(R.id.detail_item_right_horn_img);
            holder.rightImage = (SimpleDraweeView) convertView.findViewById(R.id.detail_item_right_img);
            holder.rightTagImage = (ImageView) convertView.findViewById(R.id.detail_item_right_tag_img);
            holder.rightNameText = (TextView) convertView.findViewById(R.id.detail_item_right_name_text);
            holder.rightFcoinLayout = (LinearLayout) convertView.findViewById(R.id.detail_item_right_fcoin_ly);
            holder.rightFcoinText = (TextView) convertView.findViewById(R.id.detail_item_right_fcoin_tx);
            holder.rightCoinLayout = (LinearLayout) convertView.findViewById(R.id.detail_item_right_coin_ly);
            holder.rightCoinText = (TextView) convertView.findViewById(R.id.detail_item_right_coin_tx);
            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }
        // A left item always exists for a valid row. With n items the last row is (n + 1) / 2 - 1,
        // and twice that is at most n - 1; for example, with 5 items row 2 reads item 4.
        final Goods goods = getItemAt(position * 2);
        // Both sizes are reapplied on every bind, recycled rows included.
        holder.leftRelative.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
        holder.rightRelative.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));

        holder.leftNameText.setText(goods.getName() + "");
        // Both price rows are hidden before the checks below, so a recycled row never keeps the
        // previous item's prices; only non-zero values turn a row back on.
        holder.leftCoinLayout.setVisibility(View.GONE);
        holder.leftFcoinLayout.setVisibility(View.GONE);

        //drawee
        holder.leftImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(goods.getUnit())));
        // The bottom area and the image post the same message with the same Goods, so a tap on
        // either part of the cell has the same effect.
        holder.leftBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(111, goods).sendToTarget();
            }
        });
        holder.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(111, goods).sendToTarget();
            }
        });
        // A price of exactly 0 leaves the price row hidden, and the same holds for the original
        // price below.
        if (goods.getPrice() != 0) {
            holder.leftCoinLayout.setVisibility(View.VISIBLE);
            holder.leftCoinText.setText(formatPrice(goods.getPrice()) + Strings.text(""));
        }
        if (goods.getOriginalPrice() != 0) {
            holder.leftFcoinLayout.setVisibility(View.VISIBLE);
            holder.leftFcoinText.setText(formatPrice(goods.getOriginalPrice()) + Strings.text(""));
        }
        // Corner icon rule: stock and sales both non-zero, or both zero, hide it. Only stock
        // non-zero shows the man drawable, and only sales non-zero shows the woman drawable. Every
        // branch sets visibility, so recycled rows are always reset.
        if (goods.getStock() != 0 && goods.getSales() != 0) {
            holder.leftHornImage.setVisibility(View.GONE);
        } else if (goods.getStock() != 0) {
            holder.leftHornImage.setVisibility(View.VISIBLE);
            holder.leftHornImage.setImageResource(R.drawable.icon_sex_mall_man);
        } else if (goods.getSales() != 0) {
            holder.leftHornImage.setVisibility(View.VISIBLE);
            holder.leftHornImage.setImageResource(R.drawable.icon_sex_mall_woman);
        } else {
            holder.leftHornImage.setVisibility(View.GONE);
        }

        // A null sort index hides the tag. Otherwise it is made visible first and each case picks
        // a drawable; index 1 and any value outside 0 to 7 undo that and hide it again.
        if (goods.getSortIndex() != null) {
            holder.leftTagImage.setVisibility(View.VISIBLE);
            Logger.debug(Strings.text(""), Strings.text(""));
            // Switching on the Integer unboxes it, which is why the null check must come first.
            switch (goods.getSortIndex()) {
                case 0:
                    Logger.debug(Strings.text(""), Strings.text(""));
                    holder.leftTagImage.setImageResource(R.drawable.goods_icon_shelves);
                    break;
                case 1:
                    Logger.debug(Strings.text(""), Strings.text(""));
                    holder.leftTagImage.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.leftTagImage.setImageResource(R.drawable.goods_icon_detonation);
                    break;
                case 3:
                    holder.leftTagImage.setImageResource(R.drawable.goods_icon_hot);
                    break;
                case 4:
                    holder.leftTagImage.setImageResource(R.drawable.goods_icon_limit);
                    break;
                case 5:
                    holder.leftTagImage.setImageResource(R.drawable.goods_icon_new);
                    break;
                case 6:
                    holder.leftTagImage.setImageResource(R.drawable.goods_icon_promotion);
                    break;
                case 7:
                    holder.leftTagImage.setImageResource(R.drawable.goods_icon_out);
                    break;
                default:
                    holder.leftTagImage.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.leftTagImage.setVisibility(View.GONE);
        }

        // With an odd item count the last row has no right item. For example, with 5 items row 2
        // checks 2 * 2 + 1 = 5 >= 5 and hides the right half.
        if (position * 2 + 1 >= pageList.size()) {
            holder.rightLayout.setVisibility(View.GONE);
        } else {
            // Set back explicitly because a recycled row may have had its right half hidden by an
            // earlier bind.
            holder.rightLayout.setVisibility(View.VISIBLE);
            final Goods goods2 = pageList.getItem(position * 2 + 1);
            // Same tag rule as the left cell, with the same null check before unboxing.
            if (goods2.getSortIndex() != null) {
                holder.rightTagImage.setVisibility(View.VISIBLE);
                switch (goods2.getSortIndex()) {
                    case 0:
                        holder.rightTagImage.setImageResource(R.drawable.goods_icon_shelves);
                        break;
                    case 1:
                        holder.rightTagImage.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.rightTagImage.setImageResource(R.drawable.goods_icon_detonation);
                        break;
                    case 3:
                        holder.rightTagImage.setImageResource(R.drawable.goods_icon_hot);
                        break;
                    case 4:
                        holder.rightTagImage.setImageResource(R.drawable.goods_icon_limit);
                        break;
                    case 5:
                        holder.rightTagImage.setImageResource(R.drawable.goods_icon_new);
                        break;
                    case 6:
                        holder.rightTagImage.setImageResource(R.drawable.goods_icon_promotion);
                        break;
                    case 7:
                        holder.rightTagImage.setImageResource(R.drawable.goods_icon_out);
                        break;
                    default:
                        holder.rightTagImage.setVisibility(View.GONE);
                        break;
                }
            } else {
                holder.rightTagImage.setVisibility(View.GONE);
            }

            holder.rightNameText.setText(goods2.getName() + "");
            holder.rightCoinLayout.setVisibility(View.GONE);
            // Both price rows are reset here too, before the non-zero checks.
            holder.rightFcoinLayout.setVisibility(View.GONE);

            if (goods2.getPrice() != 0) {
                holder.rightCoinLayout.setVisibility(View.VISIBLE);
                holder.rightCoinText.setText(formatPrice(goods2.getPrice()) + Strings.text(""));
            }
            if (goods2.getOriginalPrice() != 0) {
                holder.rightFcoinLayout.setVisibility(View.VISIBLE);
                holder.rightFcoinText.setText(formatPrice(goods2.getOriginalPrice()) + Strings.text(""));
            }
            // Same corner icon rule as the left cell.
            if (goods2.getStock() != 0 && goods2.getSales() != 0) {
                holder.rightHornImage.setVisibility(View.GONE);
            } else if (goods2.getStock() != 0) {
                holder.rightHornImage.setVisibility(View.VISIBLE);
                holder.rightHornImage.setImageResource(R.drawable.icon_sex_mall_man);
            } else if (goods2.getSales() != 0) {
                holder.rightHornImage.setVisibility(View.VISIBLE);
                holder.rightHornImage.setImageResource(R.drawable.icon_sex_mall_woman);
            } else {
                holder.rightHornImage.setVisibility(View.GONE);
            }
            // Listeners are replaced on each bind, so a recycled row posts the Goods for its
            // current position.
            holder.rightBottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.obtainMessage(111, goods2).sendToTarget();
                }
            });
            holder.rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.obtainMessage(111, goods2).sendToTarget();
                }
            });
            // The unit field supplies the image address, as it does for the left cell.
            holder.rightImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(goods2.getUnit())));
        }
        return convertView;
    }

    /**
     * Sets recommended to false on every loaded item without telling the list; clearAndRefresh
     * does the same and then notifies.
     */
    public void clearSelected() {
        for (Goods g : pageList.getItems()) {
            g.recommended = false;
        }
    }

    public void clearAndRefresh() {
        clearSelected();
        // Asks the list to rebind its rows after the reset.
        notifyDataSetChanged();
    }

    /**
     * Values of 10000 or more are divided by 10000 and joined, as a plain double, to the text from
     * Strings.text; no rounding happens on that branch, so 25000 gives 2.5 and 12345 gives 1.2345
     * before the suffix. Smaller values go through df.
     */
    public String formatPrice(double priceTag) {
        DecimalFormat df = new DecimalFormat(Strings.text(""));
        new DecimalFormat(Strings.text(""));
        if (priceTag >= 10000) {
            return priceTag / 10000 + Strings.text("");
        }
        return df.format(priceTag);
    }

    /**
     * Caches both halves of one row; each left field has a right counterpart for the same view.
     */
    class DetailViewHolder {
        LinearLayout leftBottomLayout;
        LinearLayout leftLayout;
        RelativeLayout leftRelative;
        ImageView leftHornImage;
        SimpleDraweeView leftImage;
        ImageView leftTagImage;
        TextView leftNameText;
        LinearLayout leftFcoinLayout;
        TextView leftFcoinText;
        LinearLayout leftCoinLayout;
        TextView leftCoinText;
        LinearLayout rightLayout;
        LinearLayout rightBottomLayout;
        RelativeLayout rightRelative;
        ImageView rightHornImage;
        SimpleDraweeView rightImage;
        ImageView rightTagImage;
        TextView rightNameText;
        LinearLayout rightFcoinLayout;
        TextView rightFcoinText;
        LinearLayout rightCoinLayout;
        TextView rightCoinText;
    }

    @Override
    public String getCacheName() {
        // Read from getPageList() at call time, so it follows whichever page list the adapter
        // holds then.
        return getPageList().cursor;
    }

    @Override
    public String getCacheTag() {
        return Strings.text("0");
    }

    @Override
    public String getItemKey(Goods obj) {
        // Items are keyed by goods id as text, so two Goods with the same id get the same key.
        return obj.getGoodsId() + "";
    }


}

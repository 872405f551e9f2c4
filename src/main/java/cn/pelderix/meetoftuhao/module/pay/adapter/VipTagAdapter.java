/*
 * Binds a list of VipTag packages to vip_tag_item rows showing descriptions, unit price, a buy
 * price and one of several label styles. An optional cash coupon set through setCoupon lowers each
 * displayed price by its amount, never below zero, and shows a discount badge; setting it redraws
 * the list. A row tap does nothing locally but sends a message with what 123 and the row position
 * to the handler passed in by the owner.
 */
package cn.pelderix.meetoftuhao.module.pay.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.UserCashCoupon;
import cn.pelderix.meetoftuhao.bean.VipTag;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class VipTagAdapter extends BaseAdapter{

	private Context context;
	private List<VipTag> tags;
	private Handler handler;
	/**
	 * Null means no discount and no badge; changed only through setCoupon.
	 */
	private UserCashCoupon coupon;
	
	/**
	 * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		private ImageView labelOneImage,labelTwoImage,discountImage;
		private TextView unitPriceText,typeDescText,descText,labelThreeText,buyText;
		private Button buyButton;
	}
	
	public VipTagAdapter(Context context,List<VipTag> tags,Handler handler){
		this.context = context;
		this.tags = tags;
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			// Inflating with a null parent drops the root's layout_* attributes; the ListView
			// supplies default row layout params instead.
			convertView=LayoutInflater.from(context).inflate(R.layout.vip_tag_item, null);
			
			holder.unitPriceText=(TextView) convertView.findViewById(R.id.vip_tag_item_univalent_tx);
			holder.buyButton=(Button)convertView.findViewById(R.id.vip_tag_item_buy_btn);
			holder.typeDescText=(TextView)convertView.findViewById(R.id.vip_tag_item_vip_type_desc);
			holder.descText=(TextView)convertView.findViewById(R.id.vip_tag_item_vip_desc);
			holder.labelOneImage=(ImageView)convertView.findViewById(R.id.vip_tag_item_label_one_img);
			holder.labelTwoImage=(ImageView)convertView.findViewById(R.id.vip_tag_item_label_two_img);
			holder.labelThreeText=(TextView)convertView.findViewById(R.id.vip_tag_item_label_three_tv);
			holder.discountImage=(ImageView)convertView.findViewById(R.id.vip_tag_item_label_youhui_img);
			holder.buyText=(TextView)convertView.findViewById(R.id.vip_tag_item_buy_tx);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Each branch below sets every label and badge visibility because a recycled row still
		// carries the previous row's state.
		VipTag vipTag=tags.get(position);
		holder.typeDescText.setText(vipTag.getTypeDesc());
		holder.descText.setText(vipTag.getDesc());
		holder.unitPriceText.setText(vipTag.getUnitPrice());
		
		DecimalFormat df = new DecimalFormat(Strings.text(""));
		if(coupon != null){
			// Price minus coupon, floored at zero: price 68 with a 10 coupon shows 58, price 30
			// with a 50 coupon shows 0.
			double discount = (vipTag.getPrice() - coupon.getAmount()) > 0 ? vipTag.getPrice() - coupon.getAmount() : 0;
			holder.buyButton.setText(Strings.text("")+df.format(discount));
		}else{
			holder.buyButton.setText(Strings.text("")+df.format(vipTag.getPrice()));
		}
		
		// Flag 0 hides every label and the buy text; any other flag shows the buy text with a
		// default when the tag has none.
		if(vipTag.getLabelFlag()==0){
			holder.labelOneImage.setVisibility(View.GONE);
			holder.labelTwoImage.setVisibility(View.GONE);
			holder.labelThreeText.setVisibility(View.GONE);
			holder.buyText.setVisibility(View.GONE);
		}else{
			holder.buyText.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(vipTag.getBuyText())){
				holder.buyText.setText(vipTag.getBuyText());
			}else{
				holder.buyText.setText(Strings.text(""));
			}
			// A label text takes precedence over the image labels, hiding both images.
			if(!TextUtils.isEmpty(vipTag.getLabelText())){
				holder.labelOneImage.setVisibility(View.GONE);
				holder.labelTwoImage.setVisibility(View.GONE);
				holder.labelThreeText.setVisibility(View.VISIBLE);
				holder.labelThreeText.setText(vipTag.getLabelText());
			}else{
				holder.labelTwoImage.setVisibility(View.VISIBLE);
				holder.labelThreeText.setVisibility(View.GONE);
				// Type 1 also replaces the description with the buy_vip_random_num string filled
				// with buildRandomNum; type 3 uses the calculate image; other types show only the
				// default second label.
				if(vipTag.getLabelType()==1){
					holder.labelOneImage.setVisibility(View.VISIBLE);
					holder.labelOneImage.setImageResource(R.drawable.vip_label_1);
					holder.labelTwoImage.setImageResource(R.drawable.vip_label_2);
					holder.descText.setText(CommonUtils.getFormattedString(context, new String[]{buildRandomNum()}, R.string.buy_vip_random_num));
				}else if(vipTag.getLabelType()==3){
					holder.labelOneImage.setVisibility(View.GONE);
					holder.labelTwoImage.setImageResource(R.drawable.vip_label_calculate);
				}else{
					holder.labelOneImage.setVisibility(View.GONE);
					holder.labelTwoImage.setImageResource(R.drawable.vip_label_2);
				}
			}
		}
		
		if(coupon != null){
			holder.discountImage.setVisibility(View.VISIBLE);
		}else{
			holder.discountImage.setVisibility(View.GONE);
		}
		
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position is boxed into the message's obj; the handler's owner resolves which
				// tag was tapped.
				handler.obtainMessage(123, position).sendToTarget();
			}
		});
		
		return convertView;
	}
	
	/** Number that shrinks from 50 over the hours of the day, never below 5. */
	private String buildRandomNum(){
		Calendar c=Calendar.getInstance();
    	int hour=c.get(Calendar.HOUR_OF_DAY);
    	int diff=24-hour;
    	// The result depends only on the current hour: hour 0 gives 50, hour 12 gives 25, hour 22
    	// gives round(4.17) = 4, raised to 5.
    	long result=Math.round(50.0*diff/24);
    	if(result<5){
    		result=5;
    	}
    	return result+"";
	}

	public UserCashCoupon getCoupon() {
		return coupon;
	}

	public void setCoupon(UserCashCoupon coupon) {
		// notifyDataSetChanged makes the list rebind its visible rows so prices and badges reflect
		// the new coupon; passing null removes the discount.
		this.coupon = coupon;
		notifyDataSetChanged();
	}
	
}

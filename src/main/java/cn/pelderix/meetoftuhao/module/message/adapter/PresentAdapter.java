/*
 * Lists presents, each with an icon, a name and a formatted stock count followed by a suffix.
 * Selection lives in the Present objects: selectItem marks one as enabled and all others disabled,
 * and getView maps that flag onto the row's selected state. selectItem does not redraw the list,
 * so callers must call notifyDataSetChanged to see the change.
 */
package cn.pelderix.meetoftuhao.module.message.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Present;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class PresentAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	private List<Present> presents;

	public PresentAdapter(Context context, Handler handler, List<Present> presents) {
		super();
		this.context = context;
		this.handler = handler;
		this.presents = presents;
	}

	@Override
	public int getCount() {
		return presents.size();
	}

	@Override
	public Object getItem(int position) {
		return getPresent(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PresentViewHolder holder;
		if (convertView == null) {
			holder = new PresentViewHolder();
			// Inflating with a null parent means layout params from the item XML root are not
			// applied.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jm_conversation_present_item, null);
			holder.image = (SimpleDraweeView) convertView.findViewById(R.id.jm_conversation_present_item_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.jm_conversation_present_item_name_tv);
			holder.coinText = (TextView) convertView.findViewById(R.id.jm_conversation_present_item_coin_tv);
			convertView.setTag(holder);
		} else {
			holder = (PresentViewHolder) convertView.getTag();
		}
		Present present = getPresent(position);
		holder.image.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(present.getIcon())));
		holder.nameText.setText(present.getName());
		// Stock goes through the same formatNumber helper used for prices, then a suffix string is
		// appended.
		String coin = CommonUtils.formatNumber(present.getStock()) + Strings.text("");
		holder.coinText.setText(coin);
		// The selected state is reset on every bind from the present's enabled flag, so a recycled
		// view never keeps another row's selection.
		convertView.setSelected(present.isEnabled());
		return convertView;
	}

	public void selectItem(int position) {
		// Walks the whole list. A position outside 0 to size-1 leaves every present disabled.
		for (int i = 0; i < presents.size(); i++) {
			if (position == i)
				getPresent(i).setEnabled(true);
			else
				getPresent(i).setEnabled(false);
		}
	}

	public Present getPresent(int position) {
		// Throws IndexOutOfBoundsException for positions outside the list.
		return presents.get(position);
	}

	class PresentViewHolder {
		SimpleDraweeView image;
		TextView nameText;
		TextView coinText;
	}
}

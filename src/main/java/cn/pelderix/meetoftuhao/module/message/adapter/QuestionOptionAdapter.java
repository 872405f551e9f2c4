/*
 * Shows a list of answer options as text rows. When a row is tapped, it posts message code 10 with
 * its QuestionOption to the supplied handler. Taps go through a ThrottleClickListener built with
 * 1500, and rows are recycled through OptionViewHolder.
 */
package cn.pelderix.meetoftuhao.module.message.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.QuestionOption;

import frame.listener.ThrottleClickListener;

import java.util.List;

public class QuestionOptionAdapter extends BaseAdapter {
	private List<QuestionOption> options;
	private Context context;
	private Handler handler;

	public QuestionOptionAdapter(Context context,Handler handler, List<QuestionOption> options) {
		super();
		this.options = options;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {

		return options.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		// Reports the option's score as its row id, so two options with equal scores share an id.
		return options.get(position).getScore();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OptionViewHolder holder;
		if (convertView == null) {
			holder = new OptionViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.jm_conversation_option_item, null);
			holder.textView=(TextView) convertView.findViewById(R.id.jm_conversation_option_item_tx);
			convertView.setTag(holder);
		} else {
			holder = (OptionViewHolder) convertView.getTag();
		}
		final QuestionOption option=options.get(position);
		// The row text is taken from the option's getImage value.
		holder.textView.setText(option.getImage());
		// A fresh throttled listener is set on each bind, so the captured option matches the row's
		// current position after recycling.
		holder.textView.setOnClickListener(new ThrottleClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.obtainMessage(10, option).sendToTarget();
			}
		},1500));
		return convertView;
	}

	static class OptionViewHolder {
		TextView textView;
	}
}

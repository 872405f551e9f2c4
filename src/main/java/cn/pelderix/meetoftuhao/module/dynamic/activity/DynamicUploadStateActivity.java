/*
 * Lists dynamic posts waiting in PublishQueue.pendingPublishes along with their upload state. The
 * activity and its adapter hold that same list object, not a copy, so refreshList only has to
 * toggle the empty view and call notifyDataSetChanged. A broadcast receiver, registered between
 * onResume and onPause, calls refreshList when its action matches. Tapping an item whose privacy
 * is 2 opens a ListDialog: the first choice reopens PublishDynamicActivity with the item's
 * position, and the second removes the item from the queue. Rows draw text (type 0), images (type
 * 1) or video (type 2).
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.view.TopDefaultBar;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishImgFileBean;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishStateBean;
import cn.pelderix.meetoftuhao.module.dynamic.task.PublishQueue;
import cn.pelderix.meetoftuhao.utils.ImageLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class DynamicUploadStateActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private TextView emptyView;
	private ListView listView;
	private List<PublishStateBean> states;
	/**
	 * Stays null until the first refreshList, which creates and attaches the adapter; later calls
	 * only notify it.
	 */
	private UploadStateAdapter adapter = null;
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the single action added to the filter in onResume triggers a refresh.
			if (intent.getAction().equals(Strings.text(""))) {
				refreshList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_dynamic_upload_state_list);
		TopDefaultBar top = new TopDefaultBar(getSelf(),this.findViewById(R.id.yh_top));
		top.setTopContent(
				Integer.valueOf(R.drawable.x_yh_top_back), Strings.text(""));
		top.leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DynamicUploadStateActivity.this.finish();
			}
		});
		// Runs after setContentView because it looks up views in the inflated layout.
		checkDateChange();
	}

	private void checkDateChange() {
		// Aliases the shared queue rather than copying it, so removals here change
		// PublishQueue.pendingPublishes itself.
		states = PublishQueue.pendingPublishes;
		emptyView = (TextView) findViewById(R.id.nullTx);
		listView = (ListView) findViewById(R.id.dynamic_upload_state_listview);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Only items with privacy 2 react to taps; taps on any other row are ignored.
		if (states.get(position).getPrivacy() != 0 && states.get(position).getPrivacy() == 2) {
			ListDialog ld = new ListDialog(this,
					R.style.Dialog);
			ld.setTitleText(Strings.text(""));
			ld.setFirstText(Strings.text(""));
			ld.setSecondText(Strings.text(""));

			ld.setFirstListener(new ListDialog.FirstItemListener() {

				@Override
				public void onSelected() {
					Intent intent = new Intent(DynamicUploadStateActivity.this,PublishDynamicActivity.class);
					intent.putExtra(Strings.text(""),
							Strings.text(""));
					// The row index is also the item's index in pendingPublishes, since the
					// adapter shows that list in order.
					intent.putExtra(Strings.text(""), position);
					startActivity(intent);
				}
			});

			ld.setSecondListener(new ListDialog.SecondItemListener() {

				@Override
				public void onSelected() {
					// Removes the entry from the shared queue itself; refreshList then updates the
					// empty view and the rows.
					states.remove(position);
					refreshList();
				}
			});
			ld.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter ift = new IntentFilter();
		ift.addAction(Strings.text(""));
		// Registering here and unregistering in onPause keeps the calls paired and stops updates
		// while paused; the refresh below catches changes made meanwhile.
		registerReceiver(uploadReceiver, ift);
		refreshList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(uploadReceiver);
	}

	private void refreshList() {
		if (states.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		if (adapter == null) {
			adapter = new UploadStateAdapter(DynamicUploadStateActivity.this,states);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	class UploadStateAdapter extends BaseAdapter {
		private Context context;
		private List<PublishStateBean> states;

		public UploadStateAdapter(Context context, List<PublishStateBean> states) {
			this.context = context;
			// A null list becomes an empty ArrayList so getCount returns 0 instead of failing.
			if (states == null) {
				this.states = new ArrayList<PublishStateBean>();
			} else {
				this.states = states;
			}
		}

		@Override
		public int getCount() {
			return states.size();
		}

		@Override
		public Object getItem(int position) {
			return states.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is offered; otherwise the
			// ViewHolder saved in its tag is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.yh_dynamic_upload_state_item, null);
				holder = new ViewHolder();
				holder.pvLayout = (LinearLayout) convertView
						.findViewById(R.id.upload_state_item_pv_ly);
				holder.pvImage = (SimpleDraweeView) convertView
						.findViewById(R.id.upload_state_item_pv_img);
				holder.pvPlayIcon = (ImageView) convertView
						.findViewById(R.id.upload_state_item_pv_play);
				holder.pvNumText = (TextView) convertView
						.findViewById(R.id.upload_state_item_pv_num_tx);
				holder.pvIcon = (ImageView) convertView
						.findViewById(R.id.upload_state_item_pv_icon);
				holder.pvStateText = (TextView) convertView
						.findViewById(R.id.upload_state_item_pv_state_tx);
				holder.textLayout = (RelativeLayout) convertView
						.findViewById(R.id.upload_state_item_text_rl);
				holder.textView = (TextView) convertView
						.findViewById(R.id.upload_state_item_text_tx);
				holder.textIcon = (ImageView) convertView
						.findViewById(R.id.upload_state_item_text_icon);
				holder.textStateText = (TextView) convertView
						.findViewById(R.id.upload_state_item_text_state_tx);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PublishStateBean state = states.get(position);
			// Each branch sets the visibility of both layouts because a recycled row may still
			// carry the previous item's settings.
			if (state.getType() == 0) {
				// 文字
				holder.pvLayout.setVisibility(View.GONE);
				holder.textLayout.setVisibility(View.VISIBLE);
				holder.textView.setText(Strings.text("")
						+ state.getContent());
				if (state.getPrivacy() == 2) {
					holder.textIcon.setVisibility(View.VISIBLE);
					holder.textStateText.setText(Strings.text(""));
				} else {
					holder.textIcon.setVisibility(View.GONE);
					holder.textStateText.setText(Strings.text(""));
				}
			} else {
				holder.textLayout.setVisibility(View.GONE);
				holder.pvLayout.setVisibility(View.VISIBLE);
				if (state.getType() == 1) {
					// 图片
					holder.pvPlayIcon.setVisibility(View.GONE);
					holder.pvNumText.setVisibility(View.VISIBLE);
					// Only the first image is shown, next to the count of all images; for example,
					// three images show the first image and "3".
					if (state.getImages() != null && !state.getImages().isEmpty()) {
						holder.pvImage.setImageURI(Uri.parse(Strings
								.text("")
								+ ((PublishImgFileBean) state.getImages().get(0))
										.getSourcePath()));
						holder.pvNumText.setText(state.getImages().size() + "");
					}
				} else if (state.getType() == 2) {
					// 视频
					holder.pvPlayIcon.setVisibility(View.VISIBLE);
					holder.pvNumText.setVisibility(View.GONE);
					// The video thumbnail is loaded by ImageLoader, which receives
					// state.getExtra() as both arguments.
					ImageLoader loader = new ImageLoader(state.getExtra(),
							state.getExtra());
					loader.display(holder.pvImage, -1);
				}
				// Privacy 2 shows the marker icon; every other value hides it, and each case sets
				// its own state text.
				if (state.getPrivacy() == 2) {
					holder.pvIcon.setVisibility(View.VISIBLE);
					holder.pvStateText.setText(Strings.text(""));
				} else {
					holder.pvIcon.setVisibility(View.GONE);
					holder.pvStateText.setText(Strings.text(""));
				}
			}
			return convertView;
		}

		/**
		 * Caches the ten child views of a row so getView does not call findViewById on each reuse.
		 */
		class ViewHolder {
			private LinearLayout pvLayout;
			private SimpleDraweeView pvImage;
			private ImageView pvPlayIcon;
			private TextView pvNumText;
			private ImageView pvIcon;
			private TextView pvStateText;
			private RelativeLayout textLayout;
			private TextView textView;
			private ImageView textIcon;
			private TextView textStateText;
		}
	}
}

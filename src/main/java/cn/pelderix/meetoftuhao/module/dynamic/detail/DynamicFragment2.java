/*
 * Shows the paged list of dynamics for one topic inside a DynamicTopicActivity, loading pages
 * through createRequester with topicId and parsing them in parsePage. DynamicAdapter, built with
 * mHandler, posts messages whose what code picks an action: open the comment or reply box, delete
 * a comment, toggle a like, remove a dynamic, post a comment or open the detail screen. Each
 * action changes the local items and redraws first, then sends a request with a numeric code, and
 * onSuccess2 handles the replies for codes 111, 112, 114 and 115. The handler, the send button and
 * the keyboard listener share currentPosition, currentOffset, targetDynamic, replyComment and
 * keyboardVisible, so message 510 or 511 must open the box before Send is pressed.
 */
package cn.pelderix.meetoftuhao.module.dynamic.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.DynamicComment;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicDetailActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicTopicActivity;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.DynamicAdapter;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.bean.PageList;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;
import frame.page.PageListFragment;
import frame.util.Logger;
import frame.util.PrefsStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 动态列表页
 *
 */
@SuppressLint("ValidFragment")
public class DynamicFragment2 extends PageListFragment<Dynamic> {
	/**
	 * Receives the messages DynamicAdapter posts (the adapter is given this handler in onCreate);
	 * arg1, arg2 and obj carry the position, the offset and the target item, and their meaning
	 * depends on msg.what.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 510:// 呼出评论框
					commentLayout.setVisibility(View.VISIBLE);
					coverLayout.setVisibility(View.VISIBLE);
					inputEdit.setFocusable(true);
					inputEdit.requestFocus();
					inputEdit.setHint(Strings.text(""));
					inputEdit.setTag(Strings.text(""));
					showKeyboard();
					// 更新位置信息
					currentPosition = msg.arg1;
					currentOffset = msg.arg2;
					targetDynamic = (Dynamic) adapter.pageList.getItems().get(currentPosition - 1);
					// scrollToReply reads currentPosition and currentOffset when its delayed task
					// runs, so both fields are set before the call.
					scrollToReply();
					break;
				case 511:// 打开回复框
					replyComment = (DynamicComment) msg.obj;
					commentLayout.setVisibility(View.VISIBLE);
					coverLayout.setVisibility(View.VISIBLE);
					inputEdit.setFocusable(true);
					inputEdit.requestFocus();
					inputEdit.setTag(Strings.text(""));
					inputEdit.setHint(Strings.text("") + replyComment.getTime() + Strings.text(""));
					// The tag decides what Send does: the value set in case 510 means a plain
					// comment, and any other tag, here the nickname of the replied comment, means
					// a reply.
					inputEdit.setTag(replyComment.getNickname());
					showKeyboard();

					currentPosition = msg.arg1;
					currentOffset = msg.arg2;
					targetDynamic = (Dynamic) adapter.pageList.getItems().get(currentPosition - 1);
					// The float dimension is added to the int offset and the result is truncated,
					// so an offset of 200 plus 48.5 becomes 248.
					currentOffset += getResources().getDimension(R.dimen.commentLy_height);
					scrollToReply();
					break;
				case 512:// 删除评论
					selectedComment = (DynamicComment) msg.obj;
					toDeletePos = msg.arg1;
					// The dialog is built once and reused. Its listener reads selectedComment and
					// toDeletePos when the item is chosen, so it acts on the values stored by the
					// last message.
					if (deleteDialog == null) {
						deleteDialog = new ListDialog(getActivity(), R.style.Dialog);
						deleteDialog.setFirstText(Strings.text(""));
						deleteDialog.setFirstListener(new ListDialog.FirstItemListener() {
							@Override
							public void onSelected() {
								ApiRequests.buildDeleteDynamicCommentRequest(selectedComment.getCommentId()).send(getSelf(),
										333);
								// Status serves as the comment count: it drops by one here and
								// rises by one when a comment is added. The item is removed
								// locally without waiting for the reply to request 333.
								adapter.pageList.getItem(toDeletePos).setStatus(adapter.pageList.getItem(toDeletePos).getStatus() - 1);
								adapter.pageList.getItem(toDeletePos).getComments().remove(selectedComment);
								adapter.notifyDataSetChanged();
							}
						});
						deleteDialog.show();
					} else if (!deleteDialog.isShowing()) {
						deleteDialog.setFirstText(Strings.text(""));
						deleteDialog.setFirstListener(new ListDialog.FirstItemListener() {
							@Override
							public void onSelected() {
								ApiRequests.buildDeleteDynamicCommentRequest(selectedComment.getCommentId()).send(getSelf(),
										333);
								adapter.pageList.getItem(toDeletePos).setStatus(adapter.pageList.getItem(toDeletePos).getStatus() - 1);
								adapter.pageList.getItem(toDeletePos).getComments().remove(selectedComment);
								adapter.notifyDataSetChanged();
							}
						});
						deleteDialog.show();
					}
					break;
				case 513:
					showToast(MyApplication.userConfig.isEnabled() ? Strings.text("") : Strings.text(""));
					break;
				case 600:
					// 点赞动态
					final int position = (Integer) msg.obj;
					// getTop serves as the "liked by me" flag and type as the like count, so the
					// two change together in each branch.
					if (adapter.pageList.getItem(position).getTop()) {
						adapter.pageList.getItem(position).setTop(false);
						adapter.pageList.getItems().get(position).setType(adapter.pageList.getItems().get(position).getType() - 1);
						// 去掉当前登录用户的头像
						for (int i = 0; i < adapter.pageList.getItem(position).getLikeUsers().size(); i++) {
							if (adapter.pageList.getItem(position).getLikeUsers().get(i)
									.getVipId().longValue() == MyApplication.getCurrentVipId().longValue()) {
								adapter.pageList.getItem(position).getLikeUsers().remove(i);
							}
						}

					} else {
						adapter.pageList.getItem(position).setTop(true);
						adapter.pageList.getItems().get(position).setType(adapter.pageList.getItems().get(position).getType() + 1);
						// 更新顶部用户头像
						User user = new User();
						user.setVipId(MyApplication.getCurrentVipId());
						user.setNickname(MyApplication.currentUser.getNickname());
						adapter.pageList.getItem(position).getLikeUsers().add(0, user);
					}
					adapter.notifyDataSetChanged();
					// The request is sent 100 ms later and reads the flag at that moment. A tap
					// that sets top to true sends 0, and one that clears it sends 1.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (adapter.pageList.getItem(position).getTop()) {
								ApiRequests.buildLikeDynamicRequest(adapter.pageList.getItem(position).getDynamicId(), 0).send(getSelf(),
										113);
							} else {
								ApiRequests.buildLikeDynamicRequest(adapter.pageList.getItem(position).getDynamicId(), 1).send(getSelf(),
										113);

							}
						}
					}, 100);
					break;
				case 601:
					// 删除动态
					targetDynamic = (Dynamic) msg.obj;
					// The loading dialog stays open until the reply to code 114 reaches
					// onSuccess2.
					showLoadingDialog(null);
					ApiRequests.buildRemoveRequest(targetDynamic.getDynamicId()).send(getSelf(),
							114);
					break;
				case 603:
					// 评论
					int currentPosition = msg.arg1;
					targetDynamic = (Dynamic) msg.obj;
					ApiRequests.buildCommentRequest(((Dynamic) adapter.pageList.getItems().get(currentPosition)).getDynamicId(), targetDynamic.getExtra(), null).send(getSelf(),
							111);
					// The new comment stores its text in avatar, the user's nickname in time and
					// the vipId string in nickname, the same layout the send button uses.
					DynamicComment comment = new DynamicComment();
					comment.setAvatar(targetDynamic.getExtra());
					comment.setTime(MyApplication.currentUser.getNickname());
					comment.setNickname(MyApplication.currentUser.getVipId() + "");
					// Inserted at index 0 with no commentId; the reply to code 111 fills that id
					// into the first comment.
					targetDynamic.getComments().add(0, comment);
					targetDynamic.setStatus(targetDynamic.getStatus() + 1);
					adapter.notifyDataSetChanged();
					hideCommentBox();
					break;
				case 411:
					// 详情动态跳转
					Intent i = new Intent(getActivity(), DynamicDetailActivity.class);
					int currentPosition2 = (Integer) msg.obj;
					// Only the tapped dynamic is passed, as a one-item list together with its page
					// index.
					Dynamic dynamic = adapter.pageList.getItems().get(currentPosition2);
					List<Dynamic> dynamics = new ArrayList<Dynamic>();
					dynamics.add(dynamic);
					i.putExtra(Strings.text("dynamics"), (Serializable) dynamics);
					i.putExtra(Strings.text("position"), currentPosition2);
					startActivity(i);
					break;
				case 412:
					showToast(Strings.text(""));
					break;
			}
		}
	};
	// 输入框底部布局
	private LinearLayout commentLayout;
	// 输入框
	private EditText inputEdit;
	// 发送按钮
	private Button sendButton;
	// 点击屏幕截取事件的布局
	private RelativeLayout coverLayout;

	/**
	 * Page index of the dynamic whose comment is being deleted, set by message 512.
	 */
	private int toDeletePos;

	/**
	 * Holds the page most recently parsed by parsePage.
	 */
	private PageList<Dynamic> dynamicPage;
	private DynamicAdapter adapter3;

	DynamicComment selectedComment;
	private ListDialog deleteDialog;
	private Dynamic targetDynamic;
	private int currentPosition;// 当前动态的位置
	private int currentOffset;// 当前动态距底部的偏移量
	/**
	 * Set to true in showKeyboard's delayed task. hideCommentBox and the layout listener do
	 * nothing while it is false.
	 */
	private boolean keyboardVisible;// 键盘是否打开
	DynamicComment replyComment;// 回复的评论
	private DynamicTopicActivity activity2;

	@SuppressLint("ValidFragment")
	public DynamicFragment2() {

	}
	// 话题id
	public Long topicId;
	/**
	 * The topicId is sent with every page request in createRequester.
	 */
	public DynamicFragment2(Long topicId2) {
		this.topicId=topicId2;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter starts with an empty PageList and is also stored in the base class field
		// adapter. That field is what the handler and the rest of the fragment use.
		adapter3 = new DynamicAdapter(getActivity(),mHandler,new PageList<Dynamic>(),null);
		adapter = adapter3;
		autoLoad = true;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a DynamicTopicActivity; any other host throws
		// ClassCastException here.
		this.activity2 = (DynamicTopicActivity)activity;
	}

	public void bindViews() {
		// The selected dynamic and the preference flag are cleared only when all three conditions
		// hold.
		if (MyApplication.selectedDynamic != null && adapter.pageList != null && PrefsStore.getBoolean(Strings.text(""))) {
			MyApplication.selectedDynamic = null;
			PrefsStore.putBoolean(Strings.text(""), false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Copies changes held in dynamicCache (likes, like flag, counts and comments) onto the
		// loaded item with the same dynamicId. Only the first match for each key is updated.
		if (MyApplication.dynamicCache != null) {
			Set<Long> keys = MyApplication.dynamicCache.keySet();
			for (Long key : keys) {
				Dynamic dynamic = MyApplication.dynamicCache.get(key);

				for (int i = 0; i < adapter.pageList.size(); i++) {
					if (adapter.pageList.getItem(i).getDynamicId().longValue() == dynamic.getDynamicId().longValue()) {
						adapter.pageList.getItem(i).setType(dynamic.getType());
						adapter.pageList.getItem(i).setLikeUsers(dynamic.getLikeUsers());
						adapter.pageList.getItem(i).setTop(dynamic.getTop());
						adapter.pageList.getItem(i).setStatus(dynamic.getStatus());
						adapter.pageList.getItem(i).setComments(dynamic.getComments());
						break;
					}
				}

			}
		}
		// MyApplication.dynamic marks one dynamic to drop. The first loaded item with its id is
		// removed.
		if (MyApplication.dynamic != null) {
			if (adapter.pageList != null) {
				for (int i = 0; i < adapter.pageList.size(); i++) {
					if (adapter.pageList.getItem(i).getDynamicId().longValue() == MyApplication.dynamic.getDynamicId().longValue()) {
						adapter.pageList.removeItemAt(i);
						break;
					}
				}
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public int getListId() {
		return R.id.dynamic_lv;
	}

	@Override
	public int getTitleId() {
		return R.id.dynamic_lv_nullTx;
	}

	@Override
	public int getLayoutId() {
		return R.layout.yh_dynamic_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// listView and rootView come from super.onCreateView, so they can only be used after that
		// call.
		listView.setOnMyScrollListener(activity2.scrollListener);
		adapter3.setListView(listView);

		commentLayout = (LinearLayout) rootView.findViewById(R.id.comment_ly);
		inputEdit = (EditText) rootView.findViewById(R.id.editText);
		sendButton = (Button) rootView.findViewById(R.id.dynamic_frament_send_btn);
		coverLayout = (RelativeLayout) rootView.findViewById(R.id.dynamic_frament_cover_rl);

		// 点击屏幕
		coverLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击屏幕，隐藏框
				hideCommentBox();
				return true;
			}
		});
		// 发送按钮
		sendButton.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				// After trimming, cleanText turns newlines into spaces and replaces each match of
				// its pattern with one space. An empty result shows a toast and sends nothing.
				String s = cleanText(inputEdit.getText().toString().trim());
				if (s.equals(""))
				{
					DynamicFragment2.this.showToast(Strings.text(""));
					return;
				}
				// Compared with the value case 510 stores in the tag, this picks a new comment
				// (code 111) or a reply (code 112).
				if(inputEdit.getTag().equals(Strings.text(""))){
					// 微动态评论
					ApiRequests.buildCommentRequest(((Dynamic) adapter.pageList.getItems().get(currentPosition - 1)).getDynamicId(), s, null)
						.send(getSelf(), 111);

					// 添加评论显示在顶部
					DynamicComment comment = new DynamicComment();
					comment.setAvatar(s);
					comment.setTime(MyApplication.currentUser.getNickname());
					comment.setNickname(MyApplication.currentUser.getVipId() + "");
					targetDynamic.getComments().add(0, comment);
					targetDynamic.setStatus(targetDynamic.getStatus() + 1);
					adapter.notifyDataSetChanged();
					hideCommentBox();
					inputEdit.setText("");
				}else {
					// 回复评论，并添加显示在顶部
					ApiRequests.buildCommentRequest(((Dynamic) adapter.pageList.getItems().get(currentPosition - 1)).getDynamicId(), s, replyComment.getNickname())
						.send(getSelf(), 112);
					DynamicComment comment = new DynamicComment();
					comment.setAvatar(s);
					comment.setTime(MyApplication.currentUser.getNickname());
					comment.setNickname(MyApplication.currentUser.getVipId() + "");
					comment.setDefaultText(replyComment.getNickname());
					comment.setQuote(replyComment.getTime());
					targetDynamic.getComments().add(0, comment);
					targetDynamic.setStatus(targetDynamic.getStatus() + 1);
					adapter.notifyDataSetChanged();
					hideCommentBox();
					inputEdit.setText("");
				}
			}
		});
		// 键盘监听，收起键盘，关闭输入框
		final View rootLayout = rootView.findViewById(R.id.rl);
		// Detects the keyboard closing. The gap is the root view height minus the visible frame
		// height, and a gap under 100 px counts as closed: 1920 against 1800 gives 120 and stays
		// open, while 1920 against 1850 gives 70 and closes the box.
		ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (keyboardVisible) {
					Rect r = new Rect();
					rootLayout.getWindowVisibleDisplayFrame(r);
					int keyHeight = rootLayout.getRootView().getHeight() - (r.bottom - r.top);
					Logger.log("", Strings.text("") + keyHeight + Strings.text("") + (r.bottom - r.top));
					if (keyHeight < 100) {
						commentLayout.setVisibility(View.GONE);
						coverLayout.setVisibility(View.GONE);
						keyboardVisible = false;
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
						// refreshState on the activity is called only when the input method is
						// active.
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(inputEdit.getApplicationWindowToken(), 0);
							activity2.refreshState();
						}
					}
				}
			}

		});
		return rootView;
	}

	/**
	 * Does nothing unless keyboardVisible is true. toggleSoftInput flips the keyboard state, so
	 * this relies on the keyboard being open, and refreshState runs 100 ms later.
	 */
	@SuppressWarnings("deprecation")
	public void hideCommentBox() {
		if (keyboardVisible) {
			commentLayout.setVisibility(View.GONE);
			coverLayout.setVisibility(View.GONE);
			((InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,
					0);
			keyboardVisible = false;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					activity2.refreshState();
				}

			}, 100);
		}
	}


	@Override
	public HttpRequest createRequester(String requestMark) {

		// One request mark is swapped for another before the topic request is built with topicId.
		if(requestMark.equals(Strings.text(""))){
			requestMark = Strings.text("");
		}
		return ApiRequests.buildTopicDynamicsRequest(requestMark,topicId);
	}

	@Override
	public PageList<Dynamic> parsePage(ResponseWrapper response) {
		// Keeps the parsed page in dynamicPage as well as returning it.
		dynamicPage = JsonBeanParser.parseDynamicPage(response.getJson());
		return dynamicPage;
	}

	@Override
	public void onLoadFinished() {
		dismissDialog();
		// An empty list shows the placeholder text view. Any other count hides it.
		if (getAdapter().getPageList().size() == 0) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(Strings.text(""));
		} else {
			titleView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSuccess2(ResponseWrapper response, int curRequset) {
		super.onSuccess2(response, curRequset);
		JSONObject object = null;
		object = response.getJson();
		switch (curRequset) {
		case 111:
			if (object.optInt(Strings.text("")) == 0) {
				// Only the first comment is checked because new comments are inserted at index 0,
				// and an id is set only if it is still null.
				if (targetDynamic.getComments().size() > 0 && targetDynamic.getComments().get(0).getCommentId() == null) {
					targetDynamic.getComments().get(0).setCommentId(object.optLong(Strings.text("")));
				}
				showToast(Strings.text(""));
			} else {
				showToast(object.optString(Strings.text("")));
			}
			break;
		case 112:
			if (object.optInt(Strings.text("")) == 0) {
				showToast(Strings.text(""));
				if (targetDynamic.getComments().size() > 0 && targetDynamic.getComments().get(0).getCommentId() == null) {
					targetDynamic.getComments().get(0).setCommentId(object.optLong(Strings.text("")));
				}
			} else {
				showToast(object.optString(Strings.text("")));
			}
			break;
		case 115:
			dismissDialog();
			if (object.optInt(Strings.text("")) == 0) {
				showToast(Strings.text(""));
				// Removes targetDynamic locally, unlike code 114, which only shows a toast.
				adapter.pageList.removeItem(targetDynamic);
				adapter.notifyDataSetChanged();
			} else {
				showToast(object.optString(Strings.text("")));
			}
			break;
		case 114:
			dismissDialog();
			if (object.optInt(Strings.text("")) == 0) {
				showToast(Strings.text(""));
			} else {
				showToast(object.optString(Strings.text("")));
			}
			break;
		}
	}

	/**
	 * Trims nothing itself; callers trim before calling.
	 */
	protected String cleanText(String msg) {
		msg = msg.replace('\n', ' ');
		msg = msg.replaceAll(Strings.text("\\s+"), " ");
		return msg;
	}

	/**
	 * Waits 400 ms, after the keyboard task at 100 ms, then places row currentPosition so its top
	 * sits at the list height minus the offset. A height of 1000 and an offset of 300 put it at
	 * 700.
	 */
	private void scrollToReply() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int itemHeight = listView.getHeight();
				Logger.log(Strings.text(""), Strings.text("") + itemHeight + Strings.text("") + currentOffset);
				listView.setSelectionFromTop(currentPosition, itemHeight - currentOffset);
			}
		}, 400);
	}

	/**
	 * Hides the publish button at once. The keyboard is shown 100 ms later, and keyboardVisible
	 * becomes true only then.
	 */
	private void showKeyboard() {
		activity2.hidePublishButton();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				keyboardVisible = true;
			}
		}, 100);
	}

	/**
	 * If the first row is visible the list refreshes, otherwise it resets its scroll and jumps to
	 * row 0. Nothing happens before the adapter and list exist.
	 */
	public void backToTop() {
		if (adapter == null || listView == null) {
			return;
		}
		if (listView.getFirstVisiblePosition() == 0) {
			listView.refresh();
		} else {
			CommonUtils.resetListViewScroll(listView);
			listView.setSelection(0);
		}

	}
}

/*
 * Shows one user's dynamics as a paged list and lets the viewer like, comment on, reply to, delete
 * and open them. The list adapter posts user actions as Message codes to the inner handler. The
 * handler opens the comment box, toggles likes, confirms comment deletion or starts requests, and
 * server answers come back through onSuccess2 under the request ids chosen there. Local edits are
 * applied to the list at once, before the server answers. The handler sets position, offset,
 * currentDynamic and replyComment, and the send button and onSuccess2 read them afterwards.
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
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicMyselfActivity;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.DynamicAdapter;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.bean.PageList;
import frame.util.Logger;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;
import frame.page.PageListFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DynamicFragment extends PageListFragment<Dynamic> {

	private DynamicAdapter adapter2;
	private PageList<Dynamic> dynamicPage;
	private LinearLayout commentLayout;
	private EditText editText;
	private Button sendButton;
	private boolean keyboardShown;
	private int position;
	private int offset;
	DynamicComment replyComment;
	DynamicComment selectedComment;
	private int commentPosition;
	private DynamicMyselfActivity myselfActivity;
	private RelativeLayout coverLayout;
	public Long userId;

	private Dynamic currentDynamic;

	private ListDialog confirmDialog;

	/**
	 * Used when the framework recreates the fragment; userId then comes back from the saved state
	 * in onCreate.
	 */
	public DynamicFragment() {
	}

	public DynamicFragment(Long userId) {
		this.userId = userId;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved because a recreated fragment is built with the no-argument constructor and would
		// otherwise lose the value passed to the other constructor.
		outState.putSerializable(Strings.text("userId"), userId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when no constructor value is present, so a value given at construction
		// wins over saved state.
		if (userId == null && savedInstanceState != null) {
			userId = (Long) savedInstanceState.getSerializable(Strings.text("userId"));
		}
		// The adapter starts with an empty page and sends its events to handler. It is also stored
		// in the inherited adapter field, which the base list fragment pages into.
		adapter2 = new DynamicAdapter(getActivity(), handler,
				new PageList<Dynamic>(), null);
		adapter = adapter2;
		autoLoad = true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach((Activity) activity);
		// Throws ClassCastException if any other activity hosts this fragment. The host is used
		// later for its scroll listener, publish button and refreshState.
		myselfActivity = (DynamicMyselfActivity) activity;
	}

	public void bindViews() {
		// Puts MyApplication.selectedDynamic at the top of the list and then clears it, so each
		// pending dynamic is inserted once. The empty-list title is hidden because the list now
		// has an item.
		if (MyApplication.selectedDynamic != null && adapter.pageList != null) {
			if (MyApplication.userConfig!=null&&MyApplication.userConfig.getVipId()) {
				MyApplication.selectedDynamic.setFollowCount(1);
			}
			adapter.pageList.getItems().add(0, MyApplication.selectedDynamic);
			adapter.notifyDataSetChanged();
			MyApplication.selectedDynamic = null;
			if (titleView.isShown()) {
				titleView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Hooks the host's scroll listener only when the listed user is the current user; userId
		// must be non-null here for the unboxing to succeed.
		if (MyApplication.currentUser.getVipId().longValue() == userId.longValue()) {
			listView.setOnMyScrollListener(myselfActivity.scrollListener);
		}
		adapter2.setListView(listView);
		commentLayout = (LinearLayout) rootView.findViewById(R.id.comment_ly);
		editText = (EditText) rootView.findViewById(R.id.editText);
		sendButton = (Button) rootView
				.findViewById(R.id.dynamic_frament_send_btn);
		coverLayout = (RelativeLayout) rootView
				.findViewById(R.id.dynamic_frament_cover_rl);
		coverLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideCommentBox();
				return true;
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = filterComment(editText.getText().toString()
						.trim());
				if (content.equals("")) {
					showToast(Strings.text(""));
				} else {
					// The tag set by the handler picks the branch. The value set in case 510 means
					// a plain comment; anything else, such as the nickname stored in case 511,
					// means a reply to replyComment.
					if (editText.getTag()
							.equals(Strings.text(""))) {
						// The item index is position - 1, so a message position of 3 sends the
						// dynamic at index 2. Request id 111 routes the answer to the comment case
						// of onSuccess2.
						ApiRequests
								.buildCommentRequest(
										adapter.pageList.getItems()
												.get(position - 1)
												.getDynamicId(), content,
										(String) null).send(getSelf(), 111);
						// A local copy goes to the front of currentDynamic's comments so it shows
						// before the server answers; onSuccess2 later gives it the server's id.
						DynamicComment comment = new DynamicComment();
						comment.setAvatar(content);
						comment.setTime(MyApplication.currentUser.getNickname());
						comment.setNickname(MyApplication.currentUser
								.getVipId() + "");
						currentDynamic.getComments().add(0, comment);
						// status rises by one for each comment added here and falls by one for
						// each comment deleted in case 512.
						currentDynamic
								.setStatus(currentDynamic.getStatus() + 1);
						adapter.notifyDataSetChanged();
						hideCommentBox();
						editText.setText("");
					} else {
						// Reply variant: passes replyComment's nickname to the request and is
						// answered under id 112.
						ApiRequests
								.buildCommentRequest(
										adapter.pageList.getItems()
												.get(position - 1)
												.getDynamicId(), content,
										replyComment.getNickname()).send(
										getSelf(), 112);

						DynamicComment comment = new DynamicComment();
						comment.setAvatar(content);
						comment.setTime(MyApplication.currentUser.getNickname());
						comment.setNickname(MyApplication.currentUser
								.getVipId() + "");
						comment.setDefaultText(replyComment.getNickname());
						comment.setQuote(replyComment.getTime());
						currentDynamic.getComments().add(0, comment);
						currentDynamic
								.setStatus(currentDynamic.getStatus() + 1);
						adapter.notifyDataSetChanged();
						hideCommentBox();
						editText.setText("");
					}
				}
			}
		});
		final View rlView = rootView.findViewById(R.id.rl);
		rlView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Only runs its check while the box is open, so ordinary relayouts do
						// nothing.
						if (keyboardShown) {
							Rect r = new Rect();
							rlView.getWindowVisibleDisplayFrame(r);
							int screenHeight = rlView.getRootView().getHeight();
							// Height hidden by the keyboard. A 1920 px root with a 1900 px visible
							// frame gives 20, which is below 100, so the keyboard counts as
							// closed; with 1100 px visible, the difference of 820 means it is
							// still open.
							int heightDifference = screenHeight - (r.bottom - r.top);
							Logger.log("", Strings.text("") + heightDifference + Strings.text("") + (r.bottom - r.top));
							// The keyboard is gone while keyboardShown is still true. The box and
							// cover are hidden and the flag is cleared, so this branch runs once
							// per opening.
							if (heightDifference < 100) {
								commentLayout.setVisibility(View.GONE);
								coverLayout.setVisibility(View.GONE);
								keyboardShown = false;

								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
								if (imm.isActive()) { // 隐藏软键盘
									imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
									myselfActivity.refreshState();
								}

							}
						}
					}
				});
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// For each cached dynamic, copies type, like users, like flag, status and comments onto
		// the list item with the same id. Only the first match is updated, and ids with no match
		// are skipped.
		if(MyApplication.dynamicCache != null){
			for(Long id: MyApplication.dynamicCache.keySet()){
				Dynamic d = MyApplication.dynamicCache.get(id);
				for (int i = 0; i < adapter.pageList.size(); i++) {
					if (adapter.pageList.getItem(i).getDynamicId().longValue() == d.getDynamicId().longValue()) {
						adapter.pageList.getItem(i).setType(d.getType());
						adapter.pageList.getItem(i).setLikeUsers(d.getLikeUsers());
						adapter.pageList.getItem(i).setTop(d.getTop());
						adapter.pageList.getItem(i).setStatus(d.getStatus());
						adapter.pageList.getItem(i).setComments(d.getComments());
						break;
					}
				}
			}
		}
		
		// Removes at most one item: the first whose id equals that of MyApplication.dynamic.
		if (MyApplication.dynamic != null && this.adapter.pageList != null) {
			for (int i = 0; i < adapter.pageList.size(); i++) {
				if (adapter.pageList.getItem(i).getDynamicId().longValue() == MyApplication.dynamic.getDynamicId().longValue()) {
					adapter.pageList.removeItemAt(i);
					break;
				}
			}
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	/** 撤销评论框 */
	public void hideCommentBox() {
		// Does nothing unless the box is open. refreshState runs 100 ms later, after the keyboard
		// toggle has been issued.
		if (keyboardShown) {
			commentLayout.setVisibility(View.GONE);
			coverLayout.setVisibility(View.GONE);
			InputMethodManager m = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			m.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
			keyboardShown = false;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					myselfActivity.refreshState();
				}
			}, 100);
		}
	}
	
	@Override
	public void onSuccess2(ResponseWrapper json, int requestId) {
		super.onSuccess2(json, requestId);
		final JSONObject jo = json.getJson();
		switch (requestId) {
		case 111:// 评论动态
			// A zero code in the answer means success; any other code shows the server's message
			// instead.
			if (jo.optInt(Strings.text("")) == 0) {
				// Only a head comment without an id is filled in, which is the local copy the send
				// button added.
				if (currentDynamic.getComments().size() > 0 && currentDynamic.getComments().get(0).getCommentId() == null) {
					currentDynamic.getComments().get(0).setCommentId(jo.optLong(Strings.text("")));
				}
				showToast(Strings.text(""));
			} else {
				showToast(jo.optString(Strings.text("")));
			}
			break;
		case 112:// 回复
			if (jo.optInt(Strings.text("")) == 0) {
				showToast(Strings.text(""));
				if (currentDynamic.getComments().size() > 0 && currentDynamic.getComments().get(0).getCommentId() == null) {
					currentDynamic.getComments().get(0).setCommentId(jo.optLong(Strings.text("")));
				}
			} else {
				showToast(jo.optString(Strings.text("")));
			}
			break;
		// This answer only reports the outcome; the item stays in the list.
		case 114:// 删除动态
			dismissDialog();
			if (jo.optInt(Strings.text("")) == 0) {
				showToast(Strings.text(""));
			} else {
				showToast(jo.optString(Strings.text("")));
			}
			break;
		case 115:
			dismissDialog();
			// On success, this answer removes currentDynamic from the list.
			if (jo.optInt(Strings.text("")) == 0) {
				showToast(Strings.text(""));
				adapter.pageList.removeItem(currentDynamic);
				adapter.notifyDataSetChanged();
			} else {
				showToast(jo.optString(Strings.text("")));
			}
			break;
		default:
			break;
		}

	}

	// 把屏幕滚到评论的位置
	private void scrollToComment() {
		// Runs 400 ms later, after showKeyboard's 100 ms task. It places the row at listViewHeight
		// - offset from the top: with a height of 1000 and an offset of 300, the row's top lands
		// at 700.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				final int listViewHeight = listView.getHeight();
				Logger.log(Strings.text(""), Strings.text("") + listViewHeight
						+ Strings.text("")+ offset);
				listView.setSelectionFromTop(position, listViewHeight - offset);
			}
		}, 400);
	}

	private void showKeyboard() {
		// keyboardShown turns true only inside the delayed task, so for the first 100 ms both the
		// layout listener and hideCommentBox ignore the open box.
		myselfActivity.hidePublishButton();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager m = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				m.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
				m.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.HIDE_IMPLICIT_ONLY);
				keyboardShown = true;
			}
		}, 100);
	}

	/**
	 * Resource ids that the base list fragment uses for its list, its empty-state text and its
	 * layout.
	 */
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
	public void onLoadFinished() {
		dismissDialog();
		// An empty result shows the title view as an empty-state message; any items hide it.
		if (getAdapter().getPageList().size() == 0) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(Strings.text(""));
		} else {
			titleView.setVisibility(View.GONE);
		}
	}

	@Override
	public HttpRequest createRequester(String page) {
		// One page token is turned into null before the request for userId is built.
		if (page.equals(Strings.text(""))) {
			page = null;
		}
		return ApiRequests.buildUserDynamicsRequest(page,userId);
	}

	@Override
	public PageList<Dynamic> parsePage(ResponseWrapper json) {
		// Also keeps the last parsed page in dynamicPage before returning it.
		dynamicPage=JsonBeanParser.parseDynamicPage2(json.getJson());
		return dynamicPage;
	}

	/** 替换内容黑名单 **/
	protected String filterComment(String text) {
		// Newlines become spaces first, then every match of the pattern is replaced with a single
		// space.
		text = text.replace('\n', ' ');
		String reg = Strings.text("");
		return text.replaceAll(reg, " ");
	}

	public void scrollToTop() {
		if (adapter != null && listView != null) {
			// When the list is already at the top, the call starts a refresh instead of scrolling.
			if (listView.getFirstVisiblePosition() ==0) {
				listView.startRefresh();
				return;
			}
			
			CommonUtils.resetListViewScroll(listView);
			listView.setSelection(0);
		}
	}

	/**
	 * Receives adapter events. For the comment cases, arg1 and arg2 carry the list position and
	 * vertical offset; obj carries a comment, an index or a dynamic.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 510:// 点击评论 显示评论框
				// Opens the box for a new comment on the dynamic at position - 1, then scrolls
				// that row so it sits above the box.
				commentLayout.setVisibility(View.VISIBLE);
				coverLayout.setVisibility(View.VISIBLE);
				editText.setFocusable(true);
				editText.requestFocus();
				editText.setHint(Strings.text(""));
				editText.setTag(Strings.text(""));
				showKeyboard();
				position = msg.arg1;
				offset = msg.arg2;
				currentDynamic = adapter.pageList.getItems()
						.get(position - 1);
				scrollToComment();
				break;
			case 511:// 回复
				// For a reply, the tag ends up as the replied comment's nickname, and the offset
				// grows by the comment bar's height before scrolling.
				replyComment = (DynamicComment) msg.obj;
				commentLayout.setVisibility(View.VISIBLE);
				coverLayout.setVisibility(View.VISIBLE);
				editText.setFocusable(true);
				editText.requestFocus();
				editText.setTag(Strings.text(""));
				editText.setHint(Strings.text("")+ replyComment.getTime()+Strings.text(""));
				editText.setTag(replyComment.getNickname());
				showKeyboard();
				position = msg.arg1;
				offset = msg.arg2;
				currentDynamic = adapter.pageList.getItems()
						.get(position - 1);
				offset = (int) (offset + getResources().getDimension(R.dimen.commentLy_height));
				scrollToComment();
				break;
			case 512:// 删除评论
				selectedComment = (DynamicComment) msg.obj;
				// commentPosition is used as a direct list index here, unlike position - 1 in the
				// comment cases.
				commentPosition = msg.arg1;
				// The dialog is built once. Later messages rebind its action only when it is not
				// showing; a message that arrives while it is showing is ignored.
				if (confirmDialog == null) {
					confirmDialog = new ListDialog(getActivity(),
							R.style.Dialog);
					confirmDialog.setFirstText(Strings.text(""));
					confirmDialog
							.setFirstListener(new ListDialog.FirstItemListener() {
								@Override
								public void onSelected() {
									// After sending request 333, removes the comment and lowers
									// status locally without waiting for the answer.
									ApiRequests
											.buildDeleteDynamicCommentRequest(
													selectedComment.getCommentId())
											.send(getSelf(), 333);
									adapter.pageList
											.getItem(commentPosition)
											.setStatus(
													adapter.pageList
															.getItem(
																	commentPosition)
															.getStatus() - 1);
									adapter.pageList
											.getItem(commentPosition)
											.getComments()
											.remove(selectedComment);
									adapter.notifyDataSetChanged();
								}
							});
					confirmDialog.show();
				} else if (!confirmDialog.isShowing()) {
					confirmDialog.setFirstText(Strings.text(""));
					confirmDialog
							.setFirstListener(new ListDialog.FirstItemListener() {
								@Override
								public void onSelected() {
									ApiRequests
											.buildDeleteDynamicCommentRequest(
													selectedComment.getCommentId())
											.send(getSelf(), 333);
									adapter.pageList
											.getItem(commentPosition)
											.setStatus(
													adapter.pageList
															.getItem(
																	commentPosition)
															.getStatus() - 1);
									adapter.pageList
											.getItem(commentPosition)
											.getComments()
											.remove(selectedComment);
									adapter.notifyDataSetChanged();
								}
							});
					confirmDialog.show();
				}
				break;
			case 412:
				showToast(Strings.text(""));
				break;
			case 411:// 打开动态详情
				Intent intent = new Intent(getActivity(),
						DynamicDetailActivity.class);
				// Opens the detail screen with a one-item list holding this dynamic, plus its
				// index in this list.
				int selectedDynamicPosition = (Integer) msg.obj;
				Dynamic selectedDynamic = adapter.pageList.getItems()
						.get(selectedDynamicPosition);
				List<Dynamic> dyns = new ArrayList<Dynamic>();
				dyns.add(selectedDynamic);
				intent.putExtra(Strings.text("dynamics"),
						(Serializable) dyns);
				intent.putExtra(Strings.text("position"), selectedDynamicPosition);

				startActivity(intent);
				break;
			case 600:
				final int index = (Integer) msg.obj;
				// getTop marks a dynamic the current user has liked. Unliking clears the flag,
				// lowers type by one and drops the user from likeUsers; liking does the reverse
				// and puts a User for the current user first.
				if (adapter.pageList.getItem(index).getTop()) {
					adapter.pageList.getItem(index).setTop(false);
					adapter.pageList.getItems().get(index).setType(adapter.pageList.getItems().get(index).getType() - 1);
					for(int i = 0; i< adapter.pageList.getItem(index).getLikeUsers().size();i++){
						if(adapter.pageList.getItem(index).getLikeUsers().get(i).getVipId().longValue() == MyApplication.getCurrentVipId().longValue()){
							adapter.pageList.getItem(index).getLikeUsers().remove(i);
						}
					}
				} else {
					adapter.pageList.getItem(index).setTop(true);
					adapter.pageList.getItems().get(index).setType(adapter.pageList.getItems().get(index).getType() + 1);
					User user = new User();
					user.setVipId(MyApplication.getCurrentVipId());
					user.setNickname(MyApplication.currentUser.getNickname());
					adapter.pageList.getItem(index).getLikeUsers().add(0, user);
				}
				adapter.notifyDataSetChanged();
				// The request runs 100 ms later and reads the flag at that moment. It sends 0 when
				// the dynamic is liked and 1 when it is not, with answer id 113.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (adapter.pageList.getItem(index).getTop()) {
							ApiRequests.buildLikeDynamicRequest(adapter.pageList.getItem(index).getDynamicId(), 0).send(getSelf(), 113);
						} else {
							ApiRequests.buildLikeDynamicRequest(adapter.pageList.getItem(index).getDynamicId(), 1).send(getSelf(), 113);
						}
					}
				}, 100);
			
				break;
			case 601:// 删除动态
				// Kept in currentDynamic, which the 115 answer removes; the loading dialog closes
				// when the 114 answer arrives.
				currentDynamic = (Dynamic) msg.obj;
				showLoadingDialog(null);
				ApiRequests.buildRemoveRequest(currentDynamic.getDynamicId()).send(getSelf(), 114);
				break;
			case 513:
				showToast(MyApplication.userConfig.isPassed() ? Strings.text("")
						: Strings.text(""));
				break;
			}
		}
	};
}

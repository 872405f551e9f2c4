/*
 * A ListView with pull-down refresh and a load-more footer, each driven by its own integer state.
 * onTouchEvent moves headState between PULLDOWNDONE, PULLDOWNOK and PULLDOWN by the vertical drag
 * distance divided by 3. Releasing in PULLDOWN sets DOING and calls the refresh listener.
 * footState switches to DOING when the list goes idle with its last row visible (in auto mode) or
 * when the footer is clicked, and the load listener is then called. The caller must call
 * onLoadComplete to leave the loading state. Setting either listener turns its feature on.
 */
package cn.pelderix.meetoftuhao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;

public class DetailListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG_HEADER = Strings.text("");
	private static final String TAG_FOOTER = Strings.text("");

	/**
	 * Holds totalItemCount - 2; lastVisible subtracts the same 2, so comparing them only tests
	 * whether the last adapter row, the footer, is on screen.
	 */
	private int lastIndex;
	private boolean hasMoreItems;
	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	// 用于给外部设置的滚动监听
	public OnScrollListener externalScrollListener;
	private int headState = HEADER_STATE_PULLDOWNDONE;
	private int footState;
	private LayoutInflater inflater;
	private LinearLayout headerContainer;
	private TextView headerText;
	private ImageView arrowView;
	private ProgressBar headerProgress;
	
	private View footerView;
	private ProgressBar footerProgress;
	private TextView footerText;

	private RotateAnimation rotateUp;
	private RotateAnimation rotateDown;

	private boolean pulling;
	private int pullThreshold ;
	private int downY;
	private boolean arrowFlipped;

	private int firstVisible;
	private int lastVisible;
	
	private boolean hasData = false;
	private boolean canLoadMore = false;
	private boolean canRefresh = false;
	
	//自动上拉加载更多
	private boolean autoLoadMore = true;
	//是否在刷新完成后定位到第一项
	private boolean moveToFirstAfterRefresh = false;

	public DetailListView(Context context) {
		super(context);
		init(context);
	}

	public DetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DetailListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * 是否已经有数据了
	 * 
	 * @param hasData
	 */
	public void setData(boolean hasData){
		this.hasData = hasData;
	}
	
	/**
	 * 是否可以加载更多
	 * @param flag
	 */
	public void setCanLoadMore(boolean flag) {
		canLoadMore = flag;
		// The footer is added once; later calls with true do not add a second one.
		if (canLoadMore && getFooterViewsCount() == 0) {
			addLoadMoreFooter();
		}
	}
	
	/**
	 * 是否可以下拉刷新
	 * @param flag
	 */
	public void setCanRefresh(boolean flag) {
		canRefresh = flag;
	}
	
	/**
	 * 是否下拉至底部自动加载更多
	 * @param flag
	 */
	public void setAutoLoadMore(boolean flag){
		autoLoadMore = flag;
	}
	
	public void setMoveToFirstItemAfterRefresh(boolean flag){
		moveToFirstAfterRefresh = flag;
	}
	
	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		//添加滑动事件
		setOnScrollListener(this);
		// Passing 0 selects the 250 ms default arrow rotation.
		initAnimations(0);
	}

	
	private void addLoadMoreFooter(){
		footerView = inflater.inflate(R.layout.listfooter_more, null);
		footerView.setVisibility(View.VISIBLE);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
		footerText = (TextView) footerView.findViewById(R.id.tv_load_more);
		// The footer's first text depends on hasData at the moment the footer is created.
		if (hasData) {
			footerText.setText(R.string.p2refresh_end_click_load_more);
		} else {
			footerText.setText(R.string.p2refresh_end_is_load_more);
		}
		
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canLoadMore) {
					if (canRefresh) {
						// A click starts loading only when no load is running, and, with refresh
						// enabled, only when no header refresh is running.
						if (footState != FOOTER_STATE_DOING && headState != HEADER_STATE_DOING) {
							footState = FOOTER_STATE_DOING;
							notifyLoad();
						}
					} else {
						if (footState != FOOTER_STATE_DOING) {
							footState = FOOTER_STATE_DOING;
							notifyLoad();
						}
					}
				}
			}
		});
		addFooterView(footerView);
		// This starting state decides whether reaching the bottom loads at once or only shows the
		// click prompt.
		if(autoLoadMore){
			footState = FOOTER_STATE_PULLUPLOAD;
		}else{
			footState = FOOTER_STATE_READY;
		}
	}
	
	//初始动画
	private void initAnimations(int duration) {
		if (duration <= 0) {
			duration = 250;
		}
		//均匀的进入和离开
		LinearInterpolator linear = new LinearInterpolator();
		//RotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue)  pivotXType 控制旋转中心点x位置类型，pivotXValue,pivotYValue 对应类型的位置
		rotateUp = new RotateAnimation(0.0f, -180.0f,RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		//set interpolator for the animation 两种时间控制： interpolator 以及 duration 均匀，float fromDegrees, float toDegrees  以及x,y 计算出的起始值
		rotateUp.setInterpolator(linear);
		//set duration for animation
		rotateUp.setDuration(duration);
		//OK, we need to set this so that the animation will finish at the last frame of the animation
		rotateUp.setFillAfter(true);

		rotateDown = new RotateAnimation(-180.0f, 0.0f,RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setInterpolator(linear);
		rotateDown.setDuration(duration);
		rotateDown.setFillAfter(true);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		if (externalScrollListener != null) {
			externalScrollListener.onScroll(view, firstVisibleItem,visibleItemCount, totalItemCount);
		}

		firstVisible = firstVisibleItem;
		// Example: total 21, first 12, visible 9 gives lastVisible 19 and lastIndex 19, so the
		// footer row is visible.
		lastVisible = firstVisibleItem + visibleItemCount - 2;
		lastIndex = totalItemCount - 2;
		
		if(totalItemCount > visibleItemCount){
			hasMoreItems = true;
		}else{
			hasMoreItems = false;
		}
	}
	
	// 由系统调用滑动监听回调
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(canLoadMore){
			// Acts only when scrolling has stopped with the last row on screen and no load is
			// already running.
			if (lastVisible == lastIndex && scrollState == SCROLL_STATE_IDLE
					&& footState != FOOTER_STATE_DOING) {
					if(autoLoadMore){
						if (canRefresh) {
							if (headState != HEADER_STATE_DOING) {
								footState = FOOTER_STATE_DOING;
								notifyLoad();
								updateFooter();
							}
						} else {
							footState = FOOTER_STATE_DOING;
							notifyLoad();
							updateFooter();
						}
					}else{
						footState = FOOTER_STATE_READY;
						updateFooter();
					}
			}
		}else{
			// Once loading is turned off, the footer is hidden and removed on the next
			// scroll-state change; the visibility check keeps this from repeating.
			if(footerView != null){
				if(footerView.getVisibility() == View.VISIBLE){
					footerView.setVisibility(View.GONE);
					removeFooterView(footerView);
				}
			}
		}
	}

	/**
	 * Maps footState to the footer text and spinner visibility; it does nothing while loading more
	 * is off.
	 */
	private void updateFooter() {
		if (!canLoadMore)
			return;
		switch (footState) {
		case FOOTER_STATE_DOING:
			// 已经在刷新
			if (!footerText.getText().equals(R.string.p2refresh_doing_end_refresh)) {
				footerText.setText(R.string.p2refresh_doing_end_refresh);
				footerText.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.VISIBLE);
			}
			break;
		case FOOTER_STATE_READY:
			// 有更多数据
			if (hasData) {
				footerText.setText(R.string.p2refresh_end_click_load_more);
				footerText.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
			} else {
				footerText.setText(R.string.p2refresh_end_is_load_more);
				footerText.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
			}
			break;
		case FOOTER_STATE_PULLUPLOAD:
			if(hasData){
				footerText.setText(R.string.p2refresh_end_load_more);
				footerText.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
			}else {
				footerText.setText(R.string.p2refresh_end_is_load_more);
				footerText.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	
	/**
	 * 处理下拉刷新手势
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (canRefresh) {
			// While the footer is loading, pull-to-refresh tracking is skipped and the event goes
			// straight to ListView.
			if (canLoadMore && footState == FOOTER_STATE_DOING) {
				return super.onTouchEvent(event);
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A pull can start only when the first item is at the top.
					if (firstVisible == 0 && !pulling) {
						pulling = true;
						//获取点击的Y值
						downY = (int) event.getY();
					}
					break;
				case MotionEvent.ACTION_UP:
					// Releasing short of the threshold (PULLDOWNOK) resets the header, while
					// releasing past it (PULLDOWN) starts the refresh. Both flags are cleared
					// whatever the state.
					if (headState != HEADER_STATE_DOING && headState != HEADER_STATE_CHANGEDOING) {
						//在下拉过程中弹起 --> 变成原始状态
						if (headState == HEADER_STATE_PULLDOWNOK) {
							headState = HEADER_STATE_PULLDOWNDONE;
							updateHeader();
						}
						//松开时开始刷新
						if (headState == HEADER_STATE_PULLDOWN) {
							headState = HEADER_STATE_DOING;
							updateHeader();
							notifyRefresh();
						}
					}
					pulling = false;
					arrowFlipped = false;
					break;
				case MotionEvent.ACTION_MOVE:
					//区分点击和移动产生事件的区分
					int tempY = (int) event.getY();
					// If DOWN came while the list was not at the top, the pull starts at the first
					// MOVE with the top visible, measured from that point.
					if (!pulling && firstVisible == 0) {
						pulling = true;
						downY = tempY;
					}

					if (headState != HEADER_STATE_DOING && pulling && headState != HEADER_STATE_CHANGEDOING) {
						//动态变化
						// HEADER_STATE_PULLDOWN 释放刷新或者全程移动窗口
						if (headState == HEADER_STATE_PULLDOWN) {
							//滚动到第0的位置 从第一条数据变成第0条
							setSelection(0);

							// Dividing by 3 damps the drag; for example, a 150 px drag counts as
							// 50 against pullThreshold.
							if (((tempY - downY) / 3) < pullThreshold && (tempY - downY) > 0) {
								headState = HEADER_STATE_PULLDOWNOK;
								updateHeader();
							} else if (tempY - downY <= 0) {
								//处于刚开始在第一条，向下移动一点，然后又拉上去的情况
								headState = HEADER_STATE_PULLDOWNDONE;
								updateHeader();
							}
						}
						
						if (headState == HEADER_STATE_PULLDOWNOK) {
							setSelection(0);
							//超过阈值，进入释放刷新状态
							if (((tempY - downY) / 3) >= pullThreshold) {
								headState = HEADER_STATE_PULLDOWN;
								// Marks that the arrow was rotated up, so a drag back below the
								// threshold plays rotateDown once.
								arrowFlipped = true;
								updateHeader();
							} else if (tempY - downY <= 0) {
								//拉到刷新的地方，又往回翻
								headState = HEADER_STATE_PULLDOWNDONE;
								updateHeader();
							}
						}
						
						// These blocks run in order on one event, so a state entered above is
						// handled below in the same MOVE; for example, DONE moves to OK here and
						// its padding is applied right away.
						if (headState == HEADER_STATE_PULLDOWNDONE) {
							if (tempY - downY > 0) {
								headState = HEADER_STATE_PULLDOWNOK;
								updateHeader();
							}
						}
						
						if (headState == HEADER_STATE_PULLDOWNOK) {
							// The header slides out as the finger moves; for example, with
							// threshold 60 and a 90 px drag, 90 / 3 = 30 gives a top padding of
							// -30.
							headerContainer.setPadding(0, -1 * pullThreshold + ((tempY - downY) / 3), 0, 0);
						}

						if (headState == HEADER_STATE_PULLDOWN) {
							headerContainer.setPadding(0, ((tempY - downY) / 3) - pullThreshold, 0, 0);
						}
					}
					
					break;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	//根据headState更新header
	private void updateHeader() {
		switch (headState) {
		case HEADER_STATE_PULLDOWN:
			// 释放刷新
			arrowView.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(View.GONE);
			headerText.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.startAnimation(rotateUp);
			headerText.setText(R.string.p2refresh_release_refresh);
			break;
		case HEADER_STATE_PULLDOWNOK:
			// 下拉刷新
			headerProgress.setVisibility(View.GONE);
			headerText.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.VISIBLE);
			if (arrowFlipped) {//在拉回去过程中允许有一个旋转的过程
				arrowFlipped = false;
				arrowView.clearAnimation();
				arrowView.startAnimation(rotateDown);
				headerText.setText(R.string.p2refresh_pull_to_refresh);
			} else {
				headerText.setText(R.string.p2refresh_pull_to_refresh);
			}
			break;
		case HEADER_STATE_DOING:
			// 已经在刷新
			headerContainer.setPadding(0, 0, 0, 0);
			headerProgress.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.GONE);
			headerText.setText(R.string.p2refresh_doing_head_refresh);
			break;
		case HEADER_STATE_PULLDOWNDONE:
			//向上移了一个高度
			headerContainer.setPadding(0, -1 * pullThreshold, 0, 0);
			//不显示progress
			headerProgress.setVisibility(View.GONE);
			arrowView.clearAnimation();
			arrowView.setImageResource(R.drawable.arrow);
			headerText.setText(R.string.p2refresh_pull_to_refresh);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		// A null listener is ignored and does not turn refresh off.
		if (refreshListener != null) {
			this.refreshListener = refreshListener;
			canRefresh = true;
		}
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		if (loadListener != null) {
			this.loadListener = loadListener;
			canLoadMore = true;
			if (canLoadMore && getFooterViewsCount() == 0) {
				addLoadMoreFooter();
			}
		}
	}

	//通知刷新
	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void notifyLoad() {
		if (loadListener != null) {
			// Shows the loading footer before calling the listener; with no listener nothing is
			// shown and onLoad is not called.
			footerText.setText( R.string.p2refresh_doing_end_refresh);
			footerText.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.VISIBLE);
			loadListener.onLoad();
		}
	}
	
	/**
	 * Must be called after each load; until then footState stays DOING, and scrolling and clicks
	 * start no new load.
	 */
	public void onLoadComplete(){
		if(autoLoadMore){
			footState = FOOTER_STATE_PULLUPLOAD;
		}else{
			footState = FOOTER_STATE_READY;
		}
		updateFooter();
	}
	
	public void scrollToPositionFromTop(int position, int y){
		setSelectionFromTop(position, y);
	}

	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	//定义上拉监听
	public interface OnLoadListener {
		public abstract void onLoad();
	}
	
	//定义下拉监听
	public interface OnRefreshListener {
		public abstract void onRefresh();
	}
	
	/**
	 * Header and footer codes share numbers but are kept in separate fields, so they are never
	 * compared with each other.
	 */
	private static final int HEADER_STATE_PULLDOWN = 0;//松开刷新
	private static final int HEADER_STATE_PULLDOWNOK = 1;//下拉刷新
	//状态正在刷新
	private static final int HEADER_STATE_DOING = 2;
	private static final int HEADER_STATE_PULLDOWNDONE = 3;//还原
	private static final int HEADER_STATE_CHANGEDOING = 4;
	private static final int FOOTER_STATE_DOING = 1;//正在加载
	private static final int FOOTER_STATE_READY = 2;//点击加载更多
	private static final int FOOTER_STATE_PULLUPLOAD = 3;//上拉自动加载更多
}

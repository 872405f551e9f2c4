/*
 * Renders a paged list of Dynamic items into recycled DynamicItemView rows shown in a
 * RefreshListView. getView reuses or creates a row holder, then either turns the row into a topic
 * push card through bindTopicView or fills in the comments, likes, user header, text and a media
 * area chosen by the item's getGender() value. Most taps send message 411 with the row position to
 * the shared Handler; others write ids into PrefsStore and start an activity. setListView tracks
 * the visible range so that an idle scroll stops VideoCache.currentVideo once its row is off
 * screen, and the pinned flag on an item tells the next getView pass which row starts playback.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.DynamicTextSpan;
import cn.pelderix.meetoftuhao.bean.DynamicTopicPush;
import cn.pelderix.meetoftuhao.bean.DensityScale;
import cn.pelderix.meetoftuhao.bean.Topics;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicTopicActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.PublishDynamicActivity;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.module.dynamic.view.DynamicItemView;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.ActivityNavigator;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.VideoCache;

import frame.base.BasePageAdapter;
import frame.base.bean.PageList;
import frame.util.PrefsStore;
import frame.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The API level 14 target matches the ICE_CREAM_SANDWICH checks that guard video playback in
 * getView.
 */
@TargetApi(14)
public class DynamicAdapter extends BasePageAdapter<Dynamic> {
    /**
     * Stays null until setListView is called, and the scroll-driven video stop only works after
     * that call.
     */
    public RefreshListView listView;
    /**
     * Side length in pixels of one picture thumbnail, fixed once in the constructor from the
     * screen width.
     */
    private int itemSize;
    /**
     * Set only when the adapter belongs to a DynamicTopicActivity; otherwise it stays null, so the
     * equals test against it in getView is always false.
     */
    private String topicName;
    private DensityScale screenInfo;
    private Handler handler;
    /**
     * Written by the scroll listener and read once scrolling goes idle, to decide whether the
     * playing video's row is still on screen.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    /**
     * Holder of the row currently being bound, shared by getView and bindTopicView, so
     * bindTopicView must only run after getView has assigned it. Callbacks that run later take a
     * local copy, because the next getView call overwrites this field.
     */
    private DynamicItemView holder;

    public DynamicAdapter(Context context, Handler handler, PageList<Dynamic> pageList, String cacheKey) {
        super(context, pageList, cacheKey);
        this.handler = handler;
        screenInfo = MyApplication.deviceInfo;
        // Fits four thumbnails into the width left after 78 dp of padding, plus 2 dp. For example,
        // if the width is 1080 and toPixels(78) and toPixels(2) give 234 and 6, then (1080 - 234)
        // / 4 + 6 = 211 + 6 = 217 with integer division.
        itemSize = (screenInfo.width - screenInfo.toPixels(78)) / 4 + screenInfo.toPixels(2);

        if (context instanceof DynamicTopicActivity) {
            topicName = PrefsStore.getString(Strings.text(""));
        }
    }

    @Override
    public String getItemKey(Dynamic data) {
        // A cached item is identified by its id rendered as a string.
        return "" + data.getId();
    }

    @Override
    public String getCacheName() {
        // The cache name comes from the page list's cursor, so it changes whenever the cursor
        // changes.
        return getPageList().cursor;
    }

    @Override
    public String getCacheTag() {
        return Strings.text("0");
    }

    /**
     * Installs both scroll listeners on the given list and replaces any listeners set earlier.
     */
    public void setListView(RefreshListView listView) {
        this.listView = listView;
        listView.setOnMyScroll(new RefreshListView.OnMyScrollListener() {
            @Override
            public void onMyScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                DynamicAdapter.this.firstVisibleItem = firstVisibleItem;
                DynamicAdapter.this.visibleItemCount = visibleItemCount;
            }
        });

        listView.setOnMyScrollStateChanged(new RefreshListView.OnMyScrollStateChangedListener() {
            @Override
            public void onMyScrollStateChanged(AbsListView view, int scrollState) {
                // The check waits for SCROLL_STATE_IDLE, so a video is not stopped while a fling
                // is still passing over its row.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (VideoCache.currentVideo != null) {
                        if (VideoCache.currentVideo.isPlaying()) {
                            // stop the playing video once its row has scrolled out of sight
                            int index = (int) VideoCache.currentVideo.getTag();
                            // The tag must be an Integer, and it is set in getView to the position
                            // plus one. With firstVisibleItem 3 and visibleItemCount 5, the
                            // visible range is 3 to 7, so a tag of 9 stops the video and a tag of
                            // 5 leaves it playing.
                            if (index < DynamicAdapter.this.firstVisibleItem || index > DynamicAdapter.this.firstVisibleItem + DynamicAdapter.this.visibleItemCount - 1) {
                                VideoCache.currentVideo.stop();
                                // Rebinding the rows lets getView reset the stopped row, so its
                                // play button shows again.
                                DynamicAdapter.this.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // Cleared first so the field never points at the previous row's holder while this row is
        // bound.
        holder = null;
        if (convertView == null) {
            holder = new DynamicItemView(context);
            convertView = holder.view;
            convertView.setTag(holder);
            // Makes the image area square to the screen width. This runs only when a row is
            // created, because recycled rows keep their layout params.
            holder.imgRl.getLayoutParams().height = screenInfo.width;
        } else {
            holder = (DynamicItemView) convertView.getTag();
        }
        final Dynamic dynamic = getItemAt(position);
        holder.setHandler(handler);
        holder.setPosition(position);
        holder.setDynamic(dynamic);

        // A topic push row skips all the normal binding below, since its regular layout has just
        // been hidden.
        if (!bindTopicView(dynamic)) {
            /*评论列表*/
            holder.bindComments(dynamic.getComments(), dynamic.getStatus(), dynamic.getUser().getUserId());
            holder.setCommentBtnListener();
            /*点赞*/
            holder.setZanState(dynamic.getTop());
            holder.setCommentEditListener();
            /*绑定用户信息*/
            holder.bindUser(dynamic.getUser());
            // The like counter shows getType(), while the comment counter and the comment-all
            // label below show getStatus().
            holder.zanNoTx.setText("" + dynamic.getType());

            // The comment-all layout only appears when the count is positive, so zero or a
            // negative count hides it.
            if (dynamic.getStatus() > 0) {
                holder.commentTx.setText(dynamic.getStatus() + Strings.text(""));
                holder.commentAllLy.setVisibility(View.VISIBLE);
            } else {
                holder.commentAllLy.setVisibility(View.GONE);
            }
            holder.commentNoTx.setText("" + dynamic.getStatus());
            holder.timeTx.setText(dynamic.getTag());
            holder.nameTx.setText(dynamic.getUser().getNickname());

            // Each media view is hidden before the switch, because a recycled row still carries
            // the visibility it had for its previous item; the switch then shows only what this
            // item needs.
            holder.contentRl.setVisibility(View.VISIBLE);
            holder.longTextRl.setVisibility(View.GONE);

            holder.imgRl.setVisibility(View.GONE);
            holder.imgHListView.setVisibility(View.GONE);
            holder.contentPicRl.setVisibility(View.GONE);
            holder.contentVideoImg.setVisibility(View.GONE);

            holder.videoPlayBtn.setVisibility(View.GONE);
            holder.videoTx.setVisibility(View.GONE);
            holder.videoProgressBar.setVisibility(View.GONE);

            if (holder.videoView != null) {
                holder.videoView.setVisibility(View.GONE);
            }

            holder.videoTx.setText(Strings.text(""));
            if (holder.videoView != null) {
                // Releases any video still bound to a recycled row before the row shows a
                // different item.
                holder.videoView.release();
            }

            // Null and empty text both hide the content view entirely.
            if (dynamic.getNickname() == null || dynamic.getNickname().equals("")) {
                holder.contentTx.setVisibility(View.GONE);
            } else {
                holder.contentTx.setVisibility(View.VISIBLE);

                // Spannable processing only runs when there is a non-empty cover string or a topic
                // list; otherwise the plain text is set in the else branch.
                if ((dynamic.getCover() != null && !dynamic.getCover().equals("")) || dynamic.getTopics() != null) {
                    String content = dynamic.getNickname();

                    // start positions of all pattern matches
                    List<Integer> atIndex = new ArrayList<>();
                    // Match offsets are collected from the original text before any replacement,
                    // so they refer to the unreplaced string.
                    Pattern p = Pattern.compile(Strings.text(""));
                    Matcher m = p.matcher(content);
                    while (m.find()) {
                        atIndex.add(m.start());
                    }

                    // Every occurrence of the token in the original text is replaced with the
                    // cover string, and the spannable wraps the result.
                    if (dynamic.getCover() != null && dynamic.getCover().length() > 0) {
                        content = dynamic.getNickname().replace(Strings.text(""), dynamic.getCover());
                    }

                    SpannableString spannableString = new SpannableString(content);

                    if (atIndex.size() > 0) {
                        for (int i = 0; i < atIndex.size(); i++) {
                        }
                    }

                    // Finds every occurrence of each topic's description in the text. For content
                    // "ab#x#ab" and search "ab", it records 0, continues from 2, records 5,
                    // continues from 7, then indexOf returns -1 and the loop breaks. The contains
                    // condition never changes inside the loop, so only the break ends it.
                    if (dynamic.getTopics() != null) {
                        for (Topics topics : dynamic.getTopics()) {
                            List<Integer> tempTopicIndex = new ArrayList<>();

                            String tempSearch = topics.getDescription();
                            int index = 0;
                            while (content.contains(tempSearch)) {
                                index = content.indexOf(tempSearch, index);
                                if (index >= 0) {
                                    tempTopicIndex.add(index);
                                    index = index + tempSearch.length();
                                } else {
                                    break;
                                }
                            }

                            if (tempTopicIndex.size() > 0) {
                                for (int i = 0; i < tempTopicIndex.size(); i++) {
                                    if (tempSearch.equals(topicName)) {
                                    }
                                }
                            }
                        }
                    }
                    holder.contentTx.setText(spannableString);
                } else {
                    holder.contentTx.setText(dynamic.getNickname());
                }

                final DynamicItemView rowHolder = holder;
                // Line count is only known after layout, so the check runs 200 ms later on the
                // captured rowHolder. More than 6 lines shows the ellipsis label, and 6 or fewer
                // hides it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (rowHolder.contentTx.getLineCount() > 6) {
                            rowHolder.contentEllipsisTx.setVisibility(View.VISIBLE);
                        } else {
                            rowHolder.contentEllipsisTx.setVisibility(View.GONE);
                        }
                    }
                }, 200);
            }

            // The avatar URL passes through sanitizePrefix before it is parsed, the same as every
            // image URL in this adapter.
            holder.headImg.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(dynamic.getUser().getHeadUrl())));
            holder.headImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApplication.currentUser != null) {
                        Intent intent = new Intent();
                        // Both ids are compared as decimal strings. A tap on your own avatar opens
                        // MeHomeActivity; any other user's id is first stored in PrefsStore for
                        // OthersHomeActivity. With no logged-in user the tap does nothing.
                        String userId1 = "" + getItemAt(position).getUser().getUserId();
                        String userId2 = "" + MyApplication.currentUser.getUserId().longValue();

                        if (userId1.equals(userId2)) {
                            intent.setClass(context, MeHomeActivity.class);
                            context.startActivity(intent);
                        } else {
                            PrefsStore.putLong(Strings.text(""), getItemAt(position).getUser().getUserId().longValue());
                            intent.setClass(context, OthersHomeActivity.class);
                            context.startActivity(intent);
                        }
                    }
                }
            });

            // The audit label shows only when getShareCount() is exactly 1.
            holder.auditTv.setVisibility(dynamic.getShareCount() == 1 ? View.VISIBLE : View.GONE);

            // Old listeners are cleared so a recycled row cannot keep a handler from its previous
            // item when the branch taken below sets none.
            holder.pictureImg.setOnClickListener(null);
            holder.videoPlayBtn.setOnClickListener(null);

            holder.videoTx.setTag(Strings.text(""));
            // Selects the media layout by getGender(). Values without a case, including 2, fall to
            // default and leave all media hidden.
            switch (dynamic.getGender()) {
                case 1: {
                    List<MultiPictureBean> multiPictures = dynamic.getPictures();
                    // A null or empty picture list leaves the image area hidden.
                    if (multiPictures == null || multiPictures.isEmpty())
                        break;
                    holder.imgRl.setVisibility(View.VISIBLE);
                    holder.imgHListView.setVisibility(View.VISIBLE);

                    int targetPosition = 0;
                    if (multiPictures.size() != 1) {
                        // Each thumbnail takes itemSize plus 8 dp. With itemSize 217 and
                        // toPixels(8) at 24, five pictures need 1205 pixels, which exceeds a 1080
                        // width, so the strip is capped and scrolling is enabled; three pictures
                        // need 723 and do not scroll.
                        int width = (itemSize + screenInfo.toPixels(8)) * multiPictures.size();
                        if (width > screenInfo.width) {
                            width = screenInfo.width;
                            holder.imgHListView.setIsNeedScroll(true);
                        } else {
                            holder.imgHListView.setIsNeedScroll(false);
                        }
                        holder.imgHListView.getLayoutParams().width = width;
                        holder.imgHListView.getLayoutParams().height = itemSize;
                        CommonUtils.setViewMargins(holder.imgHListView, 0, screenInfo.toPixels(9), 0, screenInfo.toPixels(9));
                        // The first picture flagged as cover becomes the target. If none is
                        // flagged, the target stays at 0.
                        for (int i = 0; i < multiPictures.size(); i++) {
                            if (multiPictures.get(i).getCover()) {
                                targetPosition = i;
                                break;
                            }
                        }
                    } else {
                        // A single picture collapses the strip to zero height with no margins, and
                        // the target stays at 0.
                        holder.imgHListView.getLayoutParams().height = 0;
                        CommonUtils.setViewMargins(holder.imgHListView, 0, 0, 0, 0);
                    }

                    // Flags the chosen picture as cover on the bean itself, so the choice persists
                    // across later rebinds.
                    multiPictures.get(targetPosition).setCover(true);

                    // A new picture adapter is built on every bind and receives pictureImg,
                    // presumably to show the selected picture there.
                    MultiPictureAdapter pictureListViewAdapter = new MultiPictureAdapter(context, holder.pictureImg, multiPictures, itemSize);
                    holder.imgHListView.setAdapter(pictureListViewAdapter);

                    // Targets beyond index 3 are scrolled so that two thumbnails stay before them.
                    // For target 5 with 241 pixels per thumbnail, the offset is 241 * 3 = 723.
                    if (targetPosition > 3) {
                        holder.imgHListView.scrollTo((itemSize + screenInfo.toPixels(8)) * (targetPosition - 2));
                    }

                    holder.pictureImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MyApplication.currentUser != null) {
                                // Message 411 carries the row position as its object; every row
                                // tap below uses the same message, and only for a logged-in user.
                                handler.obtainMessage(411, Integer.valueOf(position)).sendToTarget();
                            }
                        }
                    });
                    break;
                }
                case 0: {
                    holder.imgRl.setVisibility(View.VISIBLE);
                    holder.videoPlayBtn.setVisibility(View.VISIBLE);

                    if (holder.videoView != null) {
                        holder.videoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DynamicAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }

                    // The video's cover image comes from getLocation(), while the video itself is
                    // read from getSubtitle() when playback starts.
                    holder.pictureImg.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(dynamic.getLocation())));

                    holder.pictureImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MyApplication.currentUser != null) {
                                handler.obtainMessage(411, Integer.valueOf(position)).sendToTarget();
                            }
                        }
                    });

                    holder.videoPlayBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Below API 14 the tap only shows a dialog built around the device's
                            // release version.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                if (MyApplication.currentUser == null) {
                                    ActivityNavigator.startActivityIfLoggedInWithExtra(context, HomeActivity.class, Strings.text(""), true);
                                } else {
                                    for (int i = 0; i < pageList.size(); i++) {

                                        ((Dynamic) DynamicAdapter.this.getItemAt(i)).pinned = false;
                                    }

                                    ((Dynamic) DynamicAdapter.this.getItemAt(position)).pinned = true;

                                    DynamicAdapter.this.notifyDataSetChanged();
                                }
                            } else {
                                new AlertDialog.Builder(context).setTitle(null).setMessage(Strings.text("") + Build.VERSION.RELEASE + Strings.text("")).setPositiveButton(Strings.text(""), null).show();
                            }
                        }
                    });

                    // The pin is consumed here so that only one bind starts playback. The position
                    // + 1 tag is what the scroll listener compares against the visible range. The
                    // cache key joins the video URL, the position and a suffix.
                    if (getItemAt(position).pinned && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getItemAt(position).pinned = false;
                        holder.videoView.setTag(position + 1);
                        holder.videoPlayBtn.setVisibility(View.GONE);
                        VideoCache videoCache = new VideoCache(dynamic.getSubtitle(), dynamic.getSubtitle() + position + Strings.text(""));
                        videoCache.play(holder.videoTx, holder.videoView, holder.videoProgressBar);
                    }
                    break;
                }
                case 3: {
                    // Without a location there is nothing to show, so the picture area stays
                    // hidden.
                    if (dynamic.getLocation() == null || dynamic.getLocation().equals("")) {
                        break;
                    }
                    holder.contentPicRl.setVisibility(View.VISIBLE);
                    holder.contentPicImg.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(dynamic.getLocation())));
                    holder.contentPicImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MyApplication.currentUser != null) {
                                handler.obtainMessage(411, Integer.valueOf(position)).sendToTarget();
                            }
                        }
                    });
                    break;
                }
                case 4: {
                    holder.contentPicRl.setVisibility(View.VISIBLE);
                    holder.contentPicImg.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(dynamic.getLocation())));
                    // The empty listener still makes the picture clickable, so taps on it are
                    // consumed there and do not reach the contentRl handler.
                    holder.contentPicImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                }
                case 5:
                    // A null or empty location leaves the picture area hidden.
                    if (dynamic.getLocation() == null || dynamic.getLocation().equals("")) {
                    } else {
                        holder.contentPicRl.setVisibility(View.VISIBLE);
                        holder.contentPicImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getAvatar() must hold a decimal number, because Long.valueOf
                                // throws on anything else before the activity starts.
                                PrefsStore.putLong(Strings.text("dateId"), Long.valueOf(getItemAt(position).getAvatar()).longValue());
                                PrefsStore.putString(Strings.text(""), Strings.text(""));
                                Intent intent = new Intent();
                                intent.setClass(context, DetailTestActivitiy.class);
                                context.startActivity(intent);
                            }
                        });

                        // A non-empty subtitle also shows the video marker over the picture; both
                        // branches load the same image.
                        if (dynamic.getSubtitle() != null && !dynamic.getSubtitle().equals("")) {
                            holder.contentVideoImg.setVisibility(View.VISIBLE);
                            holder.contentPicImg.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(dynamic.getLocation())));
                        } else {
                            holder.contentPicImg.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(dynamic.getLocation())));
                        }
                    }
                    break;
                case 6:
                    if (dynamic.getLocation() == null || dynamic.getLocation().equals("")) {
                    } else {
                        holder.contentPicRl.setVisibility(View.VISIBLE);
                        holder.contentPicImg.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(dynamic.getLocation())));
                        // As in case 4, the empty listener keeps taps on the picture from reaching
                        // contentRl.
                        holder.contentPicImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                    break;
                default:
                    break;
                // Long-text items swap the normal content area for the long-text card. As the last
                // case, this falls out of the switch without a break.
                case -2: {
                    holder.contentRl.setVisibility(View.GONE);

                    holder.longTextRl.setVisibility(View.VISIBLE);
                    holder.longTextPic.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(dynamic.getLocation())));
                    // The title is only set for a non-null nickname.
                    if (dynamic.getNickname() != null) {
                        holder.longTextTitle.setText(dynamic.getNickname());
                    }
                }
            }

            // These listeners are reassigned on every bind, so each one always reports the
            // position of the item the row currently shows.
            holder.longTextRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApplication.currentUser != null) {
                        handler.obtainMessage(411, Integer.valueOf(position)).sendToTarget();
                    }
                }
            });

            holder.contentRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApplication.currentUser != null) {
                        handler.obtainMessage(411, Integer.valueOf(position)).sendToTarget();
                    }
                }
            });

            holder.topRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApplication.currentUser != null) {
                        handler.obtainMessage(411, position).sendToTarget();
                    }
                }
            });

            holder.contentTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores the tap if a text span was clicked within the last 500 ms, so a span
                    // tap does not also open the row. For example, a span click at 10000 and a row
                    // tap at 10300 give |-300| < 500, so nothing is sent.
                    long nowDate = System.currentTimeMillis();
                    long res = DynamicTextSpan.lastClickTime - nowDate;
                    if (Math.abs(res) >= 500) {
                        if (MyApplication.currentUser != null) {
                            handler.obtainMessage(411, position).sendToTarget();
                        }
                    }

                }
            });

        }
        // Topic push rows return here too, with only their card bound.
        return convertView;
    }

    // binds a topic push item; returns true when the item was one
    private boolean bindTopicView(final Dynamic dynamic) {
        // Resets the normal layout on every call, because a recycled row may last have been a
        // topic push card.
        holder.allLl.setVisibility(View.VISIBLE);
        holder.topicPushRl.setVisibility(View.GONE);

        // 活动通知的ui界面
        if (dynamic.getGender() == 400) {
            // Value 400 marks an activity notice; its card replaces the whole regular layout of
            // the row.
            holder.allLl.setVisibility(View.GONE);
            holder.topicPushRl.setVisibility(View.VISIBLE);

            // Items with value 400 are expected to carry a topic push; its fields are read
            // directly below.
            final DynamicTopicPush topicPush = dynamic.getTopicPush();

            holder.topicPushPic.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(topicPush.getImageUrl())));

            // A null title or description leaves the text from the row's previous item in place.
            if (topicPush.getTitle() != null) {
                holder.topicPushContent.setText(topicPush.getTitle());
            }

            if (topicPush.getDescription() != null) {
                holder.topicPushDescription.setText(topicPush.getDescription());
            }

            holder.topicPushTipLl.setVisibility(View.GONE);
            // The button style and label depend on whether there is an action and its text matches
            // a given string; otherwise the other style is used.
            if (topicPush.getAction() != null && topicPush.getActionText().equals(Strings.text(""))) {
                holder.topicPushBtn.setBackgroundResource(R.drawable.topic_btn_ask);
                holder.topicPushBtn.setText(Strings.text(""));
            } else {
                holder.topicPushBtn.setBackgroundResource(R.drawable.topic_btn_release);
                holder.topicPushBtn.setText(Strings.text(""));
            }

            holder.topicPushBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a logged-in user the tap goes through ActivityNavigator to
                    // HomeActivity with a true extra. A logged-in user gets PublishDynamicActivity
                    // with the topic title as an extra.
                    if (MyApplication.currentUser == null) {
                        ActivityNavigator.startActivityIfLoggedInWithExtra(context, HomeActivity.class, Strings.text(""), true);
                    } else {
                        Intent intent = new Intent(context, PublishDynamicActivity.class);
                        intent.putExtra(Strings.text(""), Strings.text(""));
                        intent.putExtra(Strings.text(""), topicPush.getTitle());
                        context.startActivity(intent);
                    }
                }
            });

            holder.topicPushRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the topic id and title in PrefsStore before DynamicTopicActivity
                    // starts, because that activity is given no intent extras.
                    PrefsStore.putLong(Strings.text(""), topicPush.getTopicsId().longValue());
                    PrefsStore.putString(Strings.text(""), topicPush.getTitle());
                    Intent intent = new Intent(context, DynamicTopicActivity.class);
                    context.startActivity(intent);
                }
            });
            // Returning true tells getView to skip the normal binding for this row.
            return true;
        } else {
            return false;
        }
    }
}

package cn.pelderix.meetoftuhao.callback;

import cn.pelderix.meetoftuhao.bean.User;

/**
 * 对话页接收 MessageDispatcher 转发的事件
 */
public interface ResultCallback {

    /** 有新消息或状态变化，参数为相关的用户 key */
    void onMessageReceived(String userId);

    /** IM 重新连上后，重发缓存的消息 */
    void resendPendingMessages();

    /** 标题栏显示的提示文字，为空时恢复原标题 */
    void onTitleChanged(String title);

    /** 发起与该用户的通话 */
    void onCallUser(User user);
}

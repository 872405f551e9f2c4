/*
 * Static entry point that hands a user and a session flag to EventReporter.startBackService, which
 * starts an immediate report.
 */
package frame.analytics;

import cn.pelderix.meetoftuhao.bean.User;

/**
 * 立即上报用户累计的事件
 */
public class UserAnalytics {

    public static void report(User user, boolean sessionFlag) {
        EventReporter.startBackService(user, sessionFlag);
    }
}

/*
 * Static helpers used across the app, with no instance state apart from a few shared statics:
 * regex checks on input text, a prefix-and-name shortener, reflective calls on list-view
 * internals, date parsing and comparison, number formatting with limits derived from the current
 * user's balance and coins, an IPv4 lookup for the active network, and dp/sp to pixel conversion.
 * Most methods stand alone. computeLimit builds on formatNumber, and getIpAddress2 relies on
 * intToIpString for Wi-Fi. The two list-reset methods share reflectedField and reflectedMethod,
 * which each call overwrites, and checkTimeInterval keeps its last accepted time in lastCheckTime,
 * so all callers share one interval.
 */
package cn.pelderix.meetoftuhao.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.module.base.view.internal.PLA_AbsListView;
import cn.pelderix.meetoftuhao.module.base.view.internal.PLA_ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用相关的一些通用工具类
 */
public class CommonUtils {

    /**
     * Shared by both list-reset methods and refilled by each call before use; after a failed
     * lookup only reflectedMethod is reset, and the null check on it keeps a stale reflectedField
     * from being used.
     */
    private static Field reflectedField = null;
    private static Method reflectedMethod = null;
    /**
     * Time in milliseconds of the last checkTimeInterval call that returned true; it starts at 0,
     * so the first call returns true for any interval shorter than the current epoch time.
     */
    static long lastCheckTime = 0;

    /**
     * 按固定的正则校验输入
     */
    public static boolean isMobileNumber(String number) {
        // matches() requires the whole string to fit the pattern, not just a part of it, and a
        // null number throws from matcher().
        String telRegex = Strings.text("1[3-9]\\d{9}");
        return Pattern.compile(telRegex).matcher(number).matches();
    }

    /**
     * 按另一条固定的正则校验输入
     *
     * @param email
     * @return
     */
    public static boolean isEmailAddress(String email) {
        String emailRegex = Strings.text("1[3-9]\\d{9}");
        return Pattern.compile(emailRegex).matcher(email).matches();
    }

    /**
     * 按第三条固定的正则校验输入
     *
     * @param idCardNumber
     * @return
     */
    public static boolean isIdNumber(String idCardNumber) {
        // The pattern must cover the entire input, so surrounding spaces make the check fail.
        String idCardRegex = Strings.text("\\d{17}[\\dXx]");
        return Pattern.compile(idCardRegex).matcher(idCardNumber).matches();
    }

    public static boolean isPhoneNumber(String number) {
        String phoneRegex = Strings.text("[0-9A-Za-z]{6,16}");
        return Pattern.compile(phoneRegex).matcher(number).matches();
    }

    /**
     * 比较外部存储的状态
     */
    public static boolean isExternalStorageMounted() {
        // The state string is compared with equals, so every other state, including a read-only
        // mount, returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 截短前缀后拼到名字前面，名字最多保留 4 个字符
     */
    public static String prefixName(String prefixName, String name) {
        // 处理前缀
        if (prefixName.endsWith(Strings.text("省"))
                || prefixName.endsWith(Strings.text("市"))) {
            // Cuts exactly one trailing character, and only when one of the two endsWith checks
            // above succeeds.
            prefixName = prefixName.substring(0, prefixName.length() - 1);
        }
        if (prefixName.startsWith(Strings.text("广西"))
                || prefixName.startsWith(Strings.text("西藏"))
                || prefixName.startsWith(Strings.text("宁夏"))
                || prefixName.startsWith(Strings.text("新疆"))) {
            // Keeps the first two characters of the prefix, whatever follows the matched start.
            prefixName = prefixName.substring(0, 2);
        } else if (prefixName.startsWith(Strings.text("内蒙古"))) {
            prefixName = prefixName.substring(0, 3);
        }
        // 处理名字
        if (name.endsWith(Strings.text("市"))) {
            name = name.substring(0, name.length() - 1);
        }

        // When the trimmed prefix equals the trimmed name, only the name is returned, capped at 4
        // characters. Otherwise the prefix is kept whole and placed before the capped name: prefix
        // "AB" with name "CDEFGH" gives "ABCDEF".
        if (prefixName.equals(name)) {
            if (name.length() > 4) {
                name = name.substring(0, 4);
            }
        } else {
            if (name.length() > 4) {
                name = name.substring(0, 4);
            }
            name = prefixName + name;
        }
        return name;
    }

    /**
     * 通过反射调用列表内部字段上的方法
     */
    public static void resetListViewScroll(ListView listView) {
        try {
            // Looks up a declared field of AbsListView, which may be private, then a no-argument
            // method declared on that field's type; setAccessible lets both be used despite their
            // access modifiers.
            reflectedField = AbsListView.class.getDeclaredField(Strings.text(""));
            reflectedField.setAccessible(true);
            reflectedMethod = reflectedField.getType().getDeclaredMethod(Strings.text(""));
            reflectedMethod.setAccessible(true);
        } catch (Exception e) {
            // Any lookup failure, such as a missing member or a security restriction, leaves
            // reflectedMethod null, so the invoke step below is skipped.
            reflectedMethod = null;
        }

        if (reflectedMethod != null) {
            try {
                // Reads the field from this list view and calls the method on its value; every
                // exception, including one caused by a null field value, is swallowed, so the
                // caller never sees a failure.
                reflectedMethod.invoke(reflectedField.get(listView));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same reflective sequence as resetListViewScroll, but the field is looked up on
     * PLA_AbsListView and then read from the given PLA_ListView.
     */
    public static void resetPlaListViewScroll(PLA_ListView listView) {
        try {
            reflectedField = PLA_AbsListView.class.getDeclaredField(Strings.text(""));
            reflectedField.setAccessible(true);
            reflectedMethod = reflectedField.getType().getDeclaredMethod(Strings.text(""));
            reflectedMethod.setAccessible(true);
        } catch (Exception e) {
            reflectedMethod = null;
        }

        if (reflectedMethod != null) {
            try {
                reflectedMethod.invoke(reflectedField.get(listView));
            } catch (Exception e) {
            }
        }
    }

    /**
     * 比较检查的时间间隔是否超过
     *
     * @param intervalTime
     * @return true if over the target time interval.
     */
    public static Boolean checkTimeInterval(long intervalTime) {
        Boolean isOverInterval = false;
        long now = System.currentTimeMillis();
        // Math.abs makes a clock that moved backwards count as elapsed time too, and the
        // comparison is strict. With intervalTime 1000, calls at 5000, 5800 and 6100 ms return
        // true, false, true: 800 does not exceed 1000, while 1100 does, because lastCheckTime
        // stayed at 5000.
        if (Math.abs(now - lastCheckTime) > intervalTime) {
            lastCheckTime = now;
            isOverInterval = true;
        }
        return isOverInterval;
    }

    /**
     * 删除第一条正则匹配到的内容，再把第二条正则匹配到的内容替换为空格
     */
    public static String removeSpecialChars(String str) {
        // Removal runs first, so spaces that become adjacent once a character is removed are still
        // merged into one by the second replacement.
        Pattern p = Pattern.compile(Strings.text("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘’“”；：。，、？]"));
        Matcher m = p.matcher(str);
        str = m.replaceAll("").replaceAll(Strings.text("\\s+"), " ");
        return str;
    }

    /**
     * 数字的统一显示格式：整数直接显示，否则保留 2 位小数
     */
    public static String formatNumber(double balance) {
        // NaN is treated as 0, so it prints as "0".
        if (Double.isNaN(balance)) {
            balance = 0;
        }
        /**
         * 由1.888888 四舍五入后得 1.89，显示结果若为1.00，就显示1
         */
        String balancer;
        // Whole values are printed through a long cast with no decimal point, so 3.0 gives "3".
        // Any other value is rounded half-up to two places and turned back into a double, which
        // drops trailing zeros: 1.5 gives "1.5" and 1.888888 gives "1.89".
        balancer = balance % 1 == 0 ? String.valueOf((long) balance) : String.valueOf(new BigDecimal(balance).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        return balancer;
    }


    /**
     * Returns the input unchanged only when it is non-empty and starts with one of the two
     * Strings.text values; a null prefix, an empty one, or one that fails both checks is replaced
     * by a third Strings.text value.
     */
    public static String sanitizePrefix(String prefix) {
        if (TextUtils.isEmpty(prefix) || !(prefix.startsWith(Strings.text("")) || prefix.startsWith(Strings.text("")))) {
            prefix = Strings.text("");
        }
        return prefix;
    }

    /**
     * @Description (设置View的margin)
     */
    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params don't carry margins are left as they are, with no error;
        // requestLayout is needed because changing the params object in place does not start a new
        // layout pass.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * 取得最后一个任务的名称
     */
    public static String getTopActivityName(Context context) {
        // Asks for at most one running task and reads its top activity's class name; get(0) throws
        // if the returned list is empty.
        return ((ActivityManager) context
                .getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .getRunningTasks(1).get(0).topActivity.getClassName();
    }

    /**
     * 是否处于锁屏状态
     *
     * @param context
     * @return
     */
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context
                .getSystemService(android.content.Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * 是不是同一天
     */
    public static boolean isSameDay(Date day1, Date day2) {

        boolean sameDay = false;
        if (day1 == null || day2 == null) return false;

        // Both dates are split into fields in the default time zone of Calendar.getInstance(), so
        // the result depends on that zone; a null on either side has already returned false.
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(day2);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(day1);

        boolean sameYear = cal2.get(Calendar.YEAR) == cal1.get(Calendar.YEAR);
        boolean sameMonth = cal2.get(Calendar.MONTH) == cal1.get(Calendar.MONTH);
        boolean sameDayMonth = cal2.get(Calendar.DAY_OF_MONTH) == cal1.get(Calendar.DAY_OF_MONTH);

        if (sameYear && sameMonth && sameDayMonth) {
            sameDay = true;
        } else {
            sameDay = false;
        }

        return sameDay;
    }

    public static Date parseDate(String datestr, String format) {

        // A null or empty date string or format returns null before any formatter is built; text
        // that fails to parse also gives null, after its stack trace is printed.
        if (TextUtils.isEmpty(datestr) || TextUtils.isEmpty(format))
            return null;

        Date date = null;
        // A new formatter is made on each call, using the default locale; an invalid pattern makes
        // this constructor throw IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        try {
            date = sdf.parse(datestr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }


    /**
     * 比较两个日期的先后
     *
     * @param date1
     * @param date2
     * @return
     */
    public static int compareDate(Date date1, Date date2) {
        // Calendar.compareTo compares full millisecond instants, not calendar days, and returns
        // -1, 0 or 1 as date1 is before, equal to or after date2.
        Calendar d1 = Calendar.getInstance();
        d1.setTime(date1);

        Calendar d2 = Calendar.getInstance();
        d2.setTime(date2);

        return d1.compareTo(d2);
    }

    public static boolean isValidJson(String json) {
        boolean isValid = false;
        try {
            // A null or empty input becomes "", which JSONObject rejects, so it reports false;
            // only text that parses as a JSON object, not a bare array, counts as valid.
            new JSONObject(TextUtils.isEmpty(json) ? "" : json);
            isValid = true;
        } catch (JSONException e) {
        }
        return isValid;
    }

    /**
     * The resource string must contain format specifiers matching args, which are filled in by
     * position.
     */
    public static String getFormattedString(Context context, Object[] args, int resID) {
        String str = context.getResources().getString(resID);
        return String.format(str, args);
    }

    /**
     * 余额不少于 price 的 10 倍时返回 price，否则返回余额的十分之一（向下取整）
     *
     * @param price
     * @return
     */
    public static long computeLimit(Double price) {
        // The (long) cast applies before the multiplication, so the price is truncated first.
        // Price 2.5 gives maxK 20. A balance of 35.7 gives maxL 35, which is at least 20, so the
        // result is 2. A balance of 15 is below 20, so the else branch gives 15 / 10 = 1.
        long maxK = (long) Double.parseDouble(formatNumber(price)) * 10;
        long maxL = (long) Double.parseDouble(formatNumber(MyApplication.currentUser.getBalance()));

        if (maxL >= maxK) {
            return maxK / 10;
        } else {
            // maxL / 10 is long division, so the fraction is already gone before Math.floor; the
            // round trip through formatNumber then Long.parseLong works because a whole double
            // formats with no decimal point.
            double price1 = Math.floor(Double.parseDouble(maxL / 10 + ""));
            return Long.parseLong(formatNumber(price1));
        }
    }

    /**
     * @param kbalance
     * @return
     */
    public static boolean isAboveMaxK(double kbalance) {
        if (Double.isNaN(kbalance)) {
            kbalance = 0;
        }
        // A null coin count is compared as 0, and NaN input has already become 0; the result is
        // true only when kbalance is strictly greater.
        return Double.compare(kbalance, MyApplication.currentUser.getCoins() != null ? MyApplication.currentUser.getCoins() : 0) > 0;
    }

    /**
     * @param lbalance
     * @return
     */
    public static boolean isAboveMaxL(double lbalance) {
        if (Double.isNaN(lbalance)) {
            lbalance = 0;
        }
        // Same rule as isAboveMaxK, but against the user's balance.
        return Double.compare(lbalance, MyApplication.currentUser.getBalance() != null ? MyApplication.currentUser.getBalance() : 0) > 0;
    }

    /**
     * 获取当前网络的 IPv4 地址
     */
    public static String getIpAddress2(Context c) {

        // Returns "" when there is no connected active network, when its type is neither mobile
        // nor Wi-Fi, when no non-loopback IPv4 address turns up, or when any exception is thrown.
        // On mobile, the first such address found while walking all interfaces is returned, from
        // whichever interface the enumeration reaches first.
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            try {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {// 当前使用移动网络
                    Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();// 获取所有的网络接口
                    while (en.hasMoreElements()) {
                        NetworkInterface intf = en.nextElement();
                        Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();// 获取某个网络接口下面的所有IP
                        while (enumIpAddr.hasMoreElements()) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()
                                    && (inetAddress instanceof Inet4Address)) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wm = (WifiManager) c.getSystemService(android.content.Context.WIFI_SERVICE);
                    return intToIpString(wm.getConnectionInfo().getIpAddress());
                }
            } catch (SocketException e) {
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * The int is read as little-endian, so octets come out from the low byte upward, and masking
     * with 0xFF keeps each one in 0-255 even for a negative int. 0x0101A8C0 yields 192, 168, 1, 1
     * in that order, with the separator strings appended between them.
     */
    private static String intToIpString(int i) {

        StringBuilder ipStringBuilder = new StringBuilder();
        // 低八位
        ipStringBuilder.append(i & 0xFF).append(Strings.text(""));
        // 低二八位
        ipStringBuilder.append(i >> 8 & 0xFF).append(Strings.text(""));
        // 低三八位
        ipStringBuilder.append(i >> 16 & 0xFF).append(Strings.text(""));
        // 高八位
        ipStringBuilder.append(i >> 24 & 0xFF);
        return ipStringBuilder.toString();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest whole number: 3dp at
        // density 1.5 is 4.5, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int spToPx(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity also includes the user's font-size setting, so sp sizes follow it.
        return (int) (spValue * scale + 0.5f);

    }
}

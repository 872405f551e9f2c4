/*
 * Static one-line wrappers that each turn an application action into an event string and pass it
 * to EventReporter.onEvent, so callers can record an action without building the name themselves.
 * Most take no arguments and send only the text that Strings.text returns. The String and int
 * variants append their argument to that text, the Cleaned variants first run a regular-expression
 * replacement on the argument, and logEventFRaw forwards its argument unchanged. No mutable state
 * lives here. Counting, persistence and the threshold check that may start the background service
 * all happen inside EventReporter.onEvent, which is synchronized, so calls from several threads
 * are serialized there.
 */
package frame.analytics;

import cn.pelderix.meetoftuhao.Strings;

/**
 * 记录事件细节的辅助类
 */
public class EventHelper {

    private static final String tag = Strings.text("");

    /**
     * Each call costs a full read, update and write of the stored event record, because onEvent
     * loads and saves it every time; the same holds for every wrapper below.
     */
    public static void logEventA() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventB() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventC() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventD() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventE() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventF() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventG() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventH() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventI() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventJ() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventK() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventL() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventM() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventN() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventO() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventP() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventQ() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventR() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventS() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventT() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventU() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventV() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventW() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventX() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventY() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventZ() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperA() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperB() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperC() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperD() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperE() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperF() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperG() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperH() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperI() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperJ() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperK() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperL() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperM() {
        EventReporter.onEvent(Strings.text(""));
    }

    /**
     * Java string concatenation turns a null s into the letters null, so a null argument still
     * yields a non-empty event that gets counted instead of throwing.
     */
    public static void logEventAStr(String s) {
        EventReporter.onEvent(Strings.text("") + s);
    }

    public static void logEventUpperN() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperO() {
        EventReporter.onEvent(Strings.text(""));
    }

    /**
     * Different values of s make different keys in the stored count map, so calls with a and then
     * b leave two keys with a count of 1 each rather than one key with 2.
     */
    public static void logEventBStr(String s) {
        EventReporter.onEvent(Strings.text("") + s);
    }

    public static void logEventUpperP() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperQ() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperR() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperS() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperT() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperU() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperV() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperW() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperX() {
        EventReporter.onEvent(Strings.text(""));
    }

    /**
     * replaceAll treats its first argument as a regular expression and its second as a replacement
     * in which dollar signs and backslashes are special. s must not be null, since calling
     * replaceAll on null throws NullPointerException before any event is recorded.
     */
    public static void logEventCCleaned(String s) {
        EventReporter.onEvent(Strings.text("") +
                s.replaceAll(Strings.text(""), Strings.text("")));
    }

    /**
     * The cleaned value is appended after the prefix, so if the replacement strips characters, two
     * arguments that differ only in those characters are counted under one key.
     */
    public static void logEventDCleaned(String s) {
        EventReporter.onEvent(Strings.text("") +
                s.replaceAll(Strings.text(""), Strings.text("")));
    }

    /**
     * String.replaceAll compiles its pattern anew on every call, so this cost is paid each time
     * the method runs.
     */
    public static void logEventECleaned(String s) {
        EventReporter.onEvent(Strings.text("") +
                s.replaceAll(Strings.text(""), Strings.text("")));
    }

    public static void logEventUpperY() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventUpperZ() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventAa() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventAb() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventAc() {
        EventReporter.onEvent(Strings.text(""));
    }

    /**
     * The argument goes to onEvent as given, with no prefix. If s is null or empty, onEvent skips
     * recording and saving but still runs the threshold check, so such a call can still start the
     * background service.
     */
    public static void logEventFRaw(String s) {
        EventReporter.onEvent(s);
    }

    public static void logEventAd() {
        EventReporter.onEvent(Strings.text(""));
    }

    /**
     * The int is appended in decimal, so i = 7 gives the prefix followed by 7 and i = -3 the
     * prefix followed by -3; each distinct value becomes its own counted key.
     */
    public static void logEventAInt(int i) {
        EventReporter.onEvent(Strings.text("") + i);
    }

    /**
     * Same decimal appending as logEventAInt, but with its own prefix text.
     */
    public static void logEventBInt(int i) {
        EventReporter.onEvent(Strings.text("") + i);
    }

    public static void logEventCInt(int i) {
        EventReporter.onEvent(Strings.text("") + i);
    }

    public static void logEventDInt(int i) {
        EventReporter.onEvent(Strings.text("") + i);
    }

    public static void logEventAe() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logEventAf() {
        EventReporter.onEvent(Strings.text(""));
    }

    /**
     * Opening the same tab repeatedly raises one key's count and totalCount by one per call;
     * nothing here removes repeats.
     */
    public static void logDateTab() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logNewsTab() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logHomeTab() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logNearbyTab() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logNearbyOpen() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logDateCreated() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logApplySent() {
        EventReporter.onEvent(Strings.text(""));
    }

    /**
     * Despite the generic name, this behaves like the other no-argument wrappers and sends one
     * fixed text.
     */
    public static void logEvent() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logVipPageOpened() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logQuickPayShow() {
        EventReporter.onEvent(Strings.text(""));
    }

    /**
     * Confirmation and success are separate calls with nothing tying them together, so a caller
     * that wants both recorded must invoke both.
     */
    public static void logPayConfirm() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logPaySuccess() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logPayPageOpened() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logPaySubmitted() {
        EventReporter.onEvent(Strings.text(""));
    }

    /**
     * The Alt wrappers send their own text, so they share a count with their counterparts only if
     * the two texts are equal.
     */
    public static void logPaySubmittedAlt() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logPaySucceeded() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logPaySucceededAlt() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logSignUpSuccess() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logCallCommand() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void logVoiceCallCommand() {
        EventReporter.onEvent(Strings.text(""));
    }

    /**
     * While EventReporter.pendingMode is true, calls like this one land in the pending map and do
     * not raise totalCount until they are flushed.
     */
    public static void onChatEnter() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void onOptionAnswered() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void onDateReplied() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void onTypedMessageRead() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void onOtherTypedMessageRead() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void onSecondarySourceRead() {
        EventReporter.onEvent(Strings.text(""));
    }

    /**
     * Each source of a buy action has its own wrapper, so counts per source stay apart as separate
     * keys.
     */
    public static void onBuyVipClicked() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void onTypedMessageBuyVip() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void onOtherTypedMessageBuyVip() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void onSecondarySourceBuyVip() {
        EventReporter.onEvent(Strings.text(""));
    }

    /**
     * The names mention counts, but no count is passed or checked here; the caller decides when to
     * call.
     */
    public static void trackDetailCountTwo() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void trackNoticeCountZero() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void trackNoticeCountOne() {
        EventReporter.onEvent(Strings.text(""));
    }

    public static void trackFirstNotice() {
        EventReporter.onEvent(Strings.text(""));
    }

    /**
     * Whatever s holds becomes part of the stored key, so the persisted map grows by one entry for
     * each distinct value passed.
     */
    public static void logAdClick(String s) {
        EventReporter.onEvent(Strings.text("") + s);
    }

    public static void onAdClick(String s) {
        EventReporter.onEvent(Strings.text("") + s);
    }

    public static void logAdDownload(String s) {
        EventReporter.onEvent(Strings.text("") + s);
    }

    public static void onAppDownload(String s) {
        EventReporter.onEvent(Strings.text("") + s);
    }

    public static void logDownload(String s) {
        EventReporter.onEvent(Strings.text("") + s);
    }

    /**
     * The amount arrives as text and is appended unparsed, so 9.9 and 9.90 are counted as two
     * different events.
     */
    public static void logPaySuccessAmount(String s) {
        EventReporter.onEvent(Strings.text("") + s);
    }

    public static void logPaidAmount(String s) {
        EventReporter.onEvent(Strings.text("") + s);
    }

    /**
     * A null s is not rejected here; concatenation records it as the prefix followed by null.
     */
    public static void logPaidAmountAlt(String s) {
        EventReporter.onEvent(Strings.text("") + s);
    }
}

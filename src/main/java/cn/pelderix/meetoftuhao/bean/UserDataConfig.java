/*
 * Carries a large set of per-user settings and limits: counters for dates, chats, replies and
 * calls, prices, prompt strings, mode and switch codes, and flags such as vip, auditMode and
 * reviewMode. Each getter returns its field as stored, and each setter overwrites it; nothing here
 * checks ranges or ties counts to their limits. Primitive fields read 0 or false and strings null
 * until set, while callEnabled is a boxed Boolean, read raw through getCallEnabled or null-safe
 * through isCallEnabled.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

public class UserDataConfig implements Serializable {

	/**
	 * agreeDateLimit and agreeDateUsed are separate ints, so the caller works out what remains;
	 * for example, limit 3 and used 1 leave 2, and nothing here stops used from exceeding the
	 * limit.
	 */
	private int agreeDateLimit;
	/**
	 * The prompt strings (agreeDate, buyVip, chatBuyVip, dateBuyVip, replyDate, gift and temp) are
	 * stored verbatim and are null until set, so code that shows them must handle null.
	 */
	private String agreeDatePrompt;
	private int agreeDateUsed;
	private boolean auditMode;
	/**
	 * Stored by reference: the list passed to setAutoGreetList is the one getAutoGreetList hands
	 * back, so edits made through either are shared.
	 */
	private List<String> autoGreetList;
	/**
	 * autoGreetSwitch and giftPromptSwitch are int codes, not booleans, so any int is kept as
	 * given.
	 */
	private int autoGreetSwitch;
	/**
	 * An int stored as given; no method converts its unit or rejects zero or negative values.
	 */
	private int billingSeconds;
	private String buyVipPrompt;
	/**
	 * A boxed Boolean with three states; getCallEnabled returns it raw, including null, while
	 * isCallEnabled turns null into false.
	 */
	private Boolean callEnabled;
	/**
	 * callLimit (an int) and callLimited (a boolean) are independent fields; setting one never
	 * updates the other.
	 */
	private int callLimit;
	private boolean callLimited;
	/**
	 * A String, unlike the long ids matchmakerId, serviceUserId and specialUserId.
	 */
	private String callUserId;
	private String chatBuyVipPrompt;
	private boolean chatEnabled;
	/**
	 * A string stored verbatim; no method parses it.
	 */
	private String command;
	/**
	 * contactInfo and contactNumber are strings, so a number keeps leading zeros and symbols
	 * exactly as given.
	 */
	private String contactInfo;
	private String contactNumber;
	/**
	 * contactShowFlag and contactVisible are both int codes stored as given; no method maps them
	 * to a boolean.
	 */
	private int contactShowFlag;
	private int contactVisible;
	private int count;
	/**
	 * createDatePrice and replyDatePrice are doubles, so values such as 0.1 are approximate, and
	 * sums may need rounding before display.
	 */
	private double createDatePrice;
	private int createdCount;
	/**
	 * A raw int; 0 is kept as 0, and no method here decides what a zero limit means.
	 */
	private int dailyLimit;
	private String dateBuyVipPrompt;
	private int drink;
	/**
	 * enableCache and enabled are separate flags; enabled starts false, so code that reads
	 * isEnabled before any set sees false.
	 */
	private boolean enableCache;
	private boolean enabled;
	/**
	 * A long time value; no method compares it with the current time, so any expiry check must be
	 * made by the code that reads it.
	 */
	private long expireTime;
	private int extraInfoFlag;
	/**
	 * A primitive int that reads 0 when unset, unlike the boxed fansCount in PersonalHome.
	 */
	private int fansCount;
	/**
	 * An int style code stored as given.
	 */
	private int fcoinShowStyle;
	private boolean filterEnabled;
	/**
	 * freeChatLimit, freeChatUsed and freeChatUserLimit are three separate ints; for example,
	 * limit 5 with used 5 leaves 0 free chats only when the caller subtracts, because nothing here
	 * does.
	 */
	private int freeChatLimit;
	private int freeChatUsed;
	private int freeChatUserLimit;
	private int freeCreateCount;
	/**
	 * freeMessageLimit, freeCreateCount, freeReplyCount and unloggedReplyCount are counters set
	 * from outside and never changed by this class.
	 */
	private int freeMessageLimit;
	private int freeReplyCount;
	private String giftPrompt;
	private int giftPromptSwitch;
	private boolean greetCoverEnabled;
	private int headerState;
	/**
	 * Stored in an int, so it holds whole numbers only; a fractional value must be rounded or
	 * scaled before setLongitude.
	 */
	private int longitude;
	private long matchmakerId;
	private int matchmakerMode;
	/**
	 * passed, restricted, trialOnly, auditMode and reviewMode are independent booleans; nothing
	 * here forbids combinations such as auditMode and reviewMode both being true.
	 */
	private boolean passed;
	private int payChannel;
	/**
	 * A string stored verbatim; no method parses it.
	 */
	private String payInfo;
	/**
	 * phoneBoundState and phoneBoundValue are written through their setters and kept as given.
	 */
	private int phoneBoundState;
	private long phoneBoundValue;
	/**
	 * quickPayMode, payChannel, tabMode, matchmakerMode, specialUserMode and vipGuideMode are int
	 * mode codes; no method lists or checks the allowed values.
	 */
	private int quickPayMode;
	private boolean recallActivityEnabled;
	private double replyDatePrice;
	private String replyDatePrompt;
	/**
	 * An int level with no range check.
	 */
	private int replyLimitLevel;
	private boolean restricted;
	private boolean reviewMode;
	/**
	 * An int code here, while ReplyMessage holds school as a string.
	 */
	private int school;
	/**
	 * serviceUserId, specialUserId and matchmakerId are long ids that read 0 until set.
	 */
	private long serviceUserId;
	private long specialUserId;
	private int specialUserMode;
	/**
	 * An int with no range check, so a value outside 0 to 23 is stored unchanged.
	 */
	private int startHour;
	private int status;
	private int tabMode;
	private String tempPrompt;
	/**
	 * An int with no unit or range check, stored as given.
	 */
	private int timeout;
	private boolean trialOnly;
	private int unloggedReplyCount;
	private int usedCount;
	private boolean vip;
	private boolean vipCityEnabled;
	private int vipGuideMode;
	/**
	 * A boolean read through getVipId; it holds true or false, not an id number, and is set
	 * independently of vip.
	 */
	private boolean vipId;
	/**
	 * A long, unlike the double date prices, so it holds whole units only.
	 */
	private long voiceCallPrice;

	public boolean isAuditMode() {
		return auditMode;
	}

	public void setAuditMode(boolean auditMode) {
		this.auditMode = auditMode;
	}

	public List<String> getAutoGreetList() {
		return autoGreetList;
	}

	public void setAutoGreetList(List<String> autoGreetList) {
		this.autoGreetList = autoGreetList;
	}

	public int getAutoGreetSwitch() {
		return autoGreetSwitch;
	}

	public void setAutoGreetSwitch(int autoGreetSwitch) {
		this.autoGreetSwitch = autoGreetSwitch;
	}

	/**
	 * Returns the raw Boolean, which may be null; use isCallEnabled where a plain true or false is
	 * needed.
	 */
	public Boolean getCallEnabled() {
		return callEnabled;
	}

	public void setCallEnabled(Boolean callEnabled) {
		this.callEnabled = callEnabled;
	}

	public int getCallLimit() {
		return callLimit;
	}

	public void setCallLimit(int callLimit) {
		this.callLimit = callLimit;
	}

	public boolean isCallLimited() {
		return callLimited;
	}

	public void setCallLimited(boolean callLimited) {
		this.callLimited = callLimited;
	}

	public String getCallUserId() {
		return callUserId;
	}

	public void setCallUserId(String callUserId) {
		this.callUserId = callUserId;
	}

	public boolean isChatEnabled() {
		return chatEnabled;
	}

	public void setChatEnabled(boolean chatEnabled) {
		this.chatEnabled = chatEnabled;
	}

	public String getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public int getContactShowFlag() {
		return contactShowFlag;
	}

	public void setContactShowFlag(int contactShowFlag) {
		this.contactShowFlag = contactShowFlag;
	}

	public int getContactVisible() {
		return contactVisible;
	}

	public void setContactVisible(int contactVisible) {
		this.contactVisible = contactVisible;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDailyLimit() {
		return dailyLimit;
	}

	public void setDailyLimit(int dailyLimit) {
		this.dailyLimit = dailyLimit;
	}

	public int getDrink() {
		return drink;
	}

	public void setDrink(int drink) {
		this.drink = drink;
	}

	public boolean isEnableCache() {
		return enableCache;
	}

	public void setEnableCache(boolean enableCache) {
		this.enableCache = enableCache;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public int getExtraInfoFlag() {
		return extraInfoFlag;
	}

	public void setExtraInfoFlag(int extraInfoFlag) {
		this.extraInfoFlag = extraInfoFlag;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public boolean isFilterEnabled() {
		return filterEnabled;
	}

	public void setFilterEnabled(boolean filterEnabled) {
		this.filterEnabled = filterEnabled;
	}

	public int getFreeChatUserLimit() {
		return freeChatUserLimit;
	}

	public void setFreeChatUserLimit(int freeChatUserLimit) {
		this.freeChatUserLimit = freeChatUserLimit;
	}

	public int getFreeMessageLimit() {
		return freeMessageLimit;
	}

	public void setFreeMessageLimit(int freeMessageLimit) {
		this.freeMessageLimit = freeMessageLimit;
	}

	public int getHeaderState() {
		return headerState;
	}

	public void setHeaderState(int headerState) {
		this.headerState = headerState;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public long getMatchmakerId() {
		return matchmakerId;
	}

	public void setMatchmakerId(long matchmakerId) {
		this.matchmakerId = matchmakerId;
	}

	public int getMatchmakerMode() {
		return matchmakerMode;
	}

	public void setMatchmakerMode(int matchmakerMode) {
		this.matchmakerMode = matchmakerMode;
	}

	public boolean isPassed() {
		return passed;
	}

	public void setPassed(boolean passed) {
		this.passed = passed;
	}

	public int getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(int payChannel) {
		this.payChannel = payChannel;
	}

	public String getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}

	public void setPhoneBoundState(int phoneBoundState) {
		this.phoneBoundState = phoneBoundState;
	}

	public void setPhoneBoundValue(long phoneBoundValue) {
		this.phoneBoundValue = phoneBoundValue;
	}

	public boolean isRecallActivityEnabled() {
		return recallActivityEnabled;
	}

	public void setRecallActivityEnabled(boolean recallActivityEnabled) {
		this.recallActivityEnabled = recallActivityEnabled;
	}

	public boolean isRestricted() {
		return restricted;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	public boolean isReviewMode() {
		return reviewMode;
	}

	public void setReviewMode(boolean reviewMode) {
		this.reviewMode = reviewMode;
	}

	public int getSchool() {
		return school;
	}

	public void setSchool(int school) {
		this.school = school;
	}

	public long getServiceUserId() {
		return serviceUserId;
	}

	public void setServiceUserId(long serviceUserId) {
		this.serviceUserId = serviceUserId;
	}

	public long getSpecialUserId() {
		return specialUserId;
	}

	public void setSpecialUserId(long specialUserId) {
		this.specialUserId = specialUserId;
	}

	public int getSpecialUserMode() {
		return specialUserMode;
	}

	public void setSpecialUserMode(int specialUserMode) {
		this.specialUserMode = specialUserMode;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTabMode() {
		return tabMode;
	}

	public void setTabMode(int tabMode) {
		this.tabMode = tabMode;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public boolean isTrialOnly() {
		return trialOnly;
	}

	public void setTrialOnly(boolean trialOnly) {
		this.trialOnly = trialOnly;
	}

	public int getUnloggedReplyCount() {
		return unloggedReplyCount;
	}

	public void setUnloggedReplyCount(int unloggedReplyCount) {
		this.unloggedReplyCount = unloggedReplyCount;
	}

	public int getUsedCount() {
		return usedCount;
	}

	public void setUsedCount(int usedCount) {
		this.usedCount = usedCount;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public boolean isVipCityEnabled() {
		return vipCityEnabled;
	}

	public void setVipCityEnabled(boolean vipCityEnabled) {
		this.vipCityEnabled = vipCityEnabled;
	}

	public boolean getVipId() {
		return vipId;
	}

	public void setVipId(boolean vipId) {
		this.vipId = vipId;
	}

	public long getVoiceCallPrice() {
		return voiceCallPrice;
	}

	public void setVoiceCallPrice(long voiceCallPrice) {
		this.voiceCallPrice = voiceCallPrice;
	}

	public int getAgreeDateLimit() {
		return agreeDateLimit;
	}

	public void setAgreeDateLimit(int agreeDateLimit) {
		this.agreeDateLimit = agreeDateLimit;
	}

	public String getAgreeDatePrompt() {
		return agreeDatePrompt;
	}

	public void setAgreeDatePrompt(String agreeDatePrompt) {
		this.agreeDatePrompt = agreeDatePrompt;
	}

	public int getAgreeDateUsed() {
		return agreeDateUsed;
	}

	public void setAgreeDateUsed(int agreeDateUsed) {
		this.agreeDateUsed = agreeDateUsed;
	}

	public int getBillingSeconds() {
		return billingSeconds;
	}

	public void setBillingSeconds(int billingSeconds) {
		this.billingSeconds = billingSeconds;
	}

	public String getBuyVipPrompt() {
		return buyVipPrompt;
	}

	public void setBuyVipPrompt(String buyVipPrompt) {
		this.buyVipPrompt = buyVipPrompt;
	}

	public String getChatBuyVipPrompt() {
		return chatBuyVipPrompt;
	}

	public void setChatBuyVipPrompt(String chatBuyVipPrompt) {
		this.chatBuyVipPrompt = chatBuyVipPrompt;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public double getCreateDatePrice() {
		return createDatePrice;
	}

	public void setCreateDatePrice(double createDatePrice) {
		this.createDatePrice = createDatePrice;
	}

	public int getCreatedCount() {
		return createdCount;
	}

	public void setCreatedCount(int createdCount) {
		this.createdCount = createdCount;
	}

	public String getDateBuyVipPrompt() {
		return dateBuyVipPrompt;
	}

	public void setDateBuyVipPrompt(String dateBuyVipPrompt) {
		this.dateBuyVipPrompt = dateBuyVipPrompt;
	}

	public int getFcoinShowStyle() {
		return fcoinShowStyle;
	}

	public void setFcoinShowStyle(int fcoinShowStyle) {
		this.fcoinShowStyle = fcoinShowStyle;
	}

	public int getFreeChatLimit() {
		return freeChatLimit;
	}

	public void setFreeChatLimit(int freeChatLimit) {
		this.freeChatLimit = freeChatLimit;
	}

	public int getFreeChatUsed() {
		return freeChatUsed;
	}

	public void setFreeChatUsed(int freeChatUsed) {
		this.freeChatUsed = freeChatUsed;
	}

	public int getFreeCreateCount() {
		return freeCreateCount;
	}

	public void setFreeCreateCount(int freeCreateCount) {
		this.freeCreateCount = freeCreateCount;
	}

	public int getFreeReplyCount() {
		return freeReplyCount;
	}

	public void setFreeReplyCount(int freeReplyCount) {
		this.freeReplyCount = freeReplyCount;
	}

	public String getGiftPrompt() {
		return giftPrompt;
	}

	public void setGiftPrompt(String giftPrompt) {
		this.giftPrompt = giftPrompt;
	}

	public int getGiftPromptSwitch() {
		return giftPromptSwitch;
	}

	public void setGiftPromptSwitch(int giftPromptSwitch) {
		this.giftPromptSwitch = giftPromptSwitch;
	}

	public boolean isGreetCoverEnabled() {
		return greetCoverEnabled;
	}

	public void setGreetCoverEnabled(boolean greetCoverEnabled) {
		this.greetCoverEnabled = greetCoverEnabled;
	}

	public int getQuickPayMode() {
		return quickPayMode;
	}

	public void setQuickPayMode(int quickPayMode) {
		this.quickPayMode = quickPayMode;
	}

	public double getReplyDatePrice() {
		return replyDatePrice;
	}

	public void setReplyDatePrice(double replyDatePrice) {
		this.replyDatePrice = replyDatePrice;
	}

	public String getReplyDatePrompt() {
		return replyDatePrompt;
	}

	public void setReplyDatePrompt(String replyDatePrompt) {
		this.replyDatePrompt = replyDatePrompt;
	}

	public int getReplyLimitLevel() {
		return replyLimitLevel;
	}

	public void setReplyLimitLevel(int replyLimitLevel) {
		this.replyLimitLevel = replyLimitLevel;
	}

	public String getTempPrompt() {
		return tempPrompt;
	}

	public void setTempPrompt(String tempPrompt) {
		this.tempPrompt = tempPrompt;
	}

	public int getVipGuideMode() {
		return vipGuideMode;
	}

	public void setVipGuideMode(int vipGuideMode) {
		this.vipGuideMode = vipGuideMode;
	}

	/**
	 * A null-safe view of callEnabled that returns true only when the field is Boolean.TRUE, so
	 * the caller never unboxes null; for example, after setCallEnabled(null) this returns false
	 * while getCallEnabled returns null.
	 */
	public boolean isCallEnabled() {
		return callEnabled != null && callEnabled;
	}
}

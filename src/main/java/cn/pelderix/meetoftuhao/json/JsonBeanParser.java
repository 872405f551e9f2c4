/*
 * Turns server JSON responses into the app's bean objects through org.json's opt getters, so a
 * missing key yields a default (0, false, empty string, NaN for doubles, null for objects and
 * arrays) instead of an exception. Most public parse methods first unwrap the payload with data(),
 * then map its fields. Nested objects and arrays go through the private single-object and array
 * helpers, and every embedded user goes through parseUser. Paged responses pass through page(),
 * which reads the paging fields from the same object that holds the item array. applyConfig is the
 * only method with a side effect: it overwrites the shared MyApplication.userConfig in place and
 * can trigger a save.
 */
package cn.pelderix.meetoftuhao.json;

import static cn.pelderix.meetoftuhao.Strings.text;

import android.net.Uri;

import cn.pelderix.meetoftuhao.bean.AccountStats;
import cn.pelderix.meetoftuhao.bean.Ad;
import cn.pelderix.meetoftuhao.bean.Agora;
import cn.pelderix.meetoftuhao.bean.AppointmentInfo;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.bean.CityDate;
import cn.pelderix.meetoftuhao.bean.Comments;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.bean.DateThemeDetail;
import cn.pelderix.meetoftuhao.bean.DateThemePush;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.DynamicComment;
import cn.pelderix.meetoftuhao.bean.DynamicTopicPush;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.Home;
import cn.pelderix.meetoftuhao.bean.HomeDynamicList;
import cn.pelderix.meetoftuhao.bean.HotPlace;
import cn.pelderix.meetoftuhao.bean.Interest;
import cn.pelderix.meetoftuhao.bean.InterestList;
import cn.pelderix.meetoftuhao.bean.ItemLabel;
import cn.pelderix.meetoftuhao.bean.LabelInfo;
import cn.pelderix.meetoftuhao.bean.LongContentSection;
import cn.pelderix.meetoftuhao.bean.MessageExtra;
import cn.pelderix.meetoftuhao.bean.OrderInfo;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.bean.PersonalHome;
import cn.pelderix.meetoftuhao.bean.PhoneBillName;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.bean.Present;
import cn.pelderix.meetoftuhao.bean.Privileges;
import cn.pelderix.meetoftuhao.bean.QuestionOption;
import cn.pelderix.meetoftuhao.bean.ReplyData;
import cn.pelderix.meetoftuhao.bean.ReplyMessage;
import cn.pelderix.meetoftuhao.bean.ReviewInfo;
import cn.pelderix.meetoftuhao.bean.Sign;
import cn.pelderix.meetoftuhao.bean.SignLog;
import cn.pelderix.meetoftuhao.bean.SingleTheme;
import cn.pelderix.meetoftuhao.bean.ThemeList;
import cn.pelderix.meetoftuhao.bean.Topic;
import cn.pelderix.meetoftuhao.bean.TopicList;
import cn.pelderix.meetoftuhao.bean.Topics;
import cn.pelderix.meetoftuhao.bean.UpdateInfo;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserCashCoupon;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.bean.Vip;
import cn.pelderix.meetoftuhao.bean.VipTag;
import cn.pelderix.meetoftuhao.bean.WantGo;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.bean.PageList;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务端返回的JSON转成bean：parse开头的方法读接口返回的整个对象，其余的读其中一个对象或数组
 */
public class JsonBeanParser {

	/** 返回里的数据对象；没有时数据就在返回本身 */
	private static JSONObject data(JSONObject json) {
		// optJSONObject also returns null when the key holds an array, a string or JSON null, and
		// in those cases the response itself is used as well. json must not be null, or the call
		// throws.
		JSONObject data = json.optJSONObject(text(""));
		return data != null ? data : json;
	}

	/**
	 * Wraps items that are already parsed into a PageList whose paging fields come from json; in
	 * every caller here json is the same object that held the item array.
	 */
	private static <T> PageList<T> page(JSONObject json, List<T> items) {
		PageList<T> page = new PageList<T>();
		// A missing flag reads as false, so a response without it is treated as the last page.
		page.setHasMore(json.optBoolean(text("")));
		// The cursor is read as a number and stored as decimal text: 1024 becomes "1024", and a
		// missing or non-numeric value becomes "0".
		page.setCursor("" + json.optLong(text("")));
		// The Vector constructor copies the items, so later changes to the caller's list do not
		// reach the page.
		page.setItems(new Vector<T>(items));
		return page;
	}

	// ---------- 接口返回 ----------

	public static void applyConfig(JSONObject json, boolean save) {
		// Every field of the shared MyApplication.userConfig is overwritten in place rather than
		// replaced by a new object, so code that already holds that config sees the new values. A
		// key missing from the response resets its field to a default (0, false, empty string, NaN
		// for doubles) and does not keep the old value.
		JSONObject data = data(json);
		UserDataConfig config = MyApplication.userConfig;
		config.setAgreeDateLimit(data.optInt(text("")));
		config.setAgreeDatePrompt(data.optString(text("")));
		config.setAgreeDateUsed(data.optInt(text("")));
		config.setAuditMode(data.optBoolean(text("")));
		// strings() turns a missing array into an empty list, so this call never sets the auto
		// greet list to null.
		config.setAutoGreetList(strings(data.optJSONArray(text(""))));
		config.setAutoGreetSwitch(data.optInt(text("")));
		config.setBillingSeconds(data.optInt(text("billingSeconds")));
		config.setBuyVipPrompt(data.optString(text("")));
		config.setCallEnabled(data.optBoolean(text("")));
		config.setCallLimit(data.optInt(text("")));
		config.setCallLimited(data.optBoolean(text("")));
		config.setCallUserId(data.optString(text("callUserId")));
		config.setChatBuyVipPrompt(data.optString(text("")));
		config.setChatEnabled(data.optBoolean(text("")));
		config.setCommand(data.optString(text("")));
		config.setContactInfo(data.optString(text("")));
		config.setContactNumber(data.optString(text("")));
		config.setContactShowFlag(data.optInt(text("")));
		config.setContactVisible(data.optInt(text("")));
		config.setCount(data.optInt(text("")));
		// createDatePrice and replyDatePrice come from optDouble, so a response without them
		// leaves NaN, not 0, in the config.
		config.setCreateDatePrice(data.optDouble(text("")));
		config.setCreatedCount(data.optInt(text("")));
		config.setDailyLimit(data.optInt(text("")));
		config.setDateBuyVipPrompt(data.optString(text("")));
		config.setDrink(data.optInt(text("")));
		config.setEnableCache(data.optBoolean(text("")));
		config.setEnabled(data.optBoolean(text("")));
		config.setExpireTime(data.optLong(text("")));
		config.setExtraInfoFlag(data.optInt(text("")));
		config.setFansCount(data.optInt(text("")));
		config.setFcoinShowStyle(data.optInt(text("")));
		config.setFilterEnabled(data.optBoolean(text("")));
		config.setFreeChatLimit(data.optInt(text("")));
		config.setFreeChatUsed(data.optInt(text("")));
		config.setFreeChatUserLimit(data.optInt(text("")));
		config.setFreeCreateCount(data.optInt(text("")));
		config.setFreeMessageLimit(data.optInt(text("")));
		config.setFreeReplyCount(data.optInt(text("")));
		config.setGiftPrompt(data.optString(text("")));
		config.setGiftPromptSwitch(data.optInt(text("")));
		config.setGreetCoverEnabled(data.optBoolean(text("")));
		config.setHeaderState(data.optInt(text("")));
		config.setLongitude(data.optInt(text("")));
		config.setMatchmakerId(data.optLong(text("")));
		config.setMatchmakerMode(data.optInt(text("")));
		config.setPassed(data.optBoolean(text("")));
		config.setPayChannel(data.optInt(text("")));
		config.setPayInfo(data.optString(text("")));
		config.setQuickPayMode(data.optInt(text("")));
		config.setRecallActivityEnabled(data.optBoolean(text("")));
		config.setReplyDatePrice(data.optDouble(text("")));
		config.setReplyDatePrompt(data.optString(text("")));
		config.setReplyLimitLevel(data.optInt(text("")));
		config.setRestricted(data.optBoolean(text("")));
		config.setReviewMode(data.optBoolean(text("")));
		config.setSchool(data.optInt(text("")));
		config.setServiceUserId(data.optLong(text("")));
		config.setSpecialUserId(data.optLong(text("")));
		config.setSpecialUserMode(data.optInt(text("")));
		config.setStartHour(data.optInt(text("")));
		config.setStatus(data.optInt(text("")));
		config.setTabMode(data.optInt(text("")));
		config.setTempPrompt(data.optString(text("")));
		config.setTimeout(data.optInt(text("")));
		config.setTrialOnly(data.optBoolean(text("")));
		config.setUnloggedReplyCount(data.optInt(text("")));
		config.setUsedCount(data.optInt(text("")));
		config.setVip(data.optBoolean(text("")));
		config.setVipCityEnabled(data.optBoolean(text("")));
		config.setVipGuideMode(data.optInt(text("")));
		config.setVipId(data.optBoolean(text("")));
		config.setVoiceCallPrice(data.optLong(text("")));
		// The save runs only after every setter above, so it sees the config with this response
		// fully applied; pass false to update memory only.
		if (save) {
			MyApplication.saveUserData();
		}
	}

	public static User parseUser2(JSONObject json) {
		// For non-null json the result is never null, because data() falls back to json itself and
		// parseUser returns null only for null input.
		return parseUser(data(json));
	}

	public static UserInfo parseUserInfo(JSONObject json) {
		// Builds an io.rong UserInfo from three flat strings; optString gives an empty string for
		// a missing key, so Uri.parse always receives a non-null string.
		JSONObject data = data(json);
		return new UserInfo(data.optString(text("")), data.optString(text("")),
				Uri.parse(data.optString(text(""))));
	}

	public static PersonalHome parsePersonalHome(JSONObject json) {
		// The appointment, dynamic, theme and user are null when their objects are absent, because
		// each helper returns null for null input; pics and tags become empty instead of null.
		JSONObject data = data(json);
		PersonalHome home = new PersonalHome();
		home.setAge(data.optInt(text("")));
		home.setAppointment(appointmentMessage(data.optJSONObject(text(""))));
		home.setDynamic(dynamic(data.optJSONObject(text(""))));
		home.setFansCount(data.optInt(text("")));
		home.setFollowCount(data.optInt(text("")));
		home.setIncome(data.optInt(text("")));
		home.setPics(pics(data.optJSONArray(text(""))));
		home.setRank(data.optInt(text("")));
		home.setScore(data.optDouble(text("")));
		// Tags pass through an ArrayList and toArray, so a missing array yields a zero-length
		// String[] rather than null.
		home.setTags(strings(data.optJSONArray(text(""))).toArray(new String[0]));
		home.setTheme(dateTheme(data.optJSONObject(text(""))));
		home.setUpdateTime(data.optLong(text("")));
		home.setUser(parseUser(data.optJSONObject(text(""))));
		home.setVisitTime(data.optLong(text("")));
		home.setWeight(data.optInt(text("")));
		return home;
	}

	public static LinkedList<String> parseStringList(JSONObject json) {
		// Copies into a LinkedList; a missing array gives an empty list, and optString turns
		// non-string elements into text.
		return new LinkedList<String>(strings(data(json).optJSONArray(text(""))));
	}

	public static ArrayList<User> parseUserList(JSONObject json) {
		// A missing array gives an empty list; an element that is not an object becomes a null
		// entry, because parseUser maps null to null.
		return users(data(json).optJSONArray(text("")));
	}

	public static Vector<User> parseUserList2(JSONObject json) {
		// Same content as parseUserList, copied into a Vector.
		return new Vector<User>(parseUserList(json));
	}

	public static PageList<User> parseUserPage(JSONObject json) {
		JSONObject data = data(json);
		// Items and paging fields both come from the unwrapped payload.
		return page(data, users(data.optJSONArray(text(""))));
	}

	public static PageList<User> parseUserPage2(JSONObject json) {
		// Identical to parseUserPage, as are parseUserPageWithCount and parseUserPageWithMore;
		// changing the keys there changes all three results.
		return parseUserPage(json);
	}

	public static PageList<User> parseUserPageWithCount(JSONObject json) {
		return parseUserPage(json);
	}

	public static PageList<User> parseUserPageWithMore(JSONObject json) {
		return parseUserPage(json);
	}

	public static ReviewInfo parseStats(JSONObject json) {
		ReviewInfo info = new ReviewInfo();
		// Only the reviewer text is read; every other ReviewInfo field is left unset.
		info.setReviewer(data(json).optString(text("")));
		return info;
	}

	public static AccountStats parseRangeBounds(JSONObject json) {
		JSONObject data = data(json);
		AccountStats stats = new AccountStats();
		// All six values come from optDouble, so each missing key leaves NaN; NaN compares false
		// against every number, so test it with Double.isNaN rather than with comparisons.
		stats.setAmount(data.optDouble(text("")));
		stats.setBalance(data.optDouble(text("")));
		stats.setDiscount(data.optDouble(text("")));
		stats.setLimit(data.optDouble(text("")));
		stats.setRate(data.optDouble(text("")));
		stats.setScore(data.optDouble(text("")));
		return stats;
	}

	public static Vector<WantGo> parseWantGoList(JSONObject json) {
		JSONArray array = data(json).optJSONArray(text(""));
		Vector<WantGo> list = new Vector<WantGo>();
		// The null check is part of the loop condition, so a missing array returns an empty
		// Vector; each element must be a JSON object, because its fields are read directly.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			WantGo wantGo = new WantGo();
			wantGo.setAddress(item.optString(text("")));
			wantGo.setCity(item.optString(text("")));
			wantGo.setRemark(item.optString(text("")));
			wantGo.setWantGoId(item.optLong(text("")));
			list.add(wantGo);
		}
		return list;
	}

	public static Agora parseAgora(JSONObject json) {
		// agora() has no null check of its own; here it always receives an object, because data()
		// falls back to the response.
		return agora(data(json));
	}

	public static Agora parseAgora2(JSONObject json) {
		// Same result as parseAgora, as are parseAgoraStatus, parseAgoraInfo and parseAgoraCall
		// below; all four share agora()'s key mapping.
		return parseAgora(json);
	}

	public static Agora parseAgoraStatus(JSONObject json) {
		return parseAgora(json);
	}

	public static Agora parseAgoraInfo(JSONObject json) {
		return parseAgora(json);
	}

	public static Agora parseAgoraCall(JSONObject json) {
		return parseAgora(json);
	}

	public static Greet parseGreet(JSONObject json) {
		// All fields are read flat from the payload: a missing id, level, sort or type becomes 0,
		// and missing text becomes an empty string.
		JSONObject data = data(json);
		Greet greet = new Greet();
		greet.setContent(data.optString(text("")));
		greet.setExtra(data.optString(text("")));
		greet.setId(data.optInt(text("")));
		greet.setLevel(data.optInt(text("")));
		greet.setMessageType(data.optString(text("")));
		greet.setSort(data.optInt(text("")));
		greet.setTitle(data.optString(text("")));
		greet.setType(data.optInt(text("")));
		return greet;
	}

	public static ArrayList<Goods> parseGoodsList(JSONObject json) {
		// Unlike parseGoodsPage, this returns the bare list without paging data; goods() turns
		// elements that are not objects into null entries.
		return goodsList(data(json).optJSONArray(text("goods")));
	}

	public static PageList<Goods> parseGoodsPage(JSONObject json) {
		JSONObject data = data(json);
		// Paging fields come from the same payload as the goods array.
		return page(data, goodsList(data.optJSONArray(text(""))));
	}

	public static PageList<Goods> parseGoodsPage2(JSONObject json) {
		// Identical to parseGoodsPage.
		return parseGoodsPage(json);
	}

	public static List<LabelInfo> parseCategories(JSONObject json) {
		// The label goes through its setter while name is assigned straight to the field; both
		// come from optString, so a missing key gives an empty string. Each element must be an
		// object.
		JSONArray array = data(json).optJSONArray(text(""));
		List<LabelInfo> list = new ArrayList<LabelInfo>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			LabelInfo info = new LabelInfo();
			info.setLabel(item.optString(text("")));
			info.name = item.optString(text(""));
			list.add(info);
		}
		return list;
	}

	public static List<ItemLabel> parseLabels(JSONObject json) {
		// Builds one ItemLabel per element with a name and a title; a missing array gives an empty
		// list, and each element must be an object.
		JSONArray array = data(json).optJSONArray(text(""));
		List<ItemLabel> list = new ArrayList<ItemLabel>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			ItemLabel label = new ItemLabel();
			label.setName(item.optString(text("")));
			label.setTitle(item.optString(text("")));
			list.add(label);
		}
		return list;
	}

	public static DateThemeDetail parseDateThemeDetail(JSONObject json) {
		// participants and sections are always lists, possibly empty; distance, originalPrice and
		// price are doubles that stay NaN when their keys are missing.
		JSONObject data = data(json);
		DateThemeDetail detail = new DateThemeDetail();
		detail.setCollected(data.optBoolean(text("")));
		detail.setCreateTime(data.optLong(text("")));
		detail.setDistance(data.optDouble(text("")));
		detail.setLocation(data.optString(text("address")));
		detail.setOriginalPrice(data.optDouble(text("latitude")));
		detail.setParticipants(users(data.optJSONArray(text(""))));
		detail.setPrice(data.optDouble(text("longitude")));
		detail.setSections(sections(data.optJSONArray(text(""))));
		detail.setSubtitle(data.optString(text("")));
		detail.setTitle(data.optString(text("")));
		detail.setUpdateTime(data.optLong(text("")));
		return detail;
	}

	public static InterestList parseInterestList(JSONObject json) {
		// Each Interest carries its own create time and user, while hasMore and lastTime come from
		// the outer payload, not from the items; lastTime is 0 when absent.
		JSONObject data = data(json);
		JSONArray array = data.optJSONArray(text(""));
		List<Interest> interests = new ArrayList<Interest>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			Interest interest = new Interest();
			interest.setCreateTime(item.optLong(text("")));
			interest.setUser(parseUser(item.optJSONObject(text(""))));
			interests.add(interest);
		}
		InterestList list = new InterestList();
		list.setHasMore(data.optBoolean(text("")));
		list.setInterests(interests);
		list.setLastTime(data.optLong(text("")));
		return list;
	}

	public static Sign parseSign(JSONObject json) {
		// amount is a double and stays NaN when missing; count becomes 0 and the texts become
		// empty.
		JSONObject data = data(json);
		Sign sign = new Sign();
		sign.setAmount(data.optDouble(text("")));
		sign.setCount(data.optInt(text("")));
		sign.setName(data.optString(text("")));
		sign.setRemark(data.optString(text("")));
		return sign;
	}

	public static Vector<SignLog> parseSignLogs(JSONObject json) {
		// A missing today flag reads as false, so no entry is marked as today unless the response
		// says so.
		JSONArray array = data(json).optJSONArray(text(""));
		Vector<SignLog> list = new Vector<SignLog>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			SignLog log = new SignLog();
			log.setSignState(item.optInt(text("")));
			log.setToday(item.optBoolean(text("")));
			list.add(log);
		}
		return list;
	}

	public static ArrayList<ReplyMessage> parseReplyMessages(JSONObject json) {
		// replyMessage() turns elements that are not objects into null entries, so the list length
		// matches the array length.
		return replyMessages(data(json).optJSONArray(text("")));
	}

	public static List<Pic> parsePicList(JSONObject json) {
		// pics() reads each element's fields directly, so every element must be an object.
		return pics(data(json).optJSONArray(text("")));
	}

	public static AppointmentMessage parseAppointment(JSONObject json) {
		// For non-null json this never returns null, because data() returns an object and
		// appointmentMessage returns null only for null input.
		return appointmentMessage(data(json));
	}

	public static AppointmentMessage parseAppointmentDetail(JSONObject json) {
		// Identical to parseAppointment.
		return parseAppointment(json);
	}

	/** 更多评论：checked 记是否还有下一页 */
	public static AppointmentMessage parseAppointmentComments(JSONObject json) {
		// Only comments and checked are filled; every other AppointmentMessage field is left
		// unset, so this result carries no message details.
		JSONObject data = data(json);
		AppointmentMessage message = new AppointmentMessage();
		message.setComments(commentsList(data.optJSONArray(text(""))));
		message.setChecked(data.optBoolean(text("")));
		return message;
	}

	public static PageList<AppointmentMessage> parseAppointmentPage(JSONObject json) {
		JSONObject data = data(json);
		// Messages that are not objects become null entries, and paging comes from the payload.
		return page(data, appointmentMessages(data.optJSONArray(text(""))));
	}

	public static PageList<AppointmentMessage> parseAppointmentPage2(JSONObject json) {
		// Identical to parseAppointmentPage.
		return parseAppointmentPage(json);
	}

	public static PageList<AppointmentInfo> parseAppointmentPage3(JSONObject json) {
		JSONObject data = data(json);
		// Items are built inline; a nested message is null when its object is missing, while the
		// paging fields still come from data.
		JSONArray array = data.optJSONArray(text(""));
		List<AppointmentInfo> list = new ArrayList<AppointmentInfo>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			AppointmentInfo info = new AppointmentInfo();
			info.setAddress(item.optString(text("")));
			info.setCount(item.optInt(text("")));
			info.setId(item.optInt(text("")));
			info.setMessage(appointmentMessage(item.optJSONObject(text(""))));
			info.setNote(item.optString(text("")));
			info.setPrice(item.optDouble(text("")));
			info.setStatus(item.optInt(text("")));
			list.add(info);
		}
		return page(data, list);
	}

	public static PageList<OrderInfo> parseItemPage(JSONObject json) {
		JSONObject data = data(json);
		// orderInfo() has no null check, so each element must be an object.
		JSONArray array = data.optJSONArray(text(""));
		List<OrderInfo> list = new ArrayList<OrderInfo>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(orderInfo(array.optJSONObject(i)));
		}
		return page(data, list);
	}

	public static OrderInfo parseOrder(JSONObject json) {
		// Unwraps and then maps through orderInfo, the same mapping each page item uses.
		return orderInfo(data(json));
	}

	public static ThemeList parseThemeList(JSONObject json) {
		// Unlike page(), this stores total and hasMore on a ThemeList and has no cursor; themes
		// can hold null entries for elements that are not objects.
		JSONObject data = data(json);
		ThemeList list = new ThemeList();
		list.setHasMore(data.optBoolean(text("")));
		list.setThemes(dateThemes(data.optJSONArray(text(""))));
		list.setTotal(data.optInt(text("")));
		return list;
	}

	public static PageList<DateTheme> parseDateThemePage(JSONObject json) {
		JSONObject data = data(json);
		// Paging comes from the payload; dateTheme() maps elements that are not objects to null.
		return page(data, dateThemes(data.optJSONArray(text(""))));
	}

	public static List<DateThemePush> parseDateThemePushes(JSONObject json) {
		JSONArray array = data(json).optJSONArray(text(""));
		List<DateThemePush> list = new ArrayList<DateThemePush>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			DateThemePush push = new DateThemePush();
			// isNull is true both for a missing key and for JSON null, and then pushId is null;
			// otherwise the number is boxed, so 42 becomes Long 42. Check for null before
			// unboxing.
			push.setPushId(item.isNull(text("")) ? null : Long.valueOf(item.optLong(text(""))));
			// Each push gets its own theme list, empty when that push has no array.
			push.setThemes(dateThemes(item.optJSONArray(text(""))));
			list.add(push);
		}
		return list;
	}

	public static CityDate parseCityDate(JSONObject json) {
		// finished is false and page is 0 when their keys are missing; messages is always a list.
		JSONObject data = data(json);
		CityDate cityDate = new CityDate();
		cityDate.setFinished(data.optBoolean(text("")));
		cityDate.setMessages(appointmentMessages(data.optJSONArray(text(""))));
		cityDate.setPage(data.optInt(text("")));
		return cityDate;
	}

	public static SingleTheme parseSingleTheme(JSONObject json) {
		JSONObject data = data(json);
		// Places are parsed inline, then wrapped with page(data, places), so their paging fields
		// come from the same payload that holds the theme's title and description.
		JSONArray array = data.optJSONArray(text(""));
		List<HotPlace> places = new ArrayList<HotPlace>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			HotPlace place = new HotPlace();
			place.setAddress(item.optString(text("")));
			place.setCity(item.optString(text("")));
			place.setCover(item.optString(text("")));
			place.setId(item.optLong(text("")));
			place.setLiked(item.optBoolean(text("")));
			place.setName(item.optString(text("")));
			place.setOnline(item.optBoolean(text("")));
			place.setPlaceId(item.optLong(text("")));
			place.setRank(item.optInt(text("")));
			place.setRemark(item.optString(text("")));
			place.setTitle(item.optString(text("")));
			// The single user may be null and the users list may be empty, each set independently
			// of the other.
			place.setUser(parseUser(item.optJSONObject(text(""))));
			place.setUsers(users(item.optJSONArray(text(""))));
			places.add(place);
		}
		SingleTheme theme = new SingleTheme();
		theme.setDescription(data.optString(text("")));
		theme.setPlaces(page(data, places));
		theme.setSubtitle(data.optString(text("")));
		theme.setTitle(data.optString(text("")));
		return theme;
	}

	public static UpdateInfo parseUpdateInfo(JSONObject json) {
		// A missing force flag reads as false, so a forced update happens only when the response
		// sets it.
		JSONObject data = data(json);
		UpdateInfo info = new UpdateInfo();
		info.setContent(data.optString(text("")));
		info.setForceUpdate(data.optBoolean(text("")));
		info.setUrl(data.optString(text("")));
		info.setVersion(data.optString(text("")));
		return info;
	}

	public static Vip parseVip(JSONObject json) {
		JSONObject data = data(json);
		Vip vip = new Vip();
		// The coupon is created only when its object is present, so vip's cash coupon stays null
		// otherwise.
		JSONObject coupon = data.optJSONObject(text(""));
		if (coupon != null) {
			UserCashCoupon cashCoupon = new UserCashCoupon();
			cashCoupon.setAmount(coupon.optDouble(text("")));
			cashCoupon.setCouponId(coupon.optString(text("")));
			vip.setCashCoupon(cashCoupon);
		}
		// The variable array is reused for the three lists in turn; each loop tests it for null
		// again, so a missing array gives an empty list and never reuses the previous array.
		JSONArray array = data.optJSONArray(text(""));
		List<PhoneBillName> bills = new ArrayList<PhoneBillName>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			PhoneBillName bill = new PhoneBillName();
			bill.setDescription(item.optString(text("")));
			bill.setName(item.optString(text("")));
			bills.add(bill);
		}
		vip.setPhoneBills(bills);
		array = data.optJSONArray(text(""));
		List<Privileges> privileges = new ArrayList<Privileges>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			Privileges privilege = new Privileges();
			privilege.setDescription(item.optString(text("")));
			// strings() makes the items list empty, not null, when a privilege has no array.
			privilege.setItems(strings(item.optJSONArray(text(""))));
			privilege.setTitle(item.optString(text("")));
			privileges.add(privilege);
		}
		vip.setPrivileges(privileges);
		array = data.optJSONArray(text(""));
		List<VipTag> tags = new ArrayList<VipTag>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			VipTag tag = new VipTag();
			tag.setBuyText(item.optString(text("")));
			tag.setDesc(item.optString(text("")));
			tag.setDiscount(item.optDouble(text("")));
			tag.setLabelFlag(item.optInt(text("")));
			tag.setLabelText(item.optString(text("")));
			tag.setLabelType(item.optInt(text("")));
			tag.setPrice(item.optDouble(text("")));
			tag.setStartDate(item.optString(text("")));
			tag.setState(item.optInt(text("")));
			tag.setTagName(item.optString(text("")));
			tag.setTagType(item.optInt(text("")));
			tag.setTypeDesc(item.optString(text("")));
			tag.setUnitPrice(item.optString(text("")));
			tag.setVipTagId(item.optLong(text("")));
			tags.add(tag);
		}
		vip.setVipTags(tags);
		return vip;
	}

	public static List<Present> parsePresentList(JSONObject json) {
		// All numeric fields, price included, are read with optInt, which truncates fractions: a
		// price of 9.9 becomes 9.
		JSONArray array = data(json).optJSONArray(text("presents"));
		List<Present> list = new ArrayList<Present>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			Present present = new Present();
			present.setCharm(item.optInt(text("")));
			present.setCount(item.optInt(text("")));
			present.setEnabled(item.optBoolean(text("")));
			present.setIcon(item.optString(text("")));
			present.setId(item.optInt(text("")));
			present.setName(item.optString(text("")));
			present.setPresentId(item.optInt(text("")));
			present.setPrice(item.optInt(text("")));
			present.setStock(item.optInt(text("")));
			list.add(present);
		}
		return list;
	}

	public static List<Present> parsePresents(JSONObject json) {
		// Identical to parsePresentList.
		return parsePresentList(json);
	}

	public static Vector<PayTag> parsePayTags(JSONObject json) {
		// success reads as false when missing; the remaining texts become empty strings and the
		// ids become 0.
		JSONArray array = data(json).optJSONArray(text(""));
		Vector<PayTag> list = new Vector<PayTag>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			PayTag tag = new PayTag();
			tag.setDescription(item.optString(text("")));
			tag.setOrderNo(item.optString(text("")));
			tag.setPayId(item.optLong(text("")));
			tag.setPayType(item.optInt(text("")));
			tag.setRemark(item.optString(text("")));
			tag.setSubject(item.optString(text("")));
			tag.setSuccess(item.optBoolean(text("")));
			tag.setTradeNo(item.optString(text("")));
			list.add(tag);
		}
		return list;
	}

	public static Home parseHome(JSONObject json) {
		JSONObject data = data(json);
		Home home = new Home();
		// Ads and topics are always set, possibly empty, while the dynamic list and the notice are
		// set only when their objects exist.
		home.setAdAudience(data.optInt(text("")));
		home.setAds(ads(data.optJSONArray(text(""))));
		// The local dynamics does not hide the dynamics() method in the next statement, because
		// Java keeps method names apart from variable names.
		JSONObject dynamics = data.optJSONObject(text(""));
		if (dynamics != null) {
			HomeDynamicList list = new HomeDynamicList();
			list.setDynamics(dynamics(dynamics.optJSONArray(text(""))));
			list.setHasMore(dynamics.optBoolean(text("")));
			list.setNextPage(dynamics.optInt(text("")));
			list.setPage(dynamics.optInt(text("")));
			home.setDynamicList(list);
		}
		JSONObject notice = data.optJSONObject(text(""));
		if (notice != null) {
			Home.Notice homeNotice = new Home.Notice();
			homeNotice.setText(notice.optString(text("")));
			homeNotice.setType(notice.optInt(text("")));
			homeNotice.setUrl(notice.optString(text("")));
			home.setNotice(homeNotice);
		}
		// topic() has no null check, so each element must be an object.
		JSONArray array = data.optJSONArray(text(""));
		List<Topic> topics = new ArrayList<Topic>();
		for (int i = 0; array != null && i < array.length(); i++) {
			topics.add(topic(array.optJSONObject(i)));
		}
		home.setTopics(topics);
		return home;
	}

	public static Dynamic parseDynamic(JSONObject json) {
		// For non-null json this never returns null, because data() always returns an object.
		return dynamic(data(json));
	}

	public static PageList<Dynamic> parseDynamicPage(JSONObject json) {
		JSONObject data = data(json);
		// dynamic() maps elements that are not objects to null entries; paging comes from the
		// payload.
		return page(data, dynamics(data.optJSONArray(text(""))));
	}

	public static PageList<Dynamic> parseDynamicPage2(JSONObject json) {
		return parseDynamicPage(json);
	}

	public static PageList<Topics> parseTopicsPage(JSONObject json) {
		// Topic entries come from topicsList, so each element must be an object.
		JSONObject data = data(json);
		return page(data, topicsList(data.optJSONArray(text(""))));
	}

	public static TopicList parseTopicList(JSONObject json) {
		JSONObject data = data(json);
		// Unlike page(), the paging state here is hasMore plus a page number, both from the
		// payload.
		JSONArray array = data.optJSONArray(text(""));
		List<Topic> topics = new ArrayList<Topic>();
		for (int i = 0; array != null && i < array.length(); i++) {
			topics.add(topic(array.optJSONObject(i)));
		}
		TopicList list = new TopicList();
		list.setHasMore(data.optBoolean(text("")));
		list.setPageNum(data.optInt(text("")));
		list.setTopics(topics);
		return list;
	}

	// ---------- 单个对象 ----------

	public static User parseUser(JSONObject json) {
		// Null in, null out: every nested user in this parser goes through here, so an absent user
		// object becomes a null field rather than an empty User.
		if (json == null) {
			return null;
		}
		User user = new User();
		// Missing keys leave defaults: 0 for integers and longs, empty strings for text, and NaN
		// for distance, height, latitude, longitude, money and weight.
		user.setAge(json.optInt(text("")));
		user.setAgeLimit(json.optInt(text("")));
		user.setAuditStatus(json.optInt(text("")));
		user.setAuthState(json.optInt(text("")));
		user.setAvatar(json.optString(text("")));
		user.setBirthday(json.optString(text("")));
		user.setCallType(json.optInt(text("callType")));
		user.setChatLimitFlag(json.optInt(text("")));
		user.setCity(json.optString(text("")));
		user.setCredit(json.optInt(text("credit")));
		user.setCurrencyType(json.optInt(text("")));
		user.setDistance(json.optDouble(text("")));
		user.setEducation(json.optInt(text("")));
		user.setExtra(json.optString(text("extra")));
		user.setFansCount(json.optInt(text("")));
		user.setFrequentPlace(json.optString(text("")));
		user.setGender(json.optInt(text("")));
		user.setGoodsId(json.optLong(text("")));
		user.setGreetState(json.optInt(text("")));
		user.setGreetType(json.optInt(text("")));
		user.setHead(json.optString(text("")));
		user.setHeadImage(json.optString(text("")));
		user.setHeadPicUrl(json.optString(text("")));
		user.setHeadUrl(json.optString(text("")));
		user.setHeight(json.optDouble(text("")));
		user.setHobbyText(json.optString(text("")));
		user.setHometown(json.optString(text("")));
		// id and userId further down are read from the same key, so after parsing the two always
		// hold the same number.
		user.setId(json.optLong(text("userId")));
		user.setIncome(json.optInt(text("")));
		user.setInterest(json.optString(text("")));
		user.setLabelType(json.optInt(text("")));
		user.setLatitude(json.optDouble(text("")));
		user.setLevel(json.optInt(text("")));
		user.setLongitude(json.optDouble(text("")));
		user.setMaritalStatus(json.optInt(text("")));
		user.setMarriage(json.optInt(text("")));
		user.setMoney(json.optDouble(text("money")));
		user.setMood(json.optString(text("")));
		user.setNickname(json.optString(text("nickname")));
		user.setOccupation(json.optString(text("")));
		user.setOnlineState(json.optInt(text("")));
		user.setOnlineStatus(json.optInt(text("")));
		user.setPhoto(json.optString(text("")));
		user.setPromptState(json.optInt(text("")));
		user.setProvince(json.optString(text("")));
		user.setRank(json.optInt(text("")));
		user.setRemark(json.optString(text("remark")));
		user.setReplyStatus(json.optInt(text("")));
		user.setScore(json.optInt(text("")));
		user.setSex(json.optInt(text("")));
		user.setSignature(json.optString(text("")));
		user.setStatus(json.optInt(text("")));
		user.setTag(json.optString(text("tag")));
		user.setTagIndex(json.optInt(text("")));
		user.setTemperament(json.optInt(text("temperament")));
		user.setToken(json.optString(text("")));
		// type is read from the same key as callType above, so the two hold the same value after
		// parsing.
		user.setType(json.optInt(text("callType")));
		user.setUserId(json.optLong(text("userId")));
		user.setUserType(json.optInt(text("")));
		user.setUuid(json.optString(text("")));
		user.setVipEndDate(json.optString(text("")));
		user.setVipId(json.optLong(text("")));
		user.setVipLevel(json.optInt(text("")));
		user.setVisitCount(json.optInt(text("")));
		user.setWeight(json.optDouble(text("")));
		return user;
	}

	/** 消息里带的 extra */
	public static MessageExtra parseMessageExtra(JSONObject json) {
		// Unlike most public methods, this reads json directly, without data() and without a null
		// check, so callers pass the extra object itself, and it must not be null.
		MessageExtra extra = new MessageExtra();
		extra.setAnswer(json.optInt(text("")));
		extra.setContent(json.optString(text("")));
		extra.setCount(json.optInt(text("")));
		extra.setDateId(json.optLong(text("")));
		extra.setExpireTime(json.optLong(text("")));
		extra.setFromName(json.optString(text("")));
		// goods() returns null when the nested object is absent.
		extra.setGoods(goods(json.optJSONObject(text(""))));
		extra.setGreeting(json.optString(text("")));
		extra.setInviterId(json.optLong(text("")));
		// options is always set to a list, empty when the array is missing; each element must be
		// an object.
		JSONArray array = json.optJSONArray(text(""));
		List<QuestionOption> options = new ArrayList<QuestionOption>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			QuestionOption option = new QuestionOption();
			option.setId(item.optLong(text("")));
			option.setImage(item.optString(text("")));
			option.setReply(item.optString(text("")));
			option.setScore(item.optLong(text("")));
			option.setTitle(item.optString(text("")));
			options.add(option);
		}
		extra.setOptions(options);
		extra.setQuestionId(json.optLong(text("")));
		extra.setReported(json.optBoolean(text("")));
		extra.setRequestId(json.optString(text("")));
		extra.setSource(json.optInt(text("")));
		extra.setTitle(json.optString(text("")));
		extra.setType(json.optString(text("")));
		return extra;
	}

	private static Agora agora(JSONObject json) {
		// Its only caller, parseAgora, always passes the non-null result of data().
		Agora agora = new Agora();
		agora.setCalleeId(json.optString(text("calleeId")));
		agora.setCallerId(json.optString(text("callerId")));
		agora.setChannel(json.optString(text("channel")));
		agora.setChannelName(json.optString(text("channelName")));
		// id and uid are ints from optInt, so a missing key gives 0 and a fraction is truncated.
		agora.setId(json.optInt(text("")));
		agora.setToken(json.optString(text("token")));
		agora.setUid(json.optInt(text("")));
		return agora;
	}

	private static Goods goods(JSONObject json) {
		// Returns null for null input, which lets goodsList and the message helpers pass
		// optJSONObject results straight in.
		if (json == null) {
			return null;
		}
		Goods goods = new Goods();
		goods.setCategory(json.optInt(text("")));
		goods.setCoinPrice(json.optDouble(text("")));
		goods.setGoodsId(json.optLong(text("")));
		goods.setId(json.optLong(text("")));
		goods.setImage(json.optString(text("")));
		goods.setLevel(json.optInt(text("")));
		goods.setName(json.optString(text("")));
		goods.setOriginalPrice(json.optDouble(text("")));
		// The owner goes through parseUser and is null when its object is absent.
		goods.setOwner(parseUser(json.optJSONObject(text(""))));
		goods.setPrice(json.optDouble(text("")));
		goods.setSales(json.optInt(text("")));
		goods.setScore(json.optDouble(text("")));
		goods.setSortIndex(json.optInt(text("")));
		goods.setStatus(json.optInt(text("")));
		goods.setStock(json.optInt(text("")));
		goods.setTotalSold(json.optInt(text("")));
		goods.setType(json.optInt(text("")));
		goods.setUnit(json.optString(text("")));
		return goods;
	}

	private static AppointmentMessage appointmentMessage(JSONObject json) {
		// Null in, null out, so the list, page and nested callers can pass optJSONObject results
		// straight in.
		if (json == null) {
			return null;
		}
		AppointmentMessage message = new AppointmentMessage();
		// ad() returns null when the nested object is missing.
		message.setAd(ad(json.optJSONObject(text(""))));
		message.setAddress(json.optString(text("")));
		message.setAge(json.optInt(text("")));
		message.setAvatar(json.optString(text("")));
		message.setCategory(json.optInt(text("")));
		// commentList and comments each get a separate list from their own commentsList call, so
		// changing one list does not change the other.
		message.setCommentList(commentsList(json.optJSONArray(text(""))));
		message.setCommentNum(json.optInt(text("")));
		message.setComments(commentsList(json.optJSONArray(text(""))));
		message.setCreateTime(json.optLong(text("")));
		message.setDateId(json.optLong(text("")));
		message.setDateTime(json.optString(text("")));
		message.setDateType(json.optInt(text("")));
		message.setEndTime(json.optLong(text("")));
		message.setGender(json.optInt(text("")));
		message.setId(json.optLong(text("")));
		message.setImage(json.optString(text("")));
		message.setJoinCount(json.optInt(text("")));
		// latitude and longitude stay NaN when missing, not 0, so a check for 0 does not detect an
		// absent position.
		message.setLatitude(json.optDouble(text("latitude")));
		message.setLevel(json.optInt(text("")));
		message.setLikeNum(json.optInt(text("")));
		message.setLongitude(json.optDouble(text("longitude")));
		message.setMaxCount(json.optInt(text("")));
		message.setMaxPeople(json.optInt(text("")));
		message.setName(json.optString(text("")));
		message.setNickname(json.optString(text("dateTime")));
		message.setNote(json.optString(text("")));
		message.setPayType(json.optInt(text("")));
		message.setPhone(json.optString(text("address")));
		message.setPlace(json.optString(text("")));
		message.setPlaceId(json.optLong(text("")));
		message.setPrice(json.optDouble(text("")));
		message.setRank(json.optInt(text("")));
		message.setRate(json.optDouble(text("")));
		message.setRating(json.optInt(text("")));
		message.setReplyCount(json.optInt(text("")));
		// replyData() returns null when the object is absent.
		message.setReplyData(replyData(json.optJSONObject(text(""))));
		message.setScore(json.optInt(text("")));
		message.setSendTime(json.optLong(text("sendTime")));
		message.setSortIndex(json.optInt(text("")));
		message.setStartTime(json.optLong(text("")));
		message.setStatus(json.optInt(text("")));
		message.setStatusFlag(json.optInt(text("")));
		message.setSummary(json.optString(text("")));
		message.setTheme(json.optString(text("")));
		// Theme entries may be null for elements that are not objects, because dateTheme maps null
		// to null.
		message.setThemeList(dateThemes(json.optJSONArray(text(""))));
		message.setTimeSlot(json.optInt(text("")));
		message.setTitle(json.optString(text("")));
		message.setType(json.optInt(text("")));
		message.setTypeName(json.optString(text("")));
		message.setUser(parseUser(json.optJSONObject(text(""))));
		message.setViewCount(json.optInt(text("")));
		message.setVisitCount(json.optInt(text("")));
		return message;
	}

	private static Ad ad(JSONObject json) {
		// Returns null for null input, so ads() keeps one entry per array element.
		if (json == null) {
			return null;
		}
		Ad ad = new Ad();
		ad.setAudience(json.optInt(text("")));
		ad.setDesc(json.optString(text("")));
		ad.setImage(json.optString(text("")));
		ad.setImageUrl(json.optString(text("")));
		ad.setLink(json.optString(text("")));
		ad.setName(json.optString(text("")));
		ad.setOpenMode(json.optInt(text("")));
		ad.setRemark(json.optString(text("")));
		ad.setTitle(json.optString(text("")));
		ad.setType(json.optInt(text("")));
		ad.setUrl(json.optString(text("")));
		return ad;
	}

	private static ReplyData replyData(JSONObject json) {
		// A missing message gives null, while users is always a list, possibly empty.
		if (json == null) {
			return null;
		}
		ReplyData data = new ReplyData();
		data.setMessage(replyMessage(json.optJSONObject(text(""))));
		data.setUsers(users(json.optJSONArray(text(""))));
		return data;
	}

	private static ReplyMessage replyMessage(JSONObject json) {
		// Returns null for null input; goods and user are likewise null when their objects are
		// absent.
		if (json == null) {
			return null;
		}
		ReplyMessage message = new ReplyMessage();
		message.setContent(json.optString(text("")));
		message.setGoods(goods(json.optJSONObject(text(""))));
		message.setLevel(json.optInt(text("")));
		message.setPrice(json.optDouble(text("")));
		message.setSchool(json.optString(text("")));
		message.setScore(json.optInt(text("")));
		message.setStatus(json.optInt(text("")));
		message.setTitle(json.optString(text("")));
		message.setType(json.optInt(text("")));
		message.setUrl(json.optString(text("")));
		message.setUser(parseUser(json.optJSONObject(text(""))));
		return message;
	}

	private static OrderInfo orderInfo(JSONObject json) {
		// No null check: parseOrder passes data()'s non-null result, and parseItemPage passes each
		// array element, which must be an object.
		OrderInfo order = new OrderInfo();
		order.setMessage(appointmentMessage(json.optJSONObject(text(""))));
		order.setOrderId(json.optInt(text("")));
		order.setPayType(json.optInt(text("")));
		order.setRating(json.optInt(text("")));
		order.setStatus(json.optInt(text("status")));
		order.setUser(parseUser(json.optJSONObject(text(""))));
		return order;
	}

	private static DateTheme dateTheme(JSONObject json) {
		// Returns null for null input, so dateThemes() keeps one entry per array element.
		if (json == null) {
			return null;
		}
		DateTheme theme = new DateTheme();
		theme.setAddress(json.optString(text("")));
		theme.setCount(json.optInt(text("")));
		theme.setDescription(json.optString(text("")));
		theme.setHot(json.optBoolean(text("")));
		theme.setId(json.optLong(text("")));
		theme.setImageUrl(json.optString(text("")));
		theme.setLabel(json.optString(text("")));
		theme.setName(json.optString(text("")));
		theme.setRecommended(json.optBoolean(text("")));
		theme.setSingleTheme(json.optBoolean(text("")));
		theme.setSort(json.optInt(text("")));
		theme.setThemeId(json.optLong(text("")));
		theme.setTitle(json.optString(text("")));
		theme.setType(json.optInt(text("")));
		return theme;
	}

	private static Dynamic dynamic(JSONObject json) {
		// Lists (comments, likeUsers, lovers, pictures, sections, topics) are always set, possibly
		// empty, while topicPush and user are null when their objects are missing.
		if (json == null) {
			return null;
		}
		Dynamic dynamic = new Dynamic();
		dynamic.setAvatar(json.optString(text("")));
		dynamic.setCommentContent(json.optString(text("")));
		dynamic.setCommentCount(json.optInt(text("")));
		dynamic.setComments(dynamicComments(json.optJSONArray(text(""))));
		dynamic.setContent(json.optString(text("")));
		dynamic.setCover(json.optString(text("")));
		dynamic.setCreateTime(json.optLong(text("")));
		dynamic.setDynamicId(json.optLong(text("")));
		dynamic.setExtra(json.optString(text("")));
		dynamic.setFollowCount(json.optInt(text("")));
		dynamic.setGender(json.optInt(text("")));
		dynamic.setId(json.optLong(text("")));
		dynamic.setImage(json.optString(text("")));
		dynamic.setImageUrl(json.optString(text("")));
		dynamic.setLikeUsers(users(json.optJSONArray(text(""))));
		dynamic.setLocation(json.optString(text("")));
		dynamic.setLoveCount(json.optInt(text("")));
		dynamic.setLoved(json.optBoolean(text("")));
		dynamic.setLovers(users(json.optJSONArray(text(""))));
		dynamic.setNickname(json.optString(text("")));
		dynamic.setPicture(json.optString(text("")));
		dynamic.setPictures(pictures(json.optJSONArray(text(""))));
		dynamic.setPraiseCount(json.optInt(text("")));
		dynamic.setReplaceText(json.optString(text("")));
		dynamic.setSections(sections(json.optJSONArray(text(""))));
		dynamic.setShareCount(json.optInt(text("")));
		dynamic.setStatus(json.optInt(text("")));
		dynamic.setSubtitle(json.optString(text("")));
		dynamic.setTag(json.optString(text("")));
		dynamic.setTargetName(json.optString(text("")));
		dynamic.setThumbnail(json.optString(text("")));
		dynamic.setTimeText(json.optString(text("")));
		dynamic.setTitle(json.optString(text("")));
		dynamic.setTop(json.optBoolean(text("")));
		// topicPush() returns null when the nested object is absent.
		dynamic.setTopicPush(topicPush(json.optJSONObject(text(""))));
		dynamic.setTopics(topicsList(json.optJSONArray(text(""))));
		dynamic.setType(json.optInt(text("")));
		dynamic.setUser(parseUser(json.optJSONObject(text(""))));
		dynamic.setUserId(json.optLong(text("")));
		dynamic.setViewCount(json.optInt(text("")));
		dynamic.setVisible(json.optBoolean(text("")));
		return dynamic;
	}

	private static DynamicTopicPush topicPush(JSONObject json) {
		// Returns null for null input; topicsId becomes 0 when missing.
		if (json == null) {
			return null;
		}
		DynamicTopicPush push = new DynamicTopicPush();
		push.setAction(json.optString(text("")));
		push.setActionText(json.optString(text("")));
		push.setDescription(json.optString(text("")));
		push.setImageUrl(json.optString(text("")));
		push.setTitle(json.optString(text("")));
		push.setTopicsId(json.optLong(text("")));
		return push;
	}

	private static LongContentSection section(JSONObject json) {
		// Returns null for null input; both ratios are ints from optInt, so a fraction is
		// truncated, for example 0.5 becomes 0.
		if (json == null) {
			return null;
		}
		LongContentSection section = new LongContentSection();
		section.setContent(json.optString(text("")));
		section.setEndRatio(json.optInt(text("")));
		section.setStartRatio(json.optInt(text("")));
		section.setTitle(json.optString(text("")));
		return section;
	}

	private static Topic topic(JSONObject json) {
		// No null check: its callers parseHome and parseTopicList pass array elements directly, so
		// each must be an object.
		Topic topic = new Topic();
		topic.setContent(json.optString(text("")));
		topic.setId(json.optLong(text("")));
		topic.setImage(json.optString(text("")));
		topic.setName(json.optString(text("")));
		topic.setType(json.optInt(text("")));
		return topic;
	}

	// ---------- 数组 ----------

	private static ArrayList<String> strings(JSONArray array) {
		// A null array gives an empty list, and optString turns numbers and booleans into text, so
		// 5 becomes "5".
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	private static ArrayList<User> users(JSONArray array) {
		// Null entries from parseUser are kept, so the list always has as many entries as the
		// array.
		ArrayList<User> list = new ArrayList<User>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(parseUser(array.optJSONObject(i)));
		}
		return list;
	}

	private static ArrayList<Goods> goodsList(JSONArray array) {
		// goods() maps elements that are not objects to null, and those entries are kept, so the
		// length matches the array.
		ArrayList<Goods> list = new ArrayList<Goods>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(goods(array.optJSONObject(i)));
		}
		return list;
	}

	private static ArrayList<Pic> pics(JSONArray array) {
		// Each element's fields are read directly, so every element must be an object; a null
		// array gives an empty list.
		ArrayList<Pic> list = new ArrayList<Pic>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			Pic pic = new Pic();
			pic.setBigUrl(item.optString(text("")));
			pic.setCommentCount(item.optInt(text("")));
			pic.setExtra(item.optString(text("")));
			pic.setId(item.optLong(text("")));
			pic.setPicId(item.optInt(text("")));
			pic.setPraiseCount(item.optInt(text("")));
			pic.setSmallUrl(item.optString(text("")));
			pic.setThumbUrl(item.optString(text("")));
			pic.setType(item.optInt(text("")));
			pic.setUrl(item.optString(text("")));
			pic.setUserId(item.optLong(text("")));
			list.add(pic);
		}
		return list;
	}

	private static ArrayList<AppointmentMessage> appointmentMessages(JSONArray array) {
		// Null entries are kept, so the result lines up index for index with the array.
		ArrayList<AppointmentMessage> list = new ArrayList<AppointmentMessage>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(appointmentMessage(array.optJSONObject(i)));
		}
		return list;
	}

	private static ArrayList<Comments> commentsList(JSONArray array) {
		// Each element must be an object; the nested user is null when absent.
		ArrayList<Comments> list = new ArrayList<Comments>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			Comments comments = new Comments();
			comments.setCommentId(item.optLong(text("")));
			comments.setContent(item.optString(text("")));
			comments.setLikeCount(item.optInt(text("")));
			comments.setNickname(item.optString(text("")));
			comments.setParentId(item.optLong(text("")));
			comments.setPosition(item.optInt(text("")));
			comments.setReplyCount(item.optInt(text("")));
			comments.setTime(item.optString(text("")));
			comments.setUser(parseUser(item.optJSONObject(text(""))));
			list.add(comments);
		}
		return list;
	}

	private static ArrayList<ReplyMessage> replyMessages(JSONArray array) {
		// Null entries from replyMessage are kept, so the list length matches the array.
		ArrayList<ReplyMessage> list = new ArrayList<ReplyMessage>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(replyMessage(array.optJSONObject(i)));
		}
		return list;
	}

	private static ArrayList<DateTheme> dateThemes(JSONArray array) {
		// Null entries from dateTheme are kept, so the list length matches the array.
		ArrayList<DateTheme> list = new ArrayList<DateTheme>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(dateTheme(array.optJSONObject(i)));
		}
		return list;
	}

	private static ArrayList<Ad> ads(JSONArray array) {
		// Null entries from ad() are kept, so the list length matches the array.
		ArrayList<Ad> list = new ArrayList<Ad>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(ad(array.optJSONObject(i)));
		}
		return list;
	}

	private static ArrayList<Dynamic> dynamics(JSONArray array) {
		// Null entries from dynamic() are kept, so the list length matches the array.
		ArrayList<Dynamic> list = new ArrayList<Dynamic>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(dynamic(array.optJSONObject(i)));
		}
		return list;
	}

	private static ArrayList<DynamicComment> dynamicComments(JSONArray array) {
		// createTime and userId are kept as text here, while dynamic() reads its own createTime
		// and userId as longs.
		ArrayList<DynamicComment> list = new ArrayList<DynamicComment>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			DynamicComment comment = new DynamicComment();
			comment.setAvatar(item.optString(text("")));
			comment.setCommentId(item.optLong(text("")));
			comment.setContent(item.optString(text("")));
			comment.setCreateTime(item.optString(text("")));
			comment.setDefaultText(item.optString(text("")));
			comment.setNickname(item.optString(text("")));
			comment.setQuote(item.optString(text("")));
			comment.setReplyTo(item.optString(text("")));
			// section() returns null when the nested object is missing.
			comment.setSection(section(item.optJSONObject(text(""))));
			comment.setTime(item.optString(text("")));
			comment.setUserId(item.optString(text("")));
			list.add(comment);
		}
		return list;
	}

	private static ArrayList<MultiPictureBean> pictures(JSONArray array) {
		// height and width stay NaN when missing, and cover reads as false; each element must be
		// an object.
		ArrayList<MultiPictureBean> list = new ArrayList<MultiPictureBean>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			MultiPictureBean picture = new MultiPictureBean();
			picture.setCover(item.optBoolean(text("")));
			picture.setHeight(item.optDouble(text("")));
			picture.setSortIndex(item.optInt(text("")));
			picture.setThumbUrl(item.optString(text("")));
			picture.setUrl(item.optString(text("")));
			picture.setWidth(item.optDouble(text("")));
			list.add(picture);
		}
		return list;
	}

	private static ArrayList<LongContentSection> sections(JSONArray array) {
		// Null entries from section() are kept, so the list length matches the array.
		ArrayList<LongContentSection> list = new ArrayList<LongContentSection>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(section(array.optJSONObject(i)));
		}
		return list;
	}

	private static ArrayList<Topics> topicsList(JSONArray array) {
		// Each element's fields are read directly, so every element must be an object; a null
		// array gives an empty list.
		ArrayList<Topics> list = new ArrayList<Topics>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			Topics topics = new Topics();
			topics.setDescription(item.optString(text("")));
			topics.setId(item.optLong(text("")));
			topics.setName(item.optString(text("")));
			topics.setTitle(item.optString(text("")));
			topics.setTopicsId(item.optLong(text("")));
			list.add(topics);
		}
		return list;
	}
}

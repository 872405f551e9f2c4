/*
 * Builds the HttpRequest objects the app sends to its backend. Most static builders fill an
 * org.json JSONObject from their arguments and from process-wide state read through MyApplication,
 * such as the vip id, user name, platform, version, device, install and MAC identifiers, session
 * id, cached token and user config. They then hand the serialized string to sendRequest, which
 * stores it in a header map next to a signature from computeSignature and marks the request for
 * ParamRequestTask. Four upload builders instead put a File-holding RequestBatch into an extras
 * HashMap. Many public methods only forward to another builder under a second name, and nothing
 * here runs a request.
 */
package cn.pelderix.meetoftuhao.request;

import android.os.Build;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.bean.BankCard;
import cn.pelderix.meetoftuhao.bean.CreateDate;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.RechangeCard;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.constants.Constants;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishImgFileBean;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http.model.HttpRequest;
import frame.http.model.RequestBatch;
import frame.http.task.FormRequestTask;
import frame.http.task.JsonRequestTask;
import frame.http.task.ParamRequestTask;
import frame.http.task.SimpleRequestTask;
import frame.callback.Callback;
import frame.util.HashUtil;
import frame.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {

	/**
	 * Result class that sendRequest gives to every JSON-body request it builds.
	 */
	private static final Class baseHandlerClass = ParamRequestTask.class;
	/**
	 * Result class for the voice, photo and picture uploads, whose extras carry a RequestBatch
	 * holding the file.
	 */
	private static final Class uploadHandlerClass = JsonRequestTask.class;
	/**
	 * Result class used only by buildMediaUploadRequest, the one upload that also attaches a
	 * Callback to the request.
	 */
	private static final Class imageHandlerClass = FormRequestTask.class;
	private static final Class fileHandlerClass = SimpleRequestTask.class;

	/**
	 * Login body: a leading integer 0, the three credentials, then client identity values from
	 * MyApplication. A JSONException is printed and the request still goes out with whatever keys
	 * were added before it. MyApplication.deviceInfo must be non-null, because only JSONException
	 * is caught here and a NullPointerException would leave the method.
	 */
	public static HttpRequest buildAuthRequest(String username, String password, String verification) {
		JSONObject params = new JSONObject();
		try {
			params.put(Strings.text(""), 0);
			params.put(Strings.text("username"), username);
			params.put(Strings.text("verification"), verification);
			params.put(Strings.text("password"), password);
			params.put(Strings.text(""), Strings.text(""));
			params.put(Strings.text(""), MyApplication.getVersionName());
			params.put(Strings.text(""), MyApplication.getChannel());
			params.put(Strings.text(""), MyApplication.getPlatform());
			params.put(Strings.text(""), MyApplication.deviceInfo.deviceId);
			params.put(Strings.text(""), MyApplication.getInstallId());
			// Read when the request is built, not when it is run, so a request built now and run
			// later carries the build moment.
			params.put(Strings.text(""), System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The body is serialized once here and sendRequest signs exactly this string, so anything
		// put into params after this point would never reach the server.
		return sendRequest(Constants.instance.authUrl, params.toString());
	}

	/**
	 * Builds the buildAuthRequest body with nick, photo and tag appended, and posts it to the same
	 * authUrl.
	 */
	public static HttpRequest buildRegisterRequest(String username, String password,
			String verification, String nick, int photo, String tag) {
		JSONObject params = new JSONObject();
		try {
			params.put(Strings.text(""), 0);
			params.put(Strings.text("username"), username);
			params.put(Strings.text("verification"), verification);
			params.put(Strings.text("password"), password);
			params.put(Strings.text(""), Strings.text(""));
			params.put(Strings.text(""), MyApplication.getVersionName());
			params.put(Strings.text(""), MyApplication.getChannel());
			params.put(Strings.text(""), MyApplication.getPlatform());
			params.put(Strings.text(""), MyApplication.deviceInfo.deviceId);
			params.put(Strings.text(""), MyApplication.getInstallId());
			params.put(Strings.text(""), System.currentTimeMillis());
			params.put(Strings.text("nick"), nick);
			params.put(Strings.text("photo"), photo);
			params.put(Strings.text("tag"), tag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.authUrl, params.toString());
	}

	/**
	 * Another authUrl body, built without credentials. It holds a fixed integer 2, the device and
	 * install identifiers, the MAC address and two reads of System.currentTimeMillis, then the
	 * caller's address, offset and title.
	 */
	public static HttpRequest buildQuickRegisterRequest(String address, int offset, String title, String timestamp) {
		JSONObject params = new JSONObject();
		try {
			// Boxed, so put(String, Object) is chosen; the value sent is the integer 2.
			Integer versionCode = 2;
			params.put(Strings.text(""), versionCode);
			params.put(Strings.text(""), Strings.text(""));
			params.put(Strings.text(""), MyApplication.deviceInfo.deviceId);
			params.put(Strings.text(""), System.currentTimeMillis());
			params.put(Strings.text(""), MyApplication.getVersionName());
			params.put(Strings.text(""), MyApplication.getPlatform());
			params.put(Strings.text(""), MyApplication.deviceInfo.deviceId);
			params.put(Strings.text(""), MyApplication.getInstallId());
			params.put(Strings.text(""), MyApplication.getChannel());
			params.put(Strings.text(""), MyApplication.getMacAddress());
			params.put(Strings.text(""), System.currentTimeMillis());
			params.put(Strings.text("address"), address);
			params.put(Strings.text("offset"), offset);
			params.put(Strings.text("title"), title);
			// timestamp is optional: a null timestamp leaves its key out entirely instead of
			// sending a JSON null.
			if (timestamp != null) {
				params.put(Strings.text("timestamp"), timestamp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.authUrl, params.toString());
	}

	/**
	 * Serializes a User profile for userUpdateUrl. params must be non-null, because its getters
	 * run inside a try that only catches JSONException, so a null User throws NullPointerException
	 * out of this method. Under Android's org.json, a getter that returns null leaves that key out
	 * rather than writing a JSON null.
	 */
	public static HttpRequest buildUserUpdateRequest(long uid, String location, User params) {
		JSONObject userJson = new JSONObject();
		try {
			userJson.put(Strings.text("uid"), uid);
			userJson.put(Strings.text("location"), location);
			userJson.put(Strings.text("school"), params.getNickname());
			userJson.put(Strings.text("sexType"), params.getSex());
			userJson.put(Strings.text("hobby"), params.getBirthday());
			userJson.put(Strings.text("photo"), params.getPhoto());
			userJson.put(Strings.text("drink"), params.getMaritalStatus());
			userJson.put(Strings.text("smokeState"), params.getTemperament());
			userJson.put(Strings.text("money"), params.getMoney());
			userJson.put(Strings.text("credit"), params.getCredit());
			userJson.put(Strings.text("tag"), params.getTag());
			userJson.put(Strings.text("extra"), params.getExtra());
			userJson.put(Strings.text("remark"), params.getRemark());
			userJson.put(Strings.text("signature"), params.getSignature());
			userJson.put(Strings.text("address"), params.getAddress());
			// The two counters are sent only when a user config is loaded and its getFansCount()
			// is exactly 1. With no config loaded, or with any other count, both keys are omitted.
			if (MyApplication.userConfig != null && MyApplication.userConfig.getFansCount() == 1) {
				userJson.put(Strings.text("followCount"), params.getEducationIndex());
				userJson.put(Strings.text("fansCount"), params.getFansCount());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.userUpdateUrl, userJson.toString());
	}

	/**
	 * Reports identity values to deviceInfoUrl. This builder catches Exception rather than
	 * JSONException, so a NullPointerException from a null MyApplication.deviceInfo is printed and
	 * the request is still returned, carrying only the keys added before the failure.
	 */
	public static HttpRequest buildDeviceInfoRequest() {
		JSONObject params = new JSONObject();
		try {
			// Pattern shared by most builders below: the vip id and user name are added only while
			// getCurrentVipId() returns non-null, so a logged-out caller sends a body without
			// either key.
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), MyApplication.getPlatform());
			params.put(Strings.text(""), MyApplication.getVersionName());
			params.put(Strings.text(""), MyApplication.deviceInfo.deviceId);
			params.put(Strings.text(""), MyApplication.getInstallId());
			params.put(Strings.text(""), MyApplication.getMacAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.deviceInfoUrl, params.toString());
	}

	/**
	 * Login for deviceLoginUrl: username and password go under Strings.text keys. Build.MODEL and
	 * the usual version, platform, device, install and MAC values follow, ending with the current
	 * time in milliseconds.
	 */
	public static HttpRequest buildDeviceLoginRequest(String username, String password) {
		JSONObject params = new JSONObject();
		try {
			params.put(Strings.text(""), username);
			params.put(Strings.text(""), password);
			params.put(Strings.text(""), Strings.text(""));
			params.put(Strings.text(""), MyApplication.deviceInfo.deviceId);
			params.put(Strings.text(""), Build.MODEL);
			params.put(Strings.text(""), MyApplication.getVersionName());
			params.put(Strings.text(""), MyApplication.getPlatform());
			params.put(Strings.text(""), MyApplication.deviceInfo.deviceId);
			params.put(Strings.text(""), MyApplication.getInstallId());
			params.put(Strings.text(""), MyApplication.getMacAddress());
			params.put(Strings.text(""), System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.deviceLoginUrl, params.toString());
	}

	/**
	 * Copies a CreateDate into the body for createDateUrl. dateInfo must be non-null, or the first
	 * field read throws NullPointerException past the JSONException handler.
	 */
	public static HttpRequest buildCreateDateRequest(CreateDate dateInfo) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("dateType"), dateInfo.dateType);
			params.put(Strings.text("title"), dateInfo.title);
			params.put(Strings.text("content"), dateInfo.content);
			params.put(Strings.text("location"), dateInfo.location);
			params.put(Strings.text("startTime"), dateInfo.startTime);
			params.put(Strings.text("endTime"), dateInfo.endTime);
			params.put(Strings.text("costType"), dateInfo.costType);
			params.put(Strings.text("gender"), dateInfo.gender);
			params.put(Strings.text("ageMin"), dateInfo.ageMin);
			params.put(Strings.text("ageMax"), dateInfo.ageMax);
			params.put(Strings.text("heightMin"), dateInfo.heightMin);
			params.put(Strings.text(""), MyApplication.getVersionName());
			params.put(Strings.text(""), MyApplication.getPlatform());
			params.put(Strings.text(""), MyApplication.deviceInfo.deviceId);
			params.put(Strings.text(""), MyApplication.getInstallId());
			params.put(Strings.text(""), MyApplication.getMacAddress());
			params.put(Strings.text("incomeMin"), dateInfo.incomeMin);
			params.put(Strings.text("incomeMax"), dateInfo.incomeMax);
			params.put(Strings.text("city"), dateInfo.city);
			params.put(Strings.text("remark"), dateInfo.remark);
			// A value of -1 marks an unset coordinate and is skipped; any other value, 0 included,
			// is sent. The two checks are independent, so one coordinate can be sent without the
			// other.
			if (dateInfo.latitude != -1) {
				params.put(Strings.text("latitude"), dateInfo.latitude);
			}
			if (dateInfo.longitude != -1) {
				params.put(Strings.text("longitude"), dateInfo.longitude);
			}
			// A deadline of 0 means none and omits the key; any nonzero value, negative ones
			// included, is sent.
			if (dateInfo.deadline != 0) {
				params.put(Strings.text("deadline"), dateInfo.deadline);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.createDateUrl, params.toString());
	}

	/**
	 * uid and type for replyListUrl, after the optional login pair.
	 */
	public static HttpRequest buildReplyListRequest(long uid, int type) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("type"), type);
			params.put(Strings.text("uid"), uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.replyListUrl, params.toString());
	}

	/**
	 * uid and location for tokenUrl; buildBalanceRequest builds the identical shape and differs
	 * only in the URL.
	 */
	public static HttpRequest buildTokenRequest(String location, long uid) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("location"), location);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.tokenUrl, params.toString());
	}

	/**
	 * Same body as buildTokenRequest, posted to balanceUrl instead.
	 */
	public static HttpRequest buildBalanceRequest(String location, long uid) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("location"), location);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.balanceUrl, params.toString());
	}

	/**
	 * lat and lng are boxed so null can mean unknown, and each is added only when non-null,
	 * independently of the other. A non-null NaN or infinite Double makes org.json throw
	 * JSONException, which is printed and leaves out that key and any later ones. agreeDate
	 * forwards here.
	 */
	public static HttpRequest buildAgreeDateReplyRequest(String location, long uid, Double lat, Double lng) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("location"), location);
			if (lat != null) {
				params.put(Strings.text("lat"), lat);
			}
			if (lng != null) {
				params.put(Strings.text("lng"), lng);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.agreeDateReplyUrl, params.toString());
	}

	/**
	 * Page-numbered list from myCreatedDatesUrl; page is sent as given, with no check on zero or
	 * negative values.
	 */
	public static HttpRequest buildMyCreatedDatesRequest(String location, int page) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("page"), page);
			params.put(Strings.text("location"), location);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.myCreatedDatesUrl, params.toString());
	}

	/**
	 * gender and location for myRepliedDatesUrl.
	 */
	public static HttpRequest buildMyRepliedDatesRequest(String location, int gender) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("gender"), gender);
			params.put(Strings.text("location"), location);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.myRepliedDatesUrl, params.toString());
	}

	/**
	 * page, city and location for deleteDateRecordUrl; a null city or location leaves that key out
	 * under Android's org.json.
	 */
	public static HttpRequest buildDeleteDateRecordRequest(String location, String city, int page) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("page"), page);
			params.put(Strings.text("city"), city);
			params.put(Strings.text("location"), location);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.deleteDateRecordUrl, params.toString());
	}

	/**
	 * from is a Long, so a null from leaves its key out, while toOne is always sent as a JSON
	 * boolean.
	 */
	public static HttpRequest buildUserDatesRequest(String location, Long from, boolean toOne) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("location"), location);
			params.put(Strings.text(""), MyApplication.getPlatform());
			params.put(Strings.text(""), MyApplication.getVersionName());
			params.put(Strings.text("from"), from);
			params.put(Strings.text("toOne"), toOne);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.userDatesUrl, params.toString());
	}

	/**
	 * Posts uid and page to deleteDateUrl; buildDeleteDateRequest forwards its dateId and type
	 * here in order.
	 */
	public static HttpRequest buildRemoveDateRequest(long uid, int page) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("page"), page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.deleteDateUrl, params.toString());
	}

	/**
	 * Goods listing for categoryGoodsUrl. category is a nullable Integer: null drops the key, so
	 * the body carries no category at all rather than a zero.
	 */
	public static HttpRequest buildCategoryGoodsRequest(long uid, int tradeType, int page, int userType, Integer category) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("tradeType"), tradeType);
			params.put(Strings.text("page"), page);
			params.put(Strings.text("userType"), userType);
			params.put(Strings.text("category"), category);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.categoryGoodsUrl, params.toString());
	}

	/**
	 * Same five-field body as buildCategoryGoodsRequest, sent to brandGoodsUrl.
	 */
	public static HttpRequest buildBrandGoodsRequest(long uid, int tradeType, int page, int userType, Integer category) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("tradeType"), tradeType);
			params.put(Strings.text("page"), page);
			params.put(Strings.text("userType"), userType);
			params.put(Strings.text("category"), category);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.brandGoodsUrl, params.toString());
	}

	/**
	 * Same five-field body again, sent to specialGoodsUrl.
	 */
	public static HttpRequest buildSpecialGoodsRequest(long uid, int tradeType, int page, int userType, Integer category) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("tradeType"), tradeType);
			params.put(Strings.text("page"), page);
			params.put(Strings.text("userType"), userType);
			params.put(Strings.text("category"), category);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.specialGoodsUrl, params.toString());
	}

	/**
	 * Sent without the login pair; only location and the channel from MyApplication go into the
	 * body.
	 */
	public static HttpRequest buildCheckUpdateRequest(String location) {
		JSONObject params = new JSONObject();
		try {
			params.put(Strings.text("location"), location);
			params.put(Strings.text(""), MyApplication.getChannel());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.checkUpdateUrl, params.toString());
	}

	/**
	 * Detail query for dateDetailUrl with address, language, province, uid and autoReply.
	 * buildMoreDateCommentsRequest posts a different body to this same URL.
	 */
	public static HttpRequest buildDateDetailRequest(long uid, String address, String language,
			int province, boolean autoReply) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("address"), address);
			params.put(Strings.text("language"), language);
			params.put(Strings.text("province"), province);
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("autoReply"), autoReply);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.dateDetailUrl, params.toString());
	}

	/**
	 * uid, content and gender go under Strings.text keys rather than named ones; content is sent
	 * as given, and a null content leaves its key out.
	 */
	public static HttpRequest buildChatRequest(long uid, String content, int gender) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), uid);
			params.put(Strings.text(""), content);
			params.put(Strings.text(""), gender);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.chatUrl, params.toString());
	}

	/**
	 * Posts to dateDetailUrl, the URL buildDateDetailRequest also uses, with uid, roomId, count
	 * and toOne. A null roomId or count drops that key.
	 */
	public static HttpRequest buildMoreDateCommentsRequest(long uid, Long roomId, Integer count, boolean toOne) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("roomId"), roomId);
			params.put(Strings.text("count"), count);
			params.put(Strings.text("toOne"), toOne);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.dateDetailUrl, params.toString());
	}

	/**
	 * uid, roomId and name for replyDateCommentUrl.
	 */
	public static HttpRequest buildReplyDateCommentRequest(long uid, long roomId, String name) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("roomId"), roomId);
			params.put(Strings.text("name"), name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.replyDateCommentUrl, params.toString());
	}

	/**
	 * filter, value and range are each added only when TextUtils.isEmpty is false, so both null
	 * and the empty string leave them out. uid is a Long, and a null uid also drops its key.
	 * replyDate forwards content, voiceUrl and voiceSecond into those three places.
	 */
	public static HttpRequest buildApplyDateRequest(Long uid, String filter, String value,
			String range, long payload, int gender) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			if (!TextUtils.isEmpty(filter)) {
				params.put(Strings.text("filter"), filter);
			}
			if (!TextUtils.isEmpty(value)) {
				params.put(Strings.text("value"), value);
			}
			if (!TextUtils.isEmpty(range)) {
				params.put(Strings.text("range"), range);
			}
			// payload is turned into its decimal text, so 42 becomes the string 42, and compared
			// with the Strings.text result. payload and gender are added together only when the
			// two differ, so gender is never sent without payload.
			if (!TextUtils.equals("" + payload, Strings.text(""))) {
				params.put(Strings.text("payload"), payload);
				params.put(Strings.text("gender"), gender);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.applyDateUrl, params.toString());
	}

	/**
	 * Builds a file upload directly instead of going through sendRequest. The File goes into a
	 * RequestBatch, and the batch and identity values go into an extras map. The request is marked
	 * for JsonRequestTask, and no signature header is computed.
	 */
	public static HttpRequest buildVoiceUploadRequest(File file) {
		HttpRequest request = new HttpRequest(Constants.instance.voiceUploadUrl);
		RequestBatch fileReq = new RequestBatch();
		HashMap params = new HashMap();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			// addRequest can throw FileNotFoundException. When it does, the catch prints it and
			// the batch and all later entries are never added.
			fileReq.addRequest(Strings.text(""), file);
			params.put(Strings.text(""), fileReq);
			params.put(Strings.text(""), Strings.text(""));
			params.put(Strings.text(""), Strings.text(""));
			params.put(Strings.text(""), Strings.text(""));
			params.put(Strings.text(""), Constants.umengChannel);
			params.put(Strings.text(""), Constants.versionCode);
			params.put(Strings.text(""), Strings.text(""));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Kept outside the try, so a missing file still yields a request with the partial extras
		// and a result class.
		request.setExtras(params);
		request.setResultClass(uploadHandlerClass);
		return request;
	}

	/**
	 * Photo upload carrying uid and extra, with no login pair. Unlike buildVoiceUploadRequest, the
	 * map is filled and attached inside the try. If addRequest throws FileNotFoundException, the
	 * returned request has no extras and no result class set. uploadHeadImage forwards here.
	 */
	public static HttpRequest buildPhotoUploadRequest(File file, long uid, String extra) {
		HttpRequest request = new HttpRequest(Constants.instance.photoUploadUrl);
		RequestBatch fileReq = new RequestBatch();
		try {
			fileReq.addRequest(Strings.text(""), file);
			HashMap params = new HashMap();
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("extra"), extra);
			params.put(Strings.text(""), fileReq);
			// Boxed constant 1, the same value buildPictureUploadRequest sends as its batchCode.
			Integer counter = 1;
			params.put(Strings.text(""), counter);
			params.put(Strings.text(""), Strings.text(""));
			params.put(Strings.text(""), Strings.text(""));
			params.put(Strings.text(""), Strings.text(""));
			params.put(Strings.text(""), Constants.umengChannel);
			params.put(Strings.text(""), Constants.versionCode);
			params.put(Strings.text(""), Strings.text(""));
			request.setExtras(params);
			request.setResultClass(uploadHandlerClass);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * uid for likeDateCommentUrl; a null uid drops the key.
	 */
	public static HttpRequest buildLikeDateCommentRequest(Long uid) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.likeDateCommentUrl, params.toString());
	}

	/**
	 * Only location is sent to submitFeedbackUrl, after the login pair.
	 */
	public static HttpRequest buildSubmitFeedbackRequest(String location) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("location"), location);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.submitFeedbackUrl, params.toString());
	}

	/**
	 * Both password arguments go into the JSON body exactly as given, with no hashing in this
	 * method; the body is then signed like any other.
	 */
	public static HttpRequest buildChangePasswordRequest(String oldPassword, String newPassword) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("latitude"), oldPassword);
			params.put(Strings.text("longitude"), newPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.changePasswordUrl, params.toString());
	}

	/**
	 * uid and level for userPhotosUrl.
	 */
	public static HttpRequest buildUserPhotosRequest(Long uid, int level) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("level"), level);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.userPhotosUrl, params.toString());
	}

	/**
	 * Single-uid body for personalHomeUrl; getPersonalHome forwards here.
	 */
	public static HttpRequest buildPersonalHomeRequest(Long uid) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.personalHomeUrl, params.toString());
	}

	/**
	 * Paged nearby list that also carries platform, version, install id and session id. The final
	 * boxed constant 1 is fixed, so it goes out with every call.
	 */
	public static HttpRequest buildNearbyUsersRequest(long uid, int page, int limit) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), MyApplication.getPlatform());
			params.put(Strings.text(""), MyApplication.getVersionName());
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("page"), page);
			params.put(Strings.text("limit"), limit);
			params.put(Strings.text(""), MyApplication.getInstallId());
			params.put(Strings.text(""), MyApplication.getSessionId());
			Integer category = 1;
			params.put(Strings.text(""), category);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.nearbyUsersUrl, params.toString());
	}

	/**
	 * location and payload under Strings.text keys, for textLongUrl.
	 */
	public static HttpRequest buildTextLongRequest(String location, long payload) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), location);
			params.put(Strings.text(""), payload);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.textLongUrl, params.toString());
	}

	/**
	 * Paged search with uid, page, limit and guid, plus platform and version.
	 */
	public static HttpRequest buildSearchUsersRequest(Long uid, int page, int limit, String guid) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), MyApplication.getPlatform());
			params.put(Strings.text(""), MyApplication.getVersionName());
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("page"), page);
			params.put(Strings.text("limit"), limit);
			params.put(Strings.text("guid"), guid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.searchUsersUrl, params.toString());
	}

	/**
	 * The body is the login pair or, when logged out, the empty object {}.
	 */
	public static HttpRequest buildMallHomeRequest() {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.mallHomeUrl, params.toString());
	}

	/**
	 * Copies each list into a JSON array in its original order. An empty list gives an empty
	 * array, and a null list throws NullPointerException, which the JSONException handler does not
	 * catch.
	 */
	public static HttpRequest buildDeletePhotosRequest(List<String> list1, List<String> list2) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			JSONArray responsePhotos = new JSONArray();
			for (int i = 0; i < list1.size(); i++) {
				responsePhotos.put(list1.get(i));
			}
			JSONArray usersArray = new JSONArray();
			for (int i = 0; i < list2.size(); i++) {
				usersArray.put(list2.get(i));
			}
			params.put(Strings.text("responsePhotos"), responsePhotos);
			params.put(Strings.text("usersArray"), usersArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.deletePhotosUrl, params.toString());
	}

	/**
	 * flag is sent as a JSON boolean to rechargePackagesUrl.
	 */
	public static HttpRequest buildRechargePackagesRequest(boolean flag) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("flag"), flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.rechargePackagesUrl, params.toString());
	}

	/**
	 * Order body for rechargeOrderUrl. Card details are sent only for cardType 4, and then by
	 * subType: 3 reads a BankCard, 4 reads a RechangeCard, and any other subType sends subType
	 * alone. With subType 3, cardInfo must be a BankCard, or the cast throws ClassCastException
	 * past the handler. For other card types cardInfo is never read and may be null.
	 */
	public static HttpRequest buildRechargeOrderRequest(long uid, int cardType, Object cardInfo, int subType) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), 1);
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("cardType"), cardType);
			params.put(Strings.text(""), Strings.text(""));
			// Example: cardType 2 stops here with only the leading fields, while cardType 4 with
			// subType 4 adds subType, cardNumber and cardPassword.
			if (cardType == 4) {
				params.put(Strings.text("subType"), subType);
				if (subType == 3) {
					BankCard card = (BankCard) cardInfo;
					params.put(Strings.text("bankName"), card.getBankName());
					params.put(Strings.text("cardNumber"), card.getCardNumber());
					params.put(Strings.text("cardHolder"), card.getCardHolder());
					params.put(Strings.text("branchName"), card.getBranchName());
				} else if (subType == 4) {
					RechangeCard card = (RechangeCard) cardInfo;
					params.put(Strings.text("cardNumber"), card.getCardNumber());
					params.put(Strings.text("cardPassword"), card.getCardPassword());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.rechargeOrderUrl, params.toString());
	}

	/**
	 * Same card branching as buildRechargeOrderRequest, with username and cardId added, posted to
	 * couponPayOrderUrl; a null cardId drops its key.
	 */
	public static HttpRequest buildCouponPayOrderRequest(long uid, Long cardId, int cardType, Object cardInfo, int subType, String username) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), 1);
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("username"), username);
			params.put(Strings.text("cardType"), cardType);
			params.put(Strings.text("cardId"), cardId);
			params.put(Strings.text(""), Strings.text(""));
			if (cardType == 4) {
				params.put(Strings.text("subType"), subType);
				if (subType == 3) {
					BankCard card = (BankCard) cardInfo;
					params.put(Strings.text("bankName"), card.getBankName());
					params.put(Strings.text("cardNumber"), card.getCardNumber());
					params.put(Strings.text("cardHolder"), card.getCardHolder());
					params.put(Strings.text("branchName"), card.getBranchName());
				} else if (subType == 4) {
					RechangeCard card = (RechangeCard) cardInfo;
					params.put(Strings.text("cardNumber"), card.getCardNumber());
					params.put(Strings.text("cardPassword"), card.getCardPassword());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.couponPayOrderUrl, params.toString());
	}

	/**
	 * Purchase body for buyGoodsUrl. A targetUid of 0 means no target and omits the key, and any
	 * other value is sent. giveGift forwards its six arguments here in order.
	 */
	public static HttpRequest buildBuyGoodsRequest(long uid, int goodsCount, int itemType, long categoryId, int page, long targetUid) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("page"), page);
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("goodsCount"), goodsCount);
			params.put(Strings.text("categoryId"), categoryId);
			params.put(Strings.text("itemType"), itemType);
			if (targetUid != 0) {
				params.put(Strings.text("targetUid"), targetUid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.buyGoodsUrl, params.toString());
	}

	/**
	 * uid for countIdUrl.
	 */
	public static HttpRequest buildCountIdRequest(Long uid) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.countIdUrl, params.toString());
	}

	/**
	 * uid for followUserUrl; buildUnfollowUserRequest sends the same shape to unfollowUserUrl.
	 */
	public static HttpRequest buildFollowUserRequest(long uid) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.followUserUrl, params.toString());
	}

	/**
	 * Login pair only, for blacklistUrl.
	 */
	public static HttpRequest buildBlacklistRequest() {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.blacklistUrl, params.toString());
	}

	/**
	 * Block and unblock share blockStateUrl and differ only in the boxed action, which is 0 here
	 * and 1 in buildUnblockUserRequest.
	 */
	public static HttpRequest buildBlockUserRequest(long uid) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			Integer action = 0;
			params.put(Strings.text(""), action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.blockStateUrl, params.toString());
	}

	/**
	 * Counterpart of buildBlockUserRequest with action 1.
	 */
	public static HttpRequest buildUnblockUserRequest(long uid) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			Integer action = 1;
			params.put(Strings.text(""), action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.blockStateUrl, params.toString());
	}

	/**
	 * uid for reportUserUrl.
	 */
	public static HttpRequest buildReportUserRequest(long uid) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.reportUserUrl, params.toString());
	}

	/**
	 * uid for unfollowUserUrl.
	 */
	public static HttpRequest buildUnfollowUserRequest(long uid) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.unfollowUserUrl, params.toString());
	}

	/**
	 * Follow list for followListUrl with a fixed boxed 0 as pageFrom; buildFansListRequest posts
	 * to the same URL with a boxed 1 instead. type and category are read from the Goods only when
	 * it is non-null, so a null Goods simply sends neither.
	 */
	public static HttpRequest buildFollowListRequest(Long uid, String context, Goods params) {
		JSONObject paramsJson = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				paramsJson.put(Strings.text(""), MyApplication.getCurrentVipId());
				paramsJson.put(Strings.text(""), MyApplication.getUserName());
			}
			paramsJson.put(Strings.text("uid"), uid);
			Integer pageFrom = 0;
			paramsJson.put(Strings.text(""), pageFrom);
			paramsJson.put(Strings.text("context"), context);
			if (params != null) {
				paramsJson.put(Strings.text("type"), params.getType());
				paramsJson.put(Strings.text("category"), params.getCategory());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.followListUrl, paramsJson.toString());
	}

	/**
	 * Shares followListUrl with buildFollowListRequest; the boxed constant here is 1, and there is
	 * no Goods filter.
	 */
	public static HttpRequest buildFansListRequest(Long uid, String context) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			Integer sumOfInts = 1;
			params.put(Strings.text(""), sumOfInts);
			params.put(Strings.text("context"), context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.followListUrl, params.toString());
	}

	/**
	 * uid, orderBy and page for packageGoodsUrl.
	 */
	public static HttpRequest buildPackageGoodsRequest(int page, Long uid, int orderBy) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("orderBy"), orderBy);
			params.put(Strings.text("page"), page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.packageGoodsUrl, params.toString());
	}

	/**
	 * Paged gifts: uid, page and limit for userGiftsUrl.
	 */
	public static HttpRequest buildUserGiftsRequest(int limit, Long uid, int page) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("page"), page);
			params.put(Strings.text("limit"), limit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.userGiftsUrl, params.toString());
	}

	/**
	 * offset is a nullable Long; null leaves it out, while uid and orderBy are still sent.
	 */
	public static HttpRequest buildAmountPairRequest(Long uid, int orderBy, Long offset) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("offset"), offset);
			params.put(Strings.text("orderBy"), orderBy);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.amountPairUrl, params.toString());
	}

	/**
	 * uid and page for pageIndexUrl.
	 */
	public static HttpRequest buildPageIndexRequest(Long uid, int page) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("page"), page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.pageIndexUrl, params.toString());
	}

	/**
	 * limit and uid for likeDynamicUrl; buildLoveRequest forwards its two arguments here in order.
	 */
	public static HttpRequest buildLikeDynamicRequest(Long uid, int limit) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("limit"), limit);
			params.put(Strings.text("uid"), uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.likeDynamicUrl, params.toString());
	}

	/**
	 * uid for removeUrl.
	 */
	public static HttpRequest buildRemoveRequest(Long uid) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.removeUrl, params.toString());
	}

	/**
	 * uid and count for deleteDynamicUrl.
	 */
	public static HttpRequest buildDeleteDynamicRequest(Long uid, int count) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("count"), count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.deleteDynamicUrl, params.toString());
	}

	/**
	 * Picture upload for fileUploadUrl. It declares FileNotFoundException, so a missing file
	 * reaches the caller and no request is returned. The vip id and user name are stored even when
	 * null, since HashMap accepts null values.
	 */
	public static HttpRequest buildPictureUploadRequest(File file) throws FileNotFoundException {
		HttpRequest request = new HttpRequest(Constants.instance.fileUploadUrl);
		RequestBatch reqBatch = new RequestBatch();
		reqBatch.addRequest(Strings.text(""), file);
		HashMap params = new HashMap();
		params.put(Strings.text(""), MyApplication.getCurrentVipId());
		params.put(Strings.text(""), MyApplication.getUserName());
		params.put(Strings.text(""), reqBatch);
		Integer batchCode = 1;
		params.put(Strings.text(""), batchCode);
		params.put(Strings.text(""), Strings.text(""));
		params.put(Strings.text(""), Strings.text(""));
		params.put(Strings.text(""), Strings.text(""));
		params.put(Strings.text(""), Constants.umengChannel);
		params.put(Strings.text(""), Constants.versionCode);
		params.put(Strings.text(""), Strings.text(""));
		request.setExtras(params);
		request.setResultClass(uploadHandlerClass);
		return request;
	}

	/**
	 * Location-only body for resetPasswordCodeUrl, with no login pair.
	 */
	public static HttpRequest buildResetPasswordCodeRequest(String location) {
		JSONObject params = new JSONObject();
		try {
			params.put(Strings.text("location"), location);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.resetPasswordCodeUrl, params.toString());
	}

	/**
	 * location and email for verifyResetCodeUrl, with no login pair.
	 */
	public static HttpRequest buildVerifyResetCodeRequest(String location, String email) {
		JSONObject params = new JSONObject();
		try {
			params.put(Strings.text("location"), location);
			params.put(Strings.text("email"), email);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.verifyResetCodeUrl, params.toString());
	}

	/**
	 * birthday, address and queryKey under their own keys for resetPasswordUrl, with no login
	 * pair.
	 */
	public static HttpRequest buildResetPasswordRequest(String birthday, String address, String queryKey) {
		JSONObject params = new JSONObject();
		try {
			params.put(Strings.text("birthday"), birthday);
			params.put(Strings.text("address"), address);
			params.put(Strings.text("queryKey"), queryKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.resetPasswordUrl, params.toString());
	}

	/**
	 * page is a nullable Long here; null drops the key, while limit is always sent.
	 */
	public static HttpRequest buildRateDateRequest(int limit, Long uid, Long page) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("limit"), limit);
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("page"), page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.rateDateUrl, params.toString());
	}

	/**
	 * Posts to resetPasswordUrl, the URL buildResetPasswordRequest also uses. Here the body holds
	 * the login pair, a boxed 2, a Strings.text value and the three strings under Strings.text
	 * keys.
	 */
	public static HttpRequest buildTripleRequest(String param1, String param2, String param3) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			Integer count = 2;
			params.put(Strings.text(""), count);
			params.put(Strings.text(""), Strings.text(""));
			params.put(Strings.text(""), param1);
			params.put(Strings.text(""), param2);
			params.put(Strings.text(""), param3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.resetPasswordUrl, params.toString());
	}

	/**
	 * Login pair only, for coinBalanceUrl.
	 */
	public static HttpRequest buildCoinBalanceRequest() {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.coinBalanceUrl, params.toString());
	}

	/**
	 * When location equals the Strings.text value it is compared with, a fixed Strings.text pair
	 * is sent in its place; otherwise location goes under its own key. TextUtils.equals is
	 * null-safe, so a null location does not throw here.
	 */
	public static HttpRequest buildImUserInfoRequest(String location) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			if (TextUtils.equals(location, Strings.text(""))) {
				params.put(Strings.text(""), Strings.text(""));
			} else {
				params.put(Strings.text("location"), location);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.imUserInfoUrl, params.toString());
	}

	/**
	 * Login pair plus install id, for statusPingUrl.
	 */
	public static HttpRequest buildStatusPingRequest() {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), MyApplication.getInstallId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.statusPingUrl, params.toString());
	}

	/**
	 * Upload for mediaUploadUrl that also carries a Callback on the request and is marked for
	 * FormRequestTask. Like buildPictureUploadRequest, it declares FileNotFoundException and
	 * stores the vip id and user name even when null. value is a Double and may be null, which the
	 * HashMap keeps as is.
	 */
	public static HttpRequest buildMediaUploadRequest(File file, int type, Double value, String content,
			Callback callback, int flag, double lat, double lng) throws FileNotFoundException {
		HttpRequest request = new HttpRequest(Constants.instance.mediaUploadUrl);
		RequestBatch fileReq = new RequestBatch();
		fileReq.addRequest(Strings.text(""), file);
		HashMap params = new HashMap();
		params.put(Strings.text(""), MyApplication.getCurrentVipId());
		params.put(Strings.text(""), MyApplication.getUserName());
		params.put(Strings.text(""), fileReq);
		params.put(Strings.text("type"), type);
		params.put(Strings.text("value"), value);
		params.put(Strings.text("content"), content);
		// flag is only tested for being positive: flag 3 and flag 1 both add the same value 1,
		// while 0 or a negative flag adds nothing.
		if (flag > 0) {
			params.put(Strings.text(""), 1);
		}
		// coordinates are sent only when both are set
		if (0.0 != lat && 0.0 != lng) {
			params.put(Strings.text("lat"), lat);
			params.put(Strings.text("lng"), lng);
		}
		params.put(Strings.text(""), Strings.text(""));
		params.put(Strings.text(""), Strings.text(""));
		params.put(Strings.text(""), Strings.text(""));
		params.put(Strings.text(""), Constants.umengChannel);
		params.put(Strings.text(""), Constants.versionCode);
		params.put(Strings.text(""), Strings.text(""));
		// The callback travels on the request object itself; buildImageUploadRequest reaches this
		// same assignment.
		request.callback = callback;
		request.setExtras(params);
		request.setResultClass(imageHandlerClass);
		return request;
	}

	/**
	 * Publish body for publishUrl with identity values, content fields, a tag array and
	 * coordinates. tags must be non-null, and an empty list sends an empty array. lat and lng are
	 * always added, 0.0 included, unlike buildMediaUploadRequest, which skips zero coordinates.
	 * NaN or infinite values make org.json throw, and the keys after them are lost.
	 */
	public static HttpRequest buildPublishRequest(String content, Integer type, String address, Integer visibility,
			List<String> tags, double lat, double lng, List<String> extraTags, List<PublishImgFileBean> images) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), MyApplication.getPlatform());
			params.put(Strings.text(""), MyApplication.getVersionName());
			params.put(Strings.text(""), MyApplication.deviceInfo.deviceId);
			params.put(Strings.text(""), MyApplication.getInstallId());
			params.put(Strings.text(""), MyApplication.getMacAddress());
			params.put(Strings.text("content"), content);
			params.put(Strings.text("type"), type);
			params.put(Strings.text("address"), address);
			params.put(Strings.text("visibility"), visibility);
			JSONArray tagArray = new JSONArray();
			for (int i = 0; i < tags.size(); i++) {
				tagArray.put(tags.get(i));
			}
			params.put(Strings.text("tagArray"), tagArray);
			params.put(Strings.text("lat"), lat);
			params.put(Strings.text("lng"), lng);
			// images is optional: null or empty leaves imageArray out. Otherwise each
			// PublishImgFileBean becomes one object of uploaded URL, width and height, in list
			// order.
			if (images != null && !images.isEmpty()) {
				JSONArray imageArray = new JSONArray();
				for (int i = 0; i < images.size(); i++) {
					JSONObject imageJson = new JSONObject();
					imageJson.put(Strings.text("uploadedUrl"), images.get(i).getUploadedUrl());
					imageJson.put(Strings.text("width"), images.get(i).getWidth());
					imageJson.put(Strings.text("height"), images.get(i).getHeight());
					imageArray.put(imageJson);
				}
				params.put(Strings.text("imageArray"), imageArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.publishUrl, params.toString());
	}

	/**
	 * uid, content and extra for commentUrl.
	 */
	public static HttpRequest buildCommentRequest(Long uid, String content, String extra) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("content"), content);
			params.put(Strings.text("extra"), extra);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.commentUrl, params.toString());
	}

	/**
	 * flag is a nullable Boolean, and uid, targetId and count are nullable too; each null drops
	 * its key.
	 */
	public static HttpRequest buildDynamicDetailRequest(Long lastId, Long uid, Boolean flag, Long targetId, Integer count) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("flag"), flag);
			// Only a positive lastId is sent: null, 0 and -5 all leave it out, while 17 is sent.
			if (lastId != null && lastId > 0L) {
				params.put(Strings.text("lastId"), lastId);
			}
			params.put(Strings.text(""), MyApplication.getPlatform());
			params.put(Strings.text(""), MyApplication.getVersionName());
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("targetId"), targetId);
			params.put(Strings.text("count"), count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.dynamicDetailUrl, params.toString());
	}

	/**
	 * text and id, then identity values, under Strings.text keys for textIdUrl.
	 */
	public static HttpRequest buildTextIdRequest(String text, Long id) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), text);
			params.put(Strings.text(""), id);
			params.put(Strings.text(""), MyApplication.getPlatform());
			params.put(Strings.text(""), MyApplication.getVersionName());
			params.put(Strings.text(""), MyApplication.deviceInfo.deviceId);
			params.put(Strings.text(""), MyApplication.getInstallId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.textIdUrl, params.toString());
	}

	/**
	 * Like buildTextIdRequest, but with id before text and no device id, posted to idTextUrl.
	 */
	public static HttpRequest buildIdTextRequest(String text, Long id) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), MyApplication.getPlatform());
			params.put(Strings.text(""), MyApplication.getVersionName());
			params.put(Strings.text(""), id);
			params.put(Strings.text(""), text);
			params.put(Strings.text(""), MyApplication.getInstallId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.idTextUrl, params.toString());
	}

	/**
	 * City search in which every filter is a nullable wrapper or String, and each null leaves its
	 * key out, so a caller can pass null for any filter it does not set.
	 */
	public static HttpRequest buildCityDatesRequest(String keyword, Integer gender, Integer ageMin, Integer ageMax,
			Integer page, String city, String province, String district) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("keyword"), keyword);
			params.put(Strings.text("city"), city);
			params.put(Strings.text(""), MyApplication.deviceInfo.deviceId);
			params.put(Strings.text("province"), province);
			params.put(Strings.text("district"), district);
			params.put(Strings.text(""), MyApplication.getPlatform());
			params.put(Strings.text(""), MyApplication.getVersionName());
			params.put(Strings.text("gender"), gender);
			params.put(Strings.text("ageMin"), ageMin);
			params.put(Strings.text("ageMax"), ageMax);
			params.put(Strings.text("page"), page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.cityDatesUrl, params.toString());
	}

	/**
	 * A boxed 2 and location for registerCodeUrl.
	 */
	public static HttpRequest buildRegisterCodeRequest(String location) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			Integer warnType = 2;
			params.put(Strings.text(""), warnType);
			params.put(Strings.text("location"), location);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.registerCodeUrl, params.toString());
	}

	/**
	 * uid and notificationType for wantGoListUrl.
	 */
	public static HttpRequest buildWantGoListRequest(long uid, int notificationType) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("notificationType"), notificationType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.wantGoListUrl, params.toString());
	}

	/**
	 * uid for deleteDynamicCommentUrl.
	 */
	public static HttpRequest buildDeleteDynamicCommentRequest(Long uid) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.deleteDynamicCommentUrl, params.toString());
	}

	/**
	 * Login pair only, for refreshUrl.
	 */
	public static HttpRequest buildRefreshRequest() {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.refreshUrl, params.toString());
	}

	/**
	 * uid for themeDetailUrl.
	 */
	public static HttpRequest buildThemeDetailRequest(long uid) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.themeDetailUrl, params.toString());
	}

	/**
	 * Login pair only, for sellRateUrl.
	 */
	public static HttpRequest buildSellRateRequest() {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.sellRateUrl, params.toString());
	}

	/**
	 * Skips the login pair and sends uid with 1 when MyApplication.isVip() is true, otherwise 0;
	 * getGiftList forwards here.
	 */
	public static HttpRequest buildGiftListRequest(long uid) {
		JSONObject params = new JSONObject();
		try {
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text(""), MyApplication.isVip() ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.giftListUrl, params.toString());
	}

	/**
	 * Login pair only, for accountBalanceUrl; getAccountInfo forwards here.
	 */
	public static HttpRequest buildAccountBalanceRequest() {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.accountBalanceUrl, params.toString());
	}

	/**
	 * Login pair only, for signInfoUrl.
	 */
	public static HttpRequest buildSignInfoRequest() {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.signInfoUrl, params.toString());
	}

	/**
	 * location under a Strings.text key, for textUpdateUrl.
	 */
	public static HttpRequest buildTextUpdateRequest(String location) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), location);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.textUpdateUrl, params.toString());
	}

	/**
	 * Login pair only, for dailySignInUrl.
	 */
	public static HttpRequest buildDailySignInRequest() {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.dailySignInUrl, params.toString());
	}

	/**
	 * location under a Strings.text key, for textCheckUrl.
	 */
	public static HttpRequest buildTextCheckRequest(String location) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), location);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.textCheckUrl, params.toString());
	}

	/**
	 * Empty body: the string {} is what sendRequest signs, and since nothing can throw there is no
	 * try.
	 */
	public static HttpRequest buildConfigRequest() {
		JSONObject params = new JSONObject();
		return sendRequest(Constants.instance.configUrl, params.toString());
	}

	/**
	 * Empty {} body for settingsUrl; buildRegistInfoRequest and getRandomNames forward here.
	 */
	public static HttpRequest buildSettingsRequest() {
		JSONObject params = new JSONObject();
		return sendRequest(Constants.instance.settingsUrl, params.toString());
	}

	/**
	 * uid and subType for wantToGoUrl.
	 */
	public static HttpRequest buildWantToGoRequest(long uid, int subType) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("subType"), subType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.wantToGoUrl, params.toString());
	}

	/**
	 * uid, targetId and subType for interestedUsersUrl.
	 */
	public static HttpRequest buildInterestedUsersRequest(long uid, long targetId, int subType) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("targetId"), targetId);
			params.put(Strings.text("subType"), subType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.interestedUsersUrl, params.toString());
	}

	/**
	 * Login pair only, for keepAliveUrl.
	 */
	public static HttpRequest buildKeepAliveRequest() {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.keepAliveUrl, params.toString());
	}

	/**
	 * type for topicListUrl.
	 */
	public static HttpRequest buildTopicListRequest(int type) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("type"), type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.topicListUrl, params.toString());
	}

	/**
	 * Identity values plus offset for homeDynamicsUrl.
	 */
	public static HttpRequest buildHomeDynamicsRequest(int offset, int page) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), MyApplication.getPlatform());
			params.put(Strings.text(""), MyApplication.getVersionName());
			params.put(Strings.text(""), MyApplication.deviceInfo.deviceId);
			params.put(Strings.text(""), MyApplication.getInstallId());
			params.put(Strings.text(""), MyApplication.getMacAddress());
			params.put(Strings.text("offset"), offset);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.homeDynamicsUrl, params.toString());
	}

	/**
	 * Session id from MyApplication and type for sessionTypeUrl.
	 */
	public static HttpRequest buildSessionTypeRequest(int type) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), MyApplication.getSessionId());
			params.put(Strings.text(""), type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.sessionTypeUrl, params.toString());
	}

	/**
	 * lat and lng are primitives, so they are always sent, 0.0 included. A NaN or infinite value
	 * throws JSONException, and that key and any later one are dropped.
	 */
	public static HttpRequest buildPayDateReplyRequest(int orderBy, long uid, double lat, double lng) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("orderBy"), orderBy);
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("lat"), lat);
			params.put(Strings.text("lng"), lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.payDateReplyUrl, params.toString());
	}

	/**
	 * type for vipPackagesUrl.
	 */
	public static HttpRequest buildVipPackagesRequest(int type) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("type"), type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.vipPackagesUrl, params.toString());
	}

	/**
	 * Install id, param2 and param1 for themePlacesUrl.
	 */
	public static HttpRequest buildThemePlacesRequest(long param1, int param2) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), MyApplication.getInstallId());
			params.put(Strings.text("param2"), param2);
			params.put(Strings.text("param1"), param1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.themePlacesUrl, params.toString());
	}

	/**
	 * param1 must hold a decimal int such as 12. Integer.parseInt throws NumberFormatException for
	 * null, an empty string or 12a, and that escapes the JSONException handler. The parse is the
	 * last step, so the method fails only after all other keys are already in params.
	 */
	public static HttpRequest buildSameThemeDatesRequest(String param1, int param2, int param3) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), MyApplication.deviceInfo.deviceId);
			params.put(Strings.text(""), MyApplication.getInstallId());
			params.put(Strings.text(""), MyApplication.getMacAddress());
			params.put(Strings.text(""), MyApplication.getPlatform());
			params.put(Strings.text(""), MyApplication.getVersionName());
			params.put(Strings.text("param2"), param2);
			params.put(Strings.text("param3"), param3);
			params.put(Strings.text("param1"), Integer.parseInt(param1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.sameThemeDatesUrl, params.toString());
	}

	public static HttpRequest buildPostponeDateRequest(String param1, int param2, long param3) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("param1"), param1);
			params.put(Strings.text("param2"), param2);
			params.put(Strings.text("param3"), param3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.postponeDateUrl, params.toString());
	}

	/**
	 * Requires MyApplication.currentUser and its getSex() to be non-null, since intValue() is
	 * called without any null check. Posts to scoreUrl with a trailing constant 1;
	 * buildTypedRequestLong uses the same URL with a constant 2.
	 */
	public static HttpRequest buildScoreRequest(String param1, String param2, int param3) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), MyApplication.currentUser.getSex().intValue());
			params.put(Strings.text("param1"), param1);
			params.put(Strings.text("param2"), param2);
			params.put(Strings.text("param3"), param3);
			params.put(Strings.text(""), 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.scoreUrl, params.toString());
	}

	/**
	 * Shares scoreUrl with buildScoreRequest; param2 is a nullable Long here and the constant sent
	 * is 2.
	 */
	public static HttpRequest buildTypedRequestLong(String param1, Long param2, int param3) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), param1);
			params.put(Strings.text(""), param2);
			params.put(Strings.text(""), 2);
			params.put(Strings.text(""), param3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.scoreUrl, params.toString());
	}

	/**
	 * text takes the same branch as in buildImUserInfoRequest: equal to the Strings.text value
	 * sends a fixed pair, anything else sends text. value is sent only when TextUtils.isEmpty is
	 * false. enterChat forwards here.
	 */
	public static HttpRequest buildChatStateRequest(String text, int type, String value) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			if (TextUtils.equals(text, Strings.text(""))) {
				params.put(Strings.text(""), Strings.text(""));
			} else {
				params.put(Strings.text("text"), text);
			}
			// A type of -1 means unset: type 0 is sent, type -1 is not.
			if (type != -1) {
				params.put(Strings.text("type"), type);
			}
			if (!TextUtils.isEmpty(value)) {
				params.put(Strings.text("value"), value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.chatStateUrl, params.toString());
	}

	/**
	 * Sends param1 plus 1 when value is true and 2 when it is false; acceptGift forwards here.
	 */
	public static HttpRequest buildAcceptGiftRequest(long param1, boolean value) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("param1"), param1);
			if (value) {
				params.put(Strings.text(""), 1);
			} else {
				params.put(Strings.text(""), 2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.acceptGiftUrl, params.toString());
	}

	/**
	 * Adds up to three optional values after the login pair, each decided on its own.
	 */
	public static HttpRequest buildLoadUserConfigRequest(Integer flag, int type) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			// The cached token and flag go together, only when the token is non-empty and flag is
			// non-null; a token with a null flag sends neither.
			if (!TextUtils.isEmpty(MyApplication.cachedToken) && flag != null) {
				params.put(Strings.text(""), MyApplication.cachedToken);
				params.put(Strings.text("flag"), flag);
			}
			// Adds 1 when a user config is loaded and its getDrink() is 1.
			if (MyApplication.userConfig != null && MyApplication.userConfig.getDrink() == 1) {
				params.put(Strings.text(""), 1);
			}
			// A type of 1 adds a further 1, and any other type adds nothing.
			// buildUserConfigRequest forwards here.
			if (type == 1) {
				params.put(Strings.text(""), 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.userConfigUrl, params.toString());
	}

	/**
	 * text and type for replyStatusUrl.
	 */
	public static HttpRequest buildReplyStatusRequest(String text, int type) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("text"), text);
			params.put(Strings.text("type"), type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.replyStatusUrl, params.toString());
	}

	/**
	 * Login pair only, for overviewUrl.
	 */
	public static HttpRequest buildOverviewRequest() {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.overviewUrl, params.toString());
	}

	/**
	 * text under a Strings.text key, for textQueryUrl.
	 */
	public static HttpRequest buildTextQueryRequest(String text) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.textQueryUrl, params.toString());
	}

	/**
	 * No login pair here; only text, for publicTextUrl.
	 */
	public static HttpRequest buildPublicTextRequest(String text) {
		JSONObject params = new JSONObject();
		try {
			params.put(Strings.text(""), text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.publicTextUrl, params.toString());
	}

	/**
	 * key and value under Strings.text keys, for namedCountUrl.
	 */
	public static HttpRequest buildNamedCountRequest(String key, String value) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), key);
			params.put(Strings.text(""), value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.namedCountUrl, params.toString());
	}

	/**
	 * text for textSubmitUrl.
	 */
	public static HttpRequest buildTextSubmitRequest(String text) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.textSubmitUrl, params.toString());
	}

	/**
	 * Four values plus a boolean for feedbackUrl; buildFormRequest forwards its five arguments
	 * here in order.
	 */
	public static HttpRequest buildFeedbackRequest(int param1, String param2, String param3, String param4, boolean value) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("param1"), param1);
			params.put(Strings.text("param2"), param2);
			params.put(Strings.text("param3"), param3);
			params.put(Strings.text("param4"), param4);
			params.put(Strings.text("value"), value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.feedbackUrl, params.toString());
	}

	/**
	 * text for textLookupUrl.
	 */
	public static HttpRequest buildTextLookupRequest(String text) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.textLookupUrl, params.toString());
	}

	/**
	 * Each Goods becomes one object holding its goodsId, in the Vector's iteration order. An empty
	 * Vector sends an empty array, and a null one throws NullPointerException.
	 */
	public static HttpRequest buildSellGoodsRequest(Vector<Goods> list) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			JSONArray arrayJson = new JSONArray();
			for (Goods goods : list) {
				arrayJson.put(new JSONObject().put(Strings.text("goodsId"), goods.getGoodsId()));
			}
			params.put(Strings.text("arrayJson"), arrayJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.sellGoodsUrl, params.toString());
	}

	/**
	 * uid and two ints for voiceCallUrl; startVoiceCall and chargeCall both reach it.
	 */
	public static HttpRequest buildVoiceCallRequest(long uid, int param1, int param2) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("param1"), param1);
			params.put(Strings.text("param2"), param2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.voiceCallUrl, params.toString());
	}

	/**
	 * Which of the five values are sent depends on purpose and state, while purpose and time are
	 * sent every time.
	 */
	public static HttpRequest buildReportCallStateRequest(int purpose, int state, long time, int duration, int direction) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("param1"), purpose);
			// Example: purpose 2 with state 4 sends all five, and with state 1 sends all but
			// duration. With state 3 it sends purpose, state and time. Any purpose other than 2
			// sends only purpose and time.
			if (purpose == 2) {
				params.put(Strings.text("param2"), state);
			}
			params.put(Strings.text("param3"), time);
			if (purpose == 2 && state == 4) {
				params.put(Strings.text("param4"), duration);
			}
			if (purpose == 2 && (state == 1 || state == 4)) {
				params.put(Strings.text("param5"), direction);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.callStateUrl, params.toString());
	}

	/**
	 * Install id and param1 for modeUrl.
	 */
	public static HttpRequest buildModeRequest(int param1) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), MyApplication.getInstallId());
			params.put(Strings.text(""), param1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.modeUrl, params.toString());
	}

	/**
	 * uid, param2 and param3 for labeledUrl.
	 */
	public static HttpRequest buildLabeledRequest(long uid, String param2, int param3) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("uid"), uid);
			params.put(Strings.text("param2"), param2);
			params.put(Strings.text("param3"), param3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.labeledUrl, params.toString());
	}

	/**
	 * text for textVerifyUrl.
	 */
	public static HttpRequest buildTextVerifyRequest(String text) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.textVerifyUrl, params.toString());
	}

	/**
	 * Named param1 and param2 for intPairUrl. buildCouponRequest and buildFeedbackTipsRequest both
	 * forward here, so the two build identical requests for the same arguments.
	 */
	public static HttpRequest buildIntPairRequest(int param1, int param2) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("param1"), param1);
			params.put(Strings.text("param2"), param2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.intPairUrl, params.toString());
	}

	/**
	 * Three ints under Strings.text keys, for tripleIntUrl.
	 */
	public static HttpRequest buildTripleIntRequest(int param1, int param2, int param3) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), param1);
			params.put(Strings.text(""), param2);
			params.put(Strings.text(""), param3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.tripleIntUrl, params.toString());
	}

	/**
	 * Two ints under Strings.text keys for secondIntPairUrl, unlike buildIntPairRequest, which
	 * names them.
	 */
	public static HttpRequest buildSecondIntPairRequest(int param1, int param2) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), param1);
			params.put(Strings.text(""), param2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.secondIntPairUrl, params.toString());
	}

	/**
	 * Takes the same three strings as buildResetPasswordRequest but adds them in reverse order,
	 * under Strings.text keys and after the login pair, for reversedThreeTextUrl.
	 */
	public static HttpRequest buildReversedThreeTextRequest(String birthday, String address, String queryKey) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text(""), queryKey);
			params.put(Strings.text(""), address);
			params.put(Strings.text(""), birthday);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.reversedThreeTextUrl, params.toString());
	}

	/**
	 * Empty {} body for serverDateUrl; the three aliases below all return this same request shape.
	 */
	public static HttpRequest buildServerDateRequest() {
		JSONObject params = new JSONObject();
		return sendRequest(Constants.instance.serverDateUrl, params.toString());
	}

	/**
	 * Alias of buildServerDateRequest.
	 */
	public static HttpRequest buildServerTimeRequest() {
		return buildServerDateRequest();
	}

	/**
	 * Alias of buildServerDateRequest.
	 */
	public static HttpRequest getServerDate() {
		return buildServerDateRequest();
	}

	/**
	 * Alias of buildServerDateRequest.
	 */
	public static HttpRequest getServerTime() {
		return buildServerDateRequest();
	}

	/**
	 * Alias of buildSettingsRequest, with the same empty body and URL.
	 */
	public static HttpRequest buildRegistInfoRequest() {
		return buildSettingsRequest();
	}

	/**
	 * Also forwards to buildSettingsRequest.
	 */
	public static HttpRequest getRandomNames() {
		return buildSettingsRequest();
	}

	/**
	 * phone for verificationCodeUrl.
	 */
	public static HttpRequest sendVerificationCode(String phone) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("phone"), phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.verificationCodeUrl, params.toString());
	}

	/**
	 * Forwards to buildAuthRequest with phone as the username, so it sends the authUrl login body.
	 */
	public static HttpRequest phoneLogin(String phone, String password, String verification) {
		return buildAuthRequest(phone, password, verification);
	}

	/**
	 * phone, verification and password for phoneRegisterUrl, whereas phoneLogin goes to authUrl.
	 */
	public static HttpRequest registerByPhone(String phone, String verification, String password) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("phone"), phone);
			params.put(Strings.text("verification"), verification);
			params.put(Strings.text("password"), password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.phoneRegisterUrl, params.toString());
	}

	/**
	 * Forwards to buildUserUpdateRequest with uuid as location. uid is unboxed from Long, so a
	 * null uid throws NullPointerException, and user must be non-null there.
	 */
	public static HttpRequest switchAccount(Long uid, String uuid, User user) {
		return buildUserUpdateRequest(uid, uuid, user);
	}

	/**
	 * Same forwarding as switchAccount, with name in the location place.
	 */
	public static HttpRequest updateUserInfo(Long uid, String name, User user) {
		return buildUserUpdateRequest(uid, name, user);
	}

	/**
	 * Forwards to buildPhotoUploadRequest; a null uid throws NullPointerException on unboxing.
	 */
	public static HttpRequest uploadHeadImage(File file, Long uid, String name) {
		return buildPhotoUploadRequest(file, uid, name);
	}

	/**
	 * Forwards to buildPersonalHomeRequest.
	 */
	public static HttpRequest getPersonalHome(Long uid) {
		return buildPersonalHomeRequest(uid);
	}

	/**
	 * code for bindInvitationCodeUrl; buildRedeemCodeRequest sends the same shape to
	 * redeemCodeUrl.
	 */
	public static HttpRequest buildBindInvitationCodeRequest(String code) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("code"), code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.bindInvitationCodeUrl, params.toString());
	}

	/**
	 * code for redeemCodeUrl.
	 */
	public static HttpRequest buildRedeemCodeRequest(String code) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("code"), code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.redeemCodeUrl, params.toString());
	}

	/**
	 * phone for exchangeBillUrl; buildPrepaidBillRequest sends the same shape to prepaidBillUrl.
	 */
	public static HttpRequest buildExchangeBillRequest(String phone) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("phone"), phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.exchangeBillUrl, params.toString());
	}

	/**
	 * sourceType, sourceId and file as strings for faceAttestationUrl; file is a plain string
	 * value here, not an uploaded File.
	 */
	public static HttpRequest buildSubmitFaceAttestationRequest(String sourceType, String sourceId, String file) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("sourceType"), sourceType);
			params.put(Strings.text("sourceId"), sourceId);
			params.put(Strings.text("file"), file);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.faceAttestationUrl, params.toString());
	}

	/**
	 * The deviceId argument under its own key, posted to Constants.instance.prefixedCa.
	 */
	public static HttpRequest buildTextGRequest(String deviceId) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("deviceId"), deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.prefixedCa, params.toString());
	}

	/**
	 * lat and lng are boxed and added without a null check: a null drops the key, and NaN or
	 * infinity throws JSONException. Posted to Constants.instance.prefixedCb.
	 */
	public static HttpRequest buildAdvancedRequest(long dateId, Double lat, Double lng, int count, boolean flag) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("dateId"), dateId);
			params.put(Strings.text("lat"), lat);
			params.put(Strings.text("lng"), lng);
			params.put(Strings.text("count"), count);
			params.put(Strings.text("flag"), flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.prefixedCb, params.toString());
	}

	/**
	 * Forwards to buildRemoveDateRequest, passing dateId and type in order.
	 */
	public static HttpRequest buildDeleteDateRequest(long dateId, int type) {
		return buildRemoveDateRequest(dateId, type);
	}

	/**
	 * page for dateThemesUrl.
	 */
	public static HttpRequest buildDateThemesRequest(int page) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("page"), page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.dateThemesUrl, params.toString());
	}

	/**
	 * Forwards all eight arguments to buildMediaUploadRequest, including its
	 * FileNotFoundException.
	 */
	public static HttpRequest buildImageUploadRequest(File file, int type, Double value, String content,
			Callback callback, int flag, double lat, double lng) throws FileNotFoundException {
		return buildMediaUploadRequest(file, type, value, content, callback, flag, lat, lng);
	}

	/**
	 * Forwards to buildLikeDynamicRequest; dynamicId is boxed to Long.
	 */
	public static HttpRequest buildLoveRequest(long dynamicId, int type) {
		return buildLikeDynamicRequest(dynamicId, type);
	}

	/**
	 * page is a String here, so it is sent as a JSON string rather than a number.
	 */
	public static HttpRequest buildUserDynamicsRequest(String page, Long uid) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("page"), page);
			params.put(Strings.text("uid"), uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.userDynamicsUrl, params.toString());
	}

	/**
	 * page as a String and a nullable topicId, for topicDynamicsUrl.
	 */
	public static HttpRequest buildTopicDynamicsRequest(String page, Long topicId) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("page"), page);
			params.put(Strings.text("topicId"), topicId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.topicDynamicsUrl, params.toString());
	}

	/**
	 * page as a String and uid, for praiseListUrl.
	 */
	public static HttpRequest buildPraiseListRequest(String page, long uid) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("page"), page);
			params.put(Strings.text("uid"), uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.praiseListUrl, params.toString());
	}

	/**
	 * Forwards to buildFeedbackRequest with its five arguments in order.
	 */
	public static HttpRequest buildFormRequest(int payType, String orderNo, String account, String name, boolean retry) {
		return buildFeedbackRequest(payType, orderNo, account, name, retry);
	}

	/**
	 * Forwards to buildLoadUserConfigRequest.
	 */
	public static HttpRequest buildUserConfigRequest(Integer flag, int type) {
		return buildLoadUserConfigRequest(flag, type);
	}

	/**
	 * Login pair only, for payChannelUrl; buildPayConfigRequest forwards here.
	 */
	public static HttpRequest buildPayChannelRequest() {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.payChannelUrl, params.toString());
	}

	/**
	 * Alias of buildPayChannelRequest.
	 */
	public static HttpRequest buildPayConfigRequest() {
		return buildPayChannelRequest();
	}

	/**
	 * payType and orderNo for payQueryUrl; buildPayStatusRequest forwards here.
	 */
	public static HttpRequest buildPayQueryRequest(String payType, String orderNo) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("payType"), payType);
			params.put(Strings.text("orderNo"), orderNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.payQueryUrl, params.toString());
	}

	/**
	 * Alias of buildPayQueryRequest.
	 */
	public static HttpRequest buildPayStatusRequest(String payType, String orderNo) {
		return buildPayQueryRequest(payType, orderNo);
	}

	/**
	 * Forwards to buildIntPairRequest, as buildFeedbackTipsRequest also does.
	 */
	public static HttpRequest buildCouponRequest(int type, int index) {
		return buildIntPairRequest(type, index);
	}

	/**
	 * Alias of buildIntPairRequest.
	 */
	public static HttpRequest buildFeedbackTipsRequest(int type, int index) {
		return buildIntPairRequest(type, index);
	}

	/**
	 * Login pair only, for prepaidStatusUrl.
	 */
	public static HttpRequest buildPrepaidStatusRequest() {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.prepaidStatusUrl, params.toString());
	}

	/**
	 * phone for prepaidBillUrl.
	 */
	public static HttpRequest buildPrepaidBillRequest(String phone) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("phone"), phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.prepaidBillUrl, params.toString());
	}

	/**
	 * Forwards to buildChatStateRequest, passing targetId as text and method as value; a type of
	 * -1 omits the type key there.
	 */
	public static HttpRequest enterChat(String targetId, int type, String method) {
		return buildChatStateRequest(targetId, type, method);
	}

	/**
	 * targetId, entryId and dialogId for quickReplyUrl.
	 */
	public static HttpRequest getQuickReply(String targetId, String entryId, int dialogId) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("targetId"), targetId);
			params.put(Strings.text("entryId"), entryId);
			params.put(Strings.text("dialogId"), dialogId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.quickReplyUrl, params.toString());
	}

	/**
	 * Forwards to buildAcceptGiftRequest, where accept true sends 1 and false sends 2.
	 */
	public static HttpRequest acceptGift(long goodsId, boolean accept) {
		return buildAcceptGiftRequest(goodsId, accept);
	}

	/**
	 * Alias of buildGiftListRequest.
	 */
	public static HttpRequest getGiftList(long uid) {
		return buildGiftListRequest(uid);
	}

	/**
	 * Forwards its six arguments in order to buildBuyGoodsRequest, whose last parameter is omitted
	 * when zero.
	 */
	public static HttpRequest giveGift(long goodsId, int count, int dialogId, long toId, int enterId, long dateId) {
		return buildBuyGoodsRequest(goodsId, count, dialogId, toId, enterId, dateId);
	}

	/**
	 * targetId for userInfoUrl.
	 */
	public static HttpRequest getUserInfo(String targetId) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("targetId"), targetId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.userInfoUrl, params.toString());
	}

	/**
	 * Forwards to buildApplyDateRequest in the same argument order, so an empty content, voiceUrl
	 * or voiceSecond is omitted there.
	 */
	public static HttpRequest replyDate(Long dateId, String content, String voiceUrl, String voiceSecond,
			long goodsId, int type) {
		return buildApplyDateRequest(dateId, content, voiceUrl, voiceSecond, goodsId, type);
	}

	/**
	 * Forwards to buildAgreeDateReplyRequest, where a null lat or lng is omitted.
	 */
	public static HttpRequest agreeDate(String inviterId, long dateId, Double lat, Double lng) {
		return buildAgreeDateReplyRequest(inviterId, dateId, lat, lng);
	}

	/**
	 * targetId, optionId and questionId for reportAnswerUrl.
	 */
	public static HttpRequest reportAnswer(String targetId, long optionId, long questionId) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("targetId"), targetId);
			params.put(Strings.text("optionId"), optionId);
			params.put(Strings.text("questionId"), questionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.reportAnswerUrl, params.toString());
	}

	/**
	 * Forwards to buildVoiceCallRequest.
	 */
	public static HttpRequest startVoiceCall(long uid, int dialogId, int aimId) {
		return buildVoiceCallRequest(uid, dialogId, aimId);
	}

	/**
	 * kind for presentListUrl; getPresents forwards here.
	 */
	public static HttpRequest getPresentList(int kind) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("kind"), kind);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.presentListUrl, params.toString());
	}

	/**
	 * toUid, callId and presentId for givePresentUrl; sendPresent forwards here.
	 */
	public static HttpRequest givePresent(long toUid, String callId, int presentId) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("toUid"), toUid);
			params.put(Strings.text("callId"), callId);
			params.put(Strings.text("presentId"), presentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.givePresentUrl, params.toString());
	}

	/**
	 * peerId for hangUpVideoCallUrl.
	 */
	public static HttpRequest buildHangUpVideoCallRequest(String peerId) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("peerId"), peerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.hangUpVideoCallUrl, params.toString());
	}

	/**
	 * Forwards to buildReportCallStateRequest, which picks the values to send from purpose and
	 * state.
	 */
	public static HttpRequest reportCallStatus(int purpose, int state, long time, int duration, int direction) {
		return buildReportCallStateRequest(purpose, state, time, duration, direction);
	}

	/**
	 * The channel argument for callAckUrl.
	 */
	public static HttpRequest callAck(String channel) {
		JSONObject params = new JSONObject();
		try {
			if (MyApplication.getCurrentVipId() != null) {
				params.put(Strings.text(""), MyApplication.getCurrentVipId());
				params.put(Strings.text(""), MyApplication.getUserName());
			}
			params.put(Strings.text("channel"), channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendRequest(Constants.instance.callAckUrl, params.toString());
	}

	/**
	 * Forwards through startVoiceCall to buildVoiceCallRequest; uid is unboxed, so a null uid
	 * throws NullPointerException.
	 */
	public static HttpRequest chargeCall(Long uid, int purpose, int duration) {
		return startVoiceCall(uid, purpose, duration);
	}

	/**
	 * Alias of getPresentList.
	 */
	public static HttpRequest getPresents(int kind) {
		return getPresentList(kind);
	}

	/**
	 * Alias of givePresent.
	 */
	public static HttpRequest sendPresent(long toUid, String callId, int presentId) {
		return givePresent(toUid, callId, presentId);
	}

	// The account balance request (money and coins, answered under tag 120), under the name the call screen uses
	public static HttpRequest getAccountInfo() {
		return buildAccountBalanceRequest();
	}

	// Double hash of the payload with a fixed suffix
	private static String computeSignature(String params) {
		// Only the payload length and the resulting signature are logged, never the payload
		// itself. The inner hash runs over params with a Strings.text suffix appended, and the
		// outer hash runs over that result. Because the input is the exact string that is sent,
		// reordering keys or adding one changes the signature.
		Logger.log(Strings.text(""), "" + params.length());
		String signature = HashUtil.hash(HashUtil.hash(params + Strings.text("")));
		Logger.log(Strings.text(""), "" + signature);
		return signature;
	}

	/**
	 * Wraps a serialized body into a request. The body goes into the header map under params, next
	 * to sign, channel and version, so the body and its signature always come from the same
	 * string. The result class is ParamRequestTask, and nothing is sent here; the caller runs the
	 * returned request.
	 */
	private static HttpRequest sendRequest(String url, String params) {
		HttpRequest request = new HttpRequest(url);
		HashMap<String, String> headers = new HashMap<>();
		headers.put(Strings.text("params"), params);
		headers.put(Strings.text(""), Strings.text(""));
		headers.put(Strings.text(""), Strings.text(""));
		// Computed from the same params string stored above; signing any other string would break
		// the match with what is sent.
		headers.put(Strings.text("sign"), computeSignature(params));
		headers.put(Strings.text(""), Strings.text(""));
		headers.put(Strings.text("channel"), Constants.umengChannel);
		headers.put(Strings.text("version"), Constants.versionCode);
		headers.put(Strings.text(""), Strings.text(""));
		request.setHeaders(headers);
		request.setResultClass(baseHandlerClass);
		return request;
	}
}

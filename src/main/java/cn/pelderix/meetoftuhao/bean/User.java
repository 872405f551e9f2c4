/*
 * Holds one user's profile, account and location values as a serializable bean with getters and
 * setters. Several accessor pairs share one field: address with frequentPlace, balance with
 * latitude, coins with longitude, type and loginType with callType, and userId with id. Writing
 * through either name therefore changes what both names return. Two overloads of setHeight and the
 * Number-taking setters convert their input to a double before storing it. getProfileDigest joins
 * a fixed set of profile fields into one string, and getEducationIndex gives a primitive view of
 * the education code.
 */
package cn.pelderix.meetoftuhao.bean;

import cn.pelderix.meetoftuhao.Strings;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fields of boxed types (Integer, Double, Long) start as null and primitive ones start as 0 until
 * set, so callers of the boxed getters must handle null.
 */
public class User implements Serializable {

	/**
	 * Eight entries, each looked up through Strings.text once when the class loads and shared by
	 * all instances rather than held per user.
	 */
	public static final String[] labels = { Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text(""), Strings.text(""), Strings.text("") };
	/**
	 * Six entries, built the same way at class load.
	 */
	public static final String[] choices = { Strings.text(""), Strings.text(""), Strings.text(""), Strings.text(""),
			Strings.text(""), Strings.text("") };

	private Integer age;
	private int ageLimit;
	private int auditStatus;
	private Integer authState;
	private String avatar;
	private String invitationCode;
	private String birthday;
	/**
	 * Written by setCallType, setLoginType and setType, and read by getCallType and getType; the
	 * last write through any of them wins.
	 */
	private int callType;
	private int chatLimitFlag;
	private String city;
	private Integer credit;
	private Integer currencyType;
	private Double distance;
	private Integer education;
	private String extra;
	private int fansCount;
	/**
	 * Also read and written as the address through getAddress and setAddress.
	 */
	private String frequentPlace;
	private Integer gender;
	private long goodsId;
	/**
	 * Public, so it can be read or replaced directly as well as through setGoodsMap; it starts
	 * null.
	 */
	public ConcurrentHashMap<Integer,Goods> goodsMap;
	private Integer greetState;
	private int greetType;
	private String head;
	private String headImage;
	private String headPicUrl;
	private String headUrl;
	/**
	 * Set either from a Double or, through the Integer overload, widened to a double.
	 */
	private Double height;
	private String hobbyText;
	private String hometown;
	/**
	 * Backs both getId/setId and getUserId/setUserId.
	 */
	private Long id;
	private Integer income;
	private String interest;
	private Integer labelType;
	private String lastLogin;
	/**
	 * Also read and written as the balance through getBalance and setBalance.
	 */
	private Double latitude;
	private Integer level;
	/**
	 * Also read and written as the coins value through getCoins and setCoins.
	 */
	private Double longitude;
	private Integer maritalStatus;
	private Integer marriage;
	private Double money;
	private String mood;
	private String nickname;
	private String occupation;
	private Integer onlineState;
	private Integer onlineStatus;
	private String photo;
	private String phpSessionId;
	private Integer promptState;
	private String province;
	private int rank;
	private String remark;
	private Integer replyStatus;
	private int score;
	private Integer sex;
	private String signature;
	private Integer status;
	private String tag;
	private Integer tagIndex;
	private Integer temperament;
	private String token;
	private Integer userType;
	private String uuid;
	private String vipEndDate;
	private Long vipId;
	private Integer vipLevel;
	private int visitCount;
	private Double weight;

	/**
	 * Reads frequentPlace; there is no separate address field.
	 */
	public String getAddress() {
		return frequentPlace;
	}

	public void setAddress(String address) {
		this.frequentPlace = address;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public int getAgeLimit() {
		return ageLimit;
	}

	public void setAgeLimit(int ageLimit) {
		this.ageLimit = ageLimit;
	}

	public int getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(int auditStatus) {
		this.auditStatus = auditStatus;
	}

	public Integer getAuthState() {
		return authState;
	}

	public void setAuthState(Integer authState) {
		this.authState = authState;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}

	/**
	 * Returns the latitude field: balance and latitude are one stored value, so setLatitude
	 * changes the balance and setBalance changes the latitude.
	 */
	public Double getBalance() {
		return latitude;
	}

	/**
	 * Accepts any Number, stores its double value and keeps null as null; for example an Integer
	 * 23 is stored as 23.0 and read back by both getBalance and getLatitude.
	 */
	public void setBalance(Number balance) {
		this.latitude = balance == null ? null : balance.doubleValue();
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public int getChatLimitFlag() {
		return chatLimitFlag;
	}

	public void setChatLimitFlag(int chatLimitFlag) {
		this.chatLimitFlag = chatLimitFlag;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Returns the longitude field, so coins and longitude are one stored value.
	 */
	public Double getCoins() {
		return longitude;
	}

	/**
	 * Same widening as setBalance: a Long 5 becomes 5.0 and null clears the value.
	 */
	public void setCoins(Number coins) {
		this.longitude = coins == null ? null : coins.doubleValue();
	}

	public Integer getCredit() {
		return credit;
	}

	public void setCredit(Integer credit) {
		this.credit = credit;
	}

	public Integer getCurrencyType() {
		return currencyType;
	}

	public void setCurrencyType(Integer currencyType) {
		this.currencyType = currencyType;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public Integer getEducation() {
		return education;
	}

	public void setEducation(Integer education) {
		this.education = education;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	/**
	 * Gives the education code as a primitive, using 0 when none is set: null yields 0 and 3
	 * yields 3, unlike getEducation, which returns null.
	 */
	public int getEducationIndex() {
		return education != null ? education : 0;
	}

	public String getFrequentPlace() {
		return frequentPlace;
	}

	public void setFrequentPlace(String frequentPlace) {
		this.frequentPlace = frequentPlace;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(long goodsId) {
		this.goodsId = goodsId;
	}

	/**
	 * Stores the caller's map itself, so later changes made through either reference are seen
	 * through both.
	 */
	public void setGoodsMap(ConcurrentHashMap<Integer,Goods> goodsMap) {
		this.goodsMap = goodsMap;
	}

	public Integer getGreetState() {
		return greetState;
	}

	public void setGreetState(Integer greetState) {
		this.greetState = greetState;
	}

	public int getGreetType() {
		return greetType;
	}

	public void setGreetType(int greetType) {
		this.greetType = greetType;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getHeadPicUrl() {
		return headPicUrl;
	}

	public void setHeadPicUrl(String headPicUrl) {
		this.headPicUrl = headPicUrl;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public Double getHeight() {
		return height;
	}

	public void setHeight(Double height) {
		this.height = height;
	}

	public String getHobbyText() {
		return hobbyText;
	}

	public void setHobbyText(String hobbyText) {
		this.hobbyText = hobbyText;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getIncome() {
		return income;
	}

	public void setIncome(Integer income) {
		this.income = income;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public Integer getLabelType() {
		return labelType;
	}

	public void setLabelType(Integer labelType) {
		this.labelType = labelType;
	}

	public void setLastLogin(String lastLogin) {
		this.lastLogin = lastLogin;
	}

	/**
	 * Same stored value as getBalance.
	 */
	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	/**
	 * Writes callType, the same field as setCallType and setType.
	 */
	public void setLoginType(int loginType) {
		this.callType = loginType;
	}

	/**
	 * Same stored value as getCoins.
	 */
	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Integer getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(Integer maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public Integer getMarriage() {
		return marriage;
	}

	public void setMarriage(Integer marriage) {
		this.marriage = marriage;
	}

	public Double getMoney() {
		return money;
	}

	public void setMoney(Double money) {
		this.money = money;
	}

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public Integer getOnlineState() {
		return onlineState;
	}

	public void setOnlineState(Integer onlineState) {
		this.onlineState = onlineState;
	}

	public Integer getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(Integer onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setPhpSessionId(String phpSessionId) {
		this.phpSessionId = phpSessionId;
	}

	public Integer getPromptState() {
		return promptState;
	}

	public void setPromptState(Integer promptState) {
		this.promptState = promptState;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getReplyStatus() {
		return replyStatus;
	}

	public void setReplyStatus(Integer replyStatus) {
		this.replyStatus = replyStatus;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Integer getTagIndex() {
		return tagIndex;
	}

	public void setTagIndex(Integer tagIndex) {
		this.tagIndex = tagIndex;
	}

	public Integer getTemperament() {
		return temperament;
	}

	public void setTemperament(Integer temperament) {
		this.temperament = temperament;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Reads callType, so it returns whatever setCallType, setLoginType or setType last wrote.
	 */
	public int getType() {
		return callType;
	}

	public void setType(int type) {
		this.callType = type;
	}

	/**
	 * Reads id, the same field as getId.
	 */
	public Long getUserId() {
		return id;
	}

	/**
	 * Writes id, so getId returns this value too.
	 */
	public void setUserId(Long userId) {
		this.id = userId;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Long getVipId() {
		return vipId;
	}

	public String getVipEndDate() {
		return vipEndDate;
	}

	public void setVipEndDate(String vipEndDate) {
		this.vipEndDate = vipEndDate;
	}

	public void setVipId(Long vipId) {
		this.vipId = vipId;
	}

	public Integer getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(Integer vipLevel) {
		this.vipLevel = vipLevel;
	}

	public int getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	/**
	 * Widens to a double, so 170 becomes 170.0, and keeps null as null. Both setHeight overloads
	 * write the same field, and a bare null argument needs a cast because it matches both
	 * overloads.
	 */
	public void setHeight(Integer height) {
		this.height = height == null ? null : height.doubleValue();
	}

	/**
	 * Appends fifteen profile fields to an empty string in a fixed order with no separator; null
	 * fields appear as the text null and Double fields keep their decimal point. For example, sex
	 * 1 and nickname Ann with every other field unset give 1Ann followed by thirteen nulls.
	 * Changing any of these fields or their order changes the result.
	 */
	public String getProfileDigest() {
		return "" + sex + nickname + birthday + signature + temperament + maritalStatus + height + weight
				+ occupation + province + city + interest + frequentPlace + education + income;
	}
}

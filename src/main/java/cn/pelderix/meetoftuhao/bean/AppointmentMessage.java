/*
 * Holds one appointment record as a plain serializable bean. Each field is private and has one
 * getter and setter pair that reads or writes it directly, with no checks, defaults or derived
 * values. Nested data hangs off it as references to other beans: the poster's User, an Ad, a
 * ReplyData, and lists of Comments and DateTheme entries. Boxed fields such as id, status or
 * latitude read back as null until set. Primitive fields such as age, endTime or joinCount read
 * back as 0 or false, so callers must null-check only the boxed ones before unboxing.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance also serializes every non-null nested bean and list element. Each of
 * those objects must therefore be serializable too, or writeObject fails with
 * NotSerializableException.
 */
public class AppointmentMessage implements Serializable {

	private Ad ad;
	private String address;
	private int age;
	private String avatar;
	private Integer category;
	private boolean checked;
	/**
	 * This list and the comments field below are two independent references. Setting one leaves
	 * the other untouched.
	 */
	private List<Comments> commentList;
	/**
	 * A stored count that nothing here ties to the size of either comment list, so it changes only
	 * through setCommentNum.
	 */
	private int commentNum;
	private List<Comments> comments;
	/**
	 * Primitive, so an unset creation time is 0 rather than null. endTime behaves the same way,
	 * while startTime and sendTime are boxed and can be null.
	 */
	private long createTime;
	private Long dateId;
	/**
	 * Text kept apart from the numeric startTime and endTime; no code here keeps the text and the
	 * numbers in step.
	 */
	private String dateTime;
	private int dateType;
	private long endTime;
	private Integer gender;
	private Long id;
	private String image;
	private int joinCount;
	/**
	 * Latitude and longitude are boxed, so a missing coordinate stays null instead of 0.0, which
	 * is a real point on the map.
	 */
	private Double latitude;
	private Integer level;
	private int likeNum;
	private Double longitude;
	/**
	 * Two capacity fields of different types: maxCount can be null, while maxPeople defaults to 0.
	 * Each is stored on its own.
	 */
	private Integer maxCount;
	private int maxPeople;
	private String name;
	private String nickname;
	private String note;
	private int payType;
	private String phone;
	private String place;
	private long placeId;
	private Double price;
	/**
	 * rank, rate and rating are three separate fields of three types (Integer, Double, int).
	 * Setting one never updates the others.
	 */
	private Integer rank;
	private Double rate;
	private int rating;
	private int replyCount;
	private ReplyData replyData;
	private int score;
	private Long sendTime;
	private Integer sortIndex;
	private Long startTime;
	/**
	 * status can be null, while statusFlag defaults to 0. They are independent values.
	 */
	private Integer status;
	private int statusFlag;
	private String summary;
	private String theme;
	private List<DateTheme> themeList;
	private int timeSlot;
	private String title;
	/**
	 * typeName is stored separately and is not derived from type, so a caller that changes one
	 * must set the other as well.
	 */
	private Integer type;
	private String typeName;
	/**
	 * Holds the User object itself, so changes made to it through getUser are visible through this
	 * bean.
	 */
	private User user;
	private int viewCount;
	private Integer visitCount;

	public Ad getAd() {
		return ad;
	}

	public void setAd(Ad ad) {
		this.ad = ad;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public Integer getCategory() {
		return category;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller that adds or removes entries changes
	 * this bean.
	 */
	public List<Comments> getCommentList() {
		return commentList;
	}

	/**
	 * Stores the caller's list reference as given. A null list is accepted and later returned as
	 * null.
	 */
	public void setCommentList(List<Comments> commentList) {
		this.commentList = commentList;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public List<Comments> getComments() {
		return comments;
	}

	public void setComments(List<Comments> comments) {
		this.comments = comments;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * May return null; unboxing the result straight into a long then throws NullPointerException.
	 */
	public Long getDateId() {
		return dateId;
	}

	public void setDateId(Long dateId) {
		this.dateId = dateId;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public int getDateType() {
		return dateType;
	}

	public void setDateType(int dateType) {
		this.dateType = dateType;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}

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

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Integer getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(Integer maxCount) {
		this.maxCount = maxCount;
	}

	public int getMaxPeople() {
		return maxPeople;
	}

	public void setMaxPeople(int maxPeople) {
		this.maxPeople = maxPeople;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public long getPlaceId() {
		return placeId;
	}

	public void setPlaceId(long placeId) {
		this.placeId = placeId;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public Double getRate() {
		return rate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public ReplyData getReplyData() {
		return replyData;
	}

	public void setReplyData(ReplyData replyData) {
		this.replyData = replyData;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public Long getSendTime() {
		return sendTime;
	}

	public void setSendTime(Long sendTime) {
		this.sendTime = sendTime;
	}

	public Integer getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(Integer sortIndex) {
		this.sortIndex = sortIndex;
	}

	/**
	 * Boxed, unlike endTime, so an unset start reads as null while an unset end reads as 0.
	 */
	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public int getStatusFlag() {
		return statusFlag;
	}

	public void setStatusFlag(int statusFlag) {
		this.statusFlag = statusFlag;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	/**
	 * Returns the same list object that setThemeList stored, or null if none was set.
	 */
	public List<DateTheme> getThemeList() {
		return themeList;
	}

	public void setThemeList(List<DateTheme> themeList) {
		this.themeList = themeList;
	}

	public int getTimeSlot() {
		return timeSlot;
	}

	public void setTimeSlot(int timeSlot) {
		this.timeSlot = timeSlot;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public Integer getVisitCount() {
		return visitCount;
	}

	public void setVisitCount(Integer visitCount) {
		this.visitCount = visitCount;
	}
}

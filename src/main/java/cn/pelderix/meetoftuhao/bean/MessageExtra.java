/*
 * Extra data attached to a message: question fields (an id, options and a boxed answer), a date
 * id, an inviter id, goods, a greeting, counts and text fields. Every member is a plain field with
 * matching accessors; none validates or derives a value.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

public class MessageExtra implements Serializable {

	/**
	 * Boxed so it can be null, which the primitive fields cannot be; unboxing a null answer into
	 * an int throws NullPointerException, so check for null first.
	 */
	private Integer answer;
	private String content;
	private int count;
	private long dateId;
	/**
	 * A long time value stored as given; no method here compares it with the current time.
	 */
	private long expireTime;
	private String fromName;
	private Goods goods;
	private String greeting;
	private long inviterId;
	/**
	 * The options list is kept by reference: the setter stores the caller's list and the getter
	 * returns that same list, so a change made through either side is seen by both.
	 */
	private List<QuestionOption> options;
	private long questionId;
	private boolean reported;
	private String requestId;
	private int source;
	private String title;
	private String type;

	public Integer getAnswer() {
		return answer;
	}

	public void setAnswer(Integer answer) {
		this.answer = answer;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getDateId() {
		return dateId;
	}

	public void setDateId(long dateId) {
		this.dateId = dateId;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public Goods getGoods() {
		return goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	public String getGreeting() {
		return greeting;
	}

	public void setGreeting(String greeting) {
		this.greeting = greeting;
	}

	public long getInviterId() {
		return inviterId;
	}

	public void setInviterId(long inviterId) {
		this.inviterId = inviterId;
	}

	public List<QuestionOption> getOptions() {
		return options;
	}

	public void setOptions(List<QuestionOption> options) {
		this.options = options;
	}

	public long getQuestionId() {
		return questionId;
	}

	public void setQuestionId(long questionId) {
		this.questionId = questionId;
	}

	public boolean isReported() {
		return reported;
	}

	public void setReported(boolean reported) {
		this.reported = reported;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

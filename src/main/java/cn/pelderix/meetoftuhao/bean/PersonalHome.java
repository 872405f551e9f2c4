/*
 * Bundles what one user's personal page shows: the user, age, income, score, pictures, tags, a
 * dynamic, an appointment, a theme, counts and two times. Every member is a stored field with
 * direct accessors; nothing is computed, and unset references read back as null.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

public class PersonalHome implements Serializable {

	private int age;
	private AppointmentMessage appointment;
	private Dynamic dynamic;
	/**
	 * fansCount, followCount, rank and weight are boxed Integers that may be null, unlike the
	 * primitive age and income, which default to 0; unbox them only after a null check.
	 */
	private Integer fansCount;
	private Integer followCount;
	private int income;
	private List<Pic> pics;
	private Integer rank;
	private double score;
	/**
	 * The tags array is stored and returned as the same reference, so writing into the returned
	 * array changes this object.
	 */
	private String[] tags;
	private DateTheme theme;
	/**
	 * updateTime and visitTime are separate long values, each 0 until set.
	 */
	private long updateTime;
	private User user;
	private long visitTime;
	private Integer weight;

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public AppointmentMessage getAppointment() {
		return appointment;
	}

	public void setAppointment(AppointmentMessage appointment) {
		this.appointment = appointment;
	}

	public Dynamic getDynamic() {
		return dynamic;
	}

	public void setDynamic(Dynamic dynamic) {
		this.dynamic = dynamic;
	}

	public Integer getFansCount() {
		return fansCount;
	}

	public void setFansCount(Integer fansCount) {
		this.fansCount = fansCount;
	}

	public Integer getFollowCount() {
		return followCount;
	}

	public void setFollowCount(Integer followCount) {
		this.followCount = followCount;
	}

	public int getIncome() {
		return income;
	}

	public void setIncome(int income) {
		this.income = income;
	}

	public List<Pic> getPics() {
		return pics;
	}

	public void setPics(List<Pic> pics) {
		this.pics = pics;
	}

	public Integer getRank() {
		return rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public DateTheme getTheme() {
		return theme;
	}

	public void setTheme(DateTheme theme) {
		this.theme = theme;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public long getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(long visitTime) {
		this.visitTime = visitTime;
	}

	public Integer getWeight() {
		return weight;
	}

	public void setWeight(Integer weight) {
		this.weight = weight;
	}
}

package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class CreateDate implements Serializable {

	public int ageMax;
	public int ageMin;
	public String city;
	public String content;
	public int costType;
	public String dateInfo;
	public int dateType;
	public long deadline;
	public double deductibleCoin;
	public long endTime;
	public int gender;
	public int heightMin;
	public String imageUrl;
	public int incomeMax;
	public int incomeMin;
	public double latitude;
	public String location;
	public double longitude;
	public double payCoin;
	public String remark;
	public long startTime;
	public String title;
}

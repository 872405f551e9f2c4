/*
 * Describes one publish request as PublishTask processes it. type selects the flow in
 * PublishTask.run: 0 publishes directly, 1 compresses and uploads the images list first, and 2
 * uploads the single file named by extra. privacy doubles as the result status: PublishTask sets 2
 * on failure and 1 on success, and on success removes the instance from
 * PublishQueue.pendingPublishes. For type 2, placeName, cityName, address and district are filled
 * from the upload response before publishing. The class has no setters for latitude and longitude,
 * so they read 0.0 unless assigned by other means.
 */
package cn.pelderix.meetoftuhao.module.dynamic.bean;

import cn.pelderix.meetoftuhao.Strings;

import java.io.Serializable;
import java.util.List;

public class PublishStateBean implements Serializable {
	private static final long serialVersionUID = 7419228452229210970L;
	private int type;
	private String content;
	private Integer topicId;
	private List<String> topicNames;
	/**
	 * Written by PublishTask as a status: 2 after failure, 1 after success.
	 */
	private int privacy;
	private int channel;
	/**
	 * For type 2 this is the path of the file handed to the image upload request.
	 */
	private String extra;
	private Double score;
	private String tag;
	/**
	 * A non-empty value makes PublishTask.uploadImage skip the upload and publish directly,
	 * because the upload response is what sets it.
	 */
	private String placeName;
	private String cityName;
	private String address;
	private String district;
	/**
	 * Must be non-null for type 1, since uploadImages and the 201 handler call size() on it
	 * without a check.
	 */
	private List<PublishImgFileBean> images;
	private double latitude;
	private double longitude;
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Integer getTopicId() {
		return topicId;
	}
	public void setTopicId(Integer topicId) {
		this.topicId = topicId;
	}
	public List<String> getTopicNames() {
		return topicNames;
	}
	public void setTopicNames(List<String> topicNames) {
		this.topicNames = topicNames;
	}
	public int getPrivacy() {
		return privacy;
	}
	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public Double getScore() {
		return score;
	}
	public void setScore(Double score) {
		this.score = score;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getPlaceName() {
		return placeName;
	}
	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public List<PublishImgFileBean> getImages() {
		return images;
	}
	public void setImages(List<PublishImgFileBean> images) {
		this.images = images;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	
	/**
	 * Appends type, content, topicId, channel, extra, score, tag and placeName. When images is
	 * non-empty it adds the image count and then each image's own string, prefixed by its index.
	 * privacy, topicNames and the location fields are left out.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(Strings.decode("")+type);
		sb.append(Strings.decode("")+content);
		sb.append(Strings.decode("")+topicId);
		sb.append(Strings.decode("")+channel);
		sb.append(Strings.decode("")+extra);
		sb.append(Strings.decode("")+score);
		sb.append(Strings.decode("")+tag);
		sb.append(Strings.decode("")+placeName);
		if (images!=null && !images.isEmpty()) {
			sb.append(Strings.decode("")+images.size());
			for (int i = 0; i < images.size(); i++) {
				sb.append(i+Strings.decode("")+images.get(i).toString());
			}
			sb.append(Strings.decode(""));
		}
		return sb.toString();
	}
	
}

/*
 * Tracks one image through a multi-image publish. sourcePath is the original file, and localPath
 * is the compressed copy that PublishTask.compressImage writes. quality is the JPEG quality used
 * for that copy, and width and height are replaced when the downscaled fallback is taken. A
 * non-empty uploadedUrl marks the image as already uploaded, so compression skips it and
 * uploadImages counts it as done. After publishing, url, thumbUrl and the dimensions are copied
 * into a MultiPictureBean.
 */
package cn.pelderix.meetoftuhao.module.dynamic.bean;

import cn.pelderix.meetoftuhao.Strings;

import java.io.Serializable;

public class PublishImgFileBean implements Serializable {

	private static final long serialVersionUID = -5326026218814308475L;
	private String sourcePath;
	private String localPath;
	private int quality;
	private double width;
	private double height;
	private String uploadedUrl;
	private String url;
	private String thumbUrl;
	
	public String getSourcePath() {
		return sourcePath;
	}
	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public int getQuality() {
		return quality;
	}
	public void setQuality(int quality) {
		this.quality = quality;
	}
	public double getWidth() {
		return width;
	}
	public void setWidth(double width) {
		this.width = width;
	}
	public double getHeight() {
		return height;
	}
	public void setHeight(double height) {
		this.height = height;
	}
	public String getUploadedUrl() {
		return uploadedUrl;
	}
	public void setUploadedUrl(String uploadedUrl) {
		this.uploadedUrl = uploadedUrl;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	@Override
	public String toString() {
		// Builds a log string by prefixing each value with a decoded string; localPath and quality
		// are left out.
		String info = Strings.decode("")+sourcePath;
		info += Strings.decode("")+width;
		info += Strings.decode("")+height;
		info += Strings.decode("")+uploadedUrl;
		info += Strings.decode("")+url;
		info += Strings.decode("")+thumbUrl;
		return info;
	}
	

}

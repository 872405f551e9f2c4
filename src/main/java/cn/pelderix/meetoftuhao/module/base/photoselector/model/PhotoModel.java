/*
 * Holds one photo's file path, fixed at construction, and a checked flag the selector toggles.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.model;

/**
 * 照片墙中的一张照片：文件路径与是否选中
 */
public class PhotoModel {

	private String originalPath;
	private boolean checked;

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}

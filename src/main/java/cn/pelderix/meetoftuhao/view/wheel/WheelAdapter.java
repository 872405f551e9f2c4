/*
 * Contract the wheel reads from: item count, item text by index, and the longest item's length
 * used for sizing.
 */
package cn.pelderix.meetoftuhao.view.wheel;

/**
 * 滚轮的数据
 */
public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);

	/** 最长一项的字数，用于计算滚轮宽度 */
	int getMaximumLength();
}

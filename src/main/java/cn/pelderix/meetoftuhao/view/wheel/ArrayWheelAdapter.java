/*
 * Backs a wheel with a fixed String array, so the count, the items and the longest length are all
 * read from the same array.
 */
package cn.pelderix.meetoftuhao.view.wheel;

/**
 * 以字符串数组为数据的滚轮适配器
 */
public class ArrayWheelAdapter implements WheelAdapter {

	private String[] items;

	public ArrayWheelAdapter(String[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return items[index];
	}

	@Override
	public int getMaximumLength() {
		// Length in chars of the longest item. An empty array gives 0, which makes the wheel's
		// measured width just its padding.
		int max = 0;
		for (String item : items) {
			max = Math.max(max, item.length());
		}
		return max;
	}
}

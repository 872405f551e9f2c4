/*
 * Describes one present: name, icon, price, charm, count, stock, an enabled flag and two int ids.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class Present implements Serializable {

	private int charm;
	private int count;
	/**
	 * enabled and stock are kept apart, so enabled can be true while stock is 0; no method ties
	 * one to the other.
	 */
	private boolean enabled;
	private String icon;
	/**
	 * id and presentId are independent ints; code that matches presents must choose which one to
	 * compare.
	 */
	private int id;
	private String name;
	private int presentId;
	private int price;
	/**
	 * Selection flag written through setSelected; it starts false.
	 */
	private boolean selected;
	private int stock;

	public int getCharm() {
		return charm;
	}

	public void setCharm(int charm) {
		this.charm = charm;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPresentId() {
		return presentId;
	}

	public void setPresentId(int presentId) {
		this.presentId = presentId;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}
}

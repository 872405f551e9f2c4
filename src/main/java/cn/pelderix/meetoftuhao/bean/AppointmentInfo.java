/*
 * Mutable holder for one appointment: an id, a status code, an address, a price and a count, plus
 * an AppointmentMessage and a note.
 */
package cn.pelderix.meetoftuhao.bean;

public class AppointmentInfo {

	private int id;
	private AppointmentMessage message;
	private String note;
	private int status;
	
	private String address;
	private Double price;

	/**
	 * count and price are boxed and stay null until set, while the int fields id and status start
	 * at 0.
	 */
	private Integer count;

	public void setCount(Integer count) {
		this.count = count;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns the field that setMessage writes; the getter and setter names differ, so rename both
	 * together.
	 */
	public AppointmentMessage getDateInfo() {
		return message;
	}

	public void setMessage(AppointmentMessage message) {
		this.message = message;
	}


	public void setNote(String note) {
		this.note = note;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}

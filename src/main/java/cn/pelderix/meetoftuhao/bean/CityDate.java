package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

public class CityDate implements Serializable {

	private boolean finished;
	private List<AppointmentMessage> messages;
	private int page;

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public List<AppointmentMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<AppointmentMessage> messages) {
		this.messages = messages;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}

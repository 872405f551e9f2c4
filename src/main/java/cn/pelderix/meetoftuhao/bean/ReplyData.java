/*
 * Pairs one reply message with a list of users; both are stored by reference as given and read
 * back as null until set.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

public class ReplyData implements Serializable {

	private ReplyMessage message;
	private List<User> users;

	public ReplyMessage getMessage() {
		return message;
	}

	public void setMessage(ReplyMessage message) {
		this.message = message;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}
}

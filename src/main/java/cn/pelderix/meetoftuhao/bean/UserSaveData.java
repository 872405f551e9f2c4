/*
 * Serializable pair of one user config and one user object.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class UserSaveData implements Serializable {

	public UserDataConfig config;
	public User user;
}

package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class Comments implements Serializable {

	private Long commentId;
	private String content;
	private int likeCount;
	private String nickname;
	private Long parentId;
	private Integer position;
	private int replyCount;
	private String time;
	private User user;

	public Comments() {
	}

	public Comments(User user, String content, String time, long commentId, long parentId, int position) {
		this.user = user;
		this.content = content;
		this.time = time;
		this.commentId = commentId;
		this.parentId = parentId;
		this.position = position;
	}

	public Long getCommentId() {
		return commentId;
	}

	public void setCommentId(Long commentId) {
		this.commentId = commentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}

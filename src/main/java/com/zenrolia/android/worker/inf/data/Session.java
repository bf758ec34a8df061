package com.zenrolia.android.worker.inf.data;

/**
 * The logged-in worker: the user and the token the login answered, saved by SessionService.
 */
public class Session {
	private User user;
	private String token;
	private long createdTime;
	private Boolean flag;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public void setFlag(Boolean flag) {
		this.flag = flag;
	}
}

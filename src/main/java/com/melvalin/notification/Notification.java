/*
 * One notification from the API: its numeric id and title.
 */
package com.melvalin.notification;

public class Notification {

	private int mId;
	private String mTitle;

	public Notification(int id, String title) {
		mId = id;
		mTitle = title;
	}

	public int getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}
}

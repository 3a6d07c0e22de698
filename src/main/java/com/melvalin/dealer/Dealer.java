package com.melvalin.dealer;

/**
 * A dealer whose content the app shows. Dealers sort by name.
 */
public class Dealer implements Comparable<Dealer> {

	private String mId;
	private String mCode;
	private String mName;
	private String mFlurryApiKey;

	public Dealer(String id, String code, String name) {
		mId = id;
		mCode = code;
		mName = name;
	}

	public String getId() {
		return mId;
	}

	public String getCode() {
		return mCode;
	}

	public String getName() {
		return mName;
	}

	public String getFlurryApiKey() {
		return mFlurryApiKey;
	}

	public void setFlurryApiKey(String flurryApiKey) {
		mFlurryApiKey = flurryApiKey;
	}

	@Override
	public int compareTo(Dealer another) {
		return mName.compareToIgnoreCase(another.mName);
	}

	/**
	 * The list rows and their filter show the name.
	 */
	@Override
	public String toString() {
		return mName;
	}
}

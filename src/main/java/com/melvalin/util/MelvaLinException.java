package com.melvalin.util;

/**
 * The application's checked exception: a message for the user and the failure behind it.
 */
public class MelvaLinException extends Exception {

	private static final long serialVersionUID = 1L;

	public MelvaLinException(String message, Throwable cause) {
		super(message, cause);
	}
}

package com.pelsaria.aagapp.util;

/**
 * Checked exception that carries only a message.
 */
public class MyNetWorkException extends Exception {

	private static final long serialVersionUID = -2873737599578662995L;

	/**
	 * Constructor
	 *
	 * @param msg - custom exception message
	 */
	public MyNetWorkException(String msg) {
		super(msg);
	}

}

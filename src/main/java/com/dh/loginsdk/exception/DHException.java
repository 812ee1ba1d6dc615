/*
 * Checked exception that carries only a message, with no cause.
 */
package com.dh.loginsdk.exception;

public class DHException extends Exception {

	private static final long serialVersionUID = 1L;

	public DHException(String message) {
		super(message);
	}

}

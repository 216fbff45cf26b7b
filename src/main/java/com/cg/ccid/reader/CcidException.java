/*
 * Unchecked exception for failed reader exchanges, carrying an integer error code that stays 0
 * unless a caller sets it.
 */
package com.cg.ccid.reader;

/**
 * CCID Exception object.
 *
 */
public final class CcidException extends RuntimeException {
	private int errorCode = 0;

	public final int getErrorCode() {
		return errorCode;
	}

	public final void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}

package com.vmware.sdkclient.exceptions;

/**
 * Custom exception to be thrown by {@link com.vmware.sdkclient.utils.Assert} methods.
 *
 */
public class AssertException extends RuntimeException {

	/**
	 * Extends RuntimeException, so a failed assertion propagates without any throws clause.
	 */
	private static final long serialVersionUID = -4443654336887843560L;

	/**
	 * Default constructor for AssertException.
	 *
	 * @param message
	 *            message for the exception
	 */
	public AssertException(final String message) {
		super(message);
	}
}

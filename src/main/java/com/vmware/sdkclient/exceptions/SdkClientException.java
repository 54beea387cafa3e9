package com.vmware.sdkclient.exceptions;

/**
 * Custom exception to be thrown by SDK Client libraries.
 *
 */
public class SdkClientException extends RuntimeException {

	private static final long serialVersionUID = -4443654336887843560L;

	/**
	 * Default constructor for SdkClientException.
	 *
	 * @param message
	 *            message for the exception
	 */
	public SdkClientException(final String message) {
		super(message);
	}

	/**
	 * Wraps a cause; per Throwable, the message becomes the cause's toString, or null.
	 */
	public SdkClientException(final Throwable throwable) {
		super(throwable);
	}
}

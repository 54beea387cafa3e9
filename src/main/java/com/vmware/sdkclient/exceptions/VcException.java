package com.vmware.sdkclient.exceptions;

/**
 * Unchecked wrapper that carries only a cause; the message comes from it.
 */
public class VcException extends RuntimeException {

	private static final long serialVersionUID = -4443654336887843560L;

	/**
	 * Constructor for VcException wrapping a cause.
	 *
	 * @param throwable
	 *            cause of the exception
	 */
	public VcException(final Throwable throwable) {
		super(throwable);
	}

}

/*
 * IOException that carries the HTTP status code of a failed request along with its message and an
 * optional cause.
 */
package com.bralador.mobile.api.util;

import java.io.IOException;

public class HttpStatusException extends IOException {

	private static final long serialVersionUID = -1314352063241544690L;
	public final int responseCode;

	public HttpStatusException(final int respondCode, final String message, Throwable cause) {
		super(message);

		initCause(cause);
		this.responseCode = respondCode;
	}
}

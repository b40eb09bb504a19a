/*
 * Enumerates the License Service error kinds, each with a fixed numeric code from 32000 to 32005
 * that is sent back in error replies.
 */
package com.evrivo.migration;

/**
 * This class keeps the list of supported error code for License Service.
 */
public enum ServiceError {

	UNDEFINED_ERROR(32000),
	TIMEOUT(32001),
	IPC_ERROR(32002),
	INVALID_RESPONSE_FORMAT(32003),
	STANDALONE_NOT_SUPPORTED_LIC_SERVICE(32004),
	STANDALONE_LIC_SERVICE_ERROR(32005);

	public final int errorCode;

	ServiceError(int errorCode) {
		this.errorCode = errorCode;
	}
}

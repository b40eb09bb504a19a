/*
 * Holds no state; it can be built from outside only through the byte-taking constructor, which
 * just runs the private no-argument one.
 */
package com.evrivo.core.remote;

final class ConstructorGuard {
	private ConstructorGuard() {}

	ConstructorGuard(byte marker) {
		this();
	}
}

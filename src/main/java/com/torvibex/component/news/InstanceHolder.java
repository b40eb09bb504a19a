package com.torvibex.component.news;

/**
 * A final class with one private static volatile self-typed field, initially null.
 */
public final class InstanceHolder {

	private static volatile InstanceHolder instance = null;

}

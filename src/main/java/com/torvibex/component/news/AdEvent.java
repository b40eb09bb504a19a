/*
 * Kinds of news and banner interactions; AdsApiClient maps each to a name.
 */
package com.torvibex.component.news;

public enum AdEvent {

	AllNewsViewed,

	BannerViewed,

	NewsViewed,

	BannerClicked,

	NewLinkClicked,

}

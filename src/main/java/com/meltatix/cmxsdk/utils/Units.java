/*
 * Five measurement units, physical lengths plus pixels, as enum constants.
 */
package com.meltatix.cmxsdk.utils;

public enum Units {
	METERS , FEET , INCHES , CM , PIXELS;
}

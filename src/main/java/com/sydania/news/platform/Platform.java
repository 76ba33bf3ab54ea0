package com.sydania.news.platform;

/**
 * Various platforms where news app runs.
 *
 */
public enum Platform {
	ANDROID,
	FIRE_TV
}

/*
 * Maps a string id to a string; ServiceLocator holds two, buildInfo and translator.
 */
package com.belsavik.platform.services;

public interface Localizer {
	String localize(String stringId);

}

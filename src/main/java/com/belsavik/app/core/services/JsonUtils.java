package com.belsavik.app.core.services;

/**
 * JSON helper slot of AppServices.
 */
public final class JsonUtils {
}

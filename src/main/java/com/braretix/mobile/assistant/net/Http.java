package com.braretix.mobile.assistant.net;

/**
 * The app's name for the shared HTTP layer; every overload is the common one.
 */
public class Http extends com.braretix.mobile.common.net.Http {
}

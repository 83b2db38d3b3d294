package com.dalrolia.mobile.sdk.facebook;

/**
 * Stand-in for the Facebook sample base request listener (Facebook's service is not rebuilt).
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}

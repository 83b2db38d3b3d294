package com.dalrolia.mobile.sdk.facebook;

/**
 * Stand-in for the Facebook sample base dialog listener (Facebook's service is not rebuilt).
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {
}

package com.peldadex.sdk;

/**
 * Payment parameters handed to the optional adjust module (AdUtils.event).
 */
public class PayParams {
}

package com.telrivo.oppatank.google;

/**
 * A receipt verification result (Converter.fromJson2VerifyReceipt).
 */
public class VerifyReceipt {
}

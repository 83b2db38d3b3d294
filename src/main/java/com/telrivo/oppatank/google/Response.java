package com.telrivo.oppatank.google;

/**
 * A billing response (Converter.fromJson).
 */
public class Response {
}

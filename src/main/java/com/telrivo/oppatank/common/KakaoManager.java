/*
 * Empty class with no fields or methods; nothing here runs.
 */
package com.telrivo.oppatank.common;

public class KakaoManager {

}

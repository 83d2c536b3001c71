/*
 * Four fixed platform constants, declared in order from IPHONE to ANDROID_PHONE.
 */
package com.bralador.xplat.core;

public enum VideoPlatformType {
    IPHONE,
    IPHONE_TEST,
    IPAD,
    ANDROID_PHONE;
}

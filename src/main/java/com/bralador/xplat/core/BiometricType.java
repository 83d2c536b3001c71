/*
 * Three kinds of biometric factor, with NONE meaning no factor.
 */
package com.bralador.xplat.core;

@SuppressWarnings("deprecation")
public enum BiometricType {
    FACE,
    TOUCH,
    NONE;
}

/*
 * Fieldless marker type; receivers learn only that an instance was delivered.
 */
package com.bralador.mobile.event;

public class LoginEvent {
}

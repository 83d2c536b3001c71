/*
 * Empty type with no fields and only the default constructor.
 */
package com.bralador.mobile.events;

public class VendorSurrogateIdEvent {
}

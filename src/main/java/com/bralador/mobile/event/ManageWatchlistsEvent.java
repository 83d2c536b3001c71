/*
 * Empty marker class with no fields or methods, so only its type carries information.
 */
package com.bralador.mobile.event;

public class ManageWatchlistsEvent {

}

package com.bralador.mobile.event;

/**
 * A light weight event to let other classes listen for updates in the Unread Count value.
 */
public class MessageCountUpdateEvent {

}

package com.bralador.mobile.event

/**
 * Notifies listeners that Firebase data has been updated.
 */
class FirebaseDataUpdateEvent

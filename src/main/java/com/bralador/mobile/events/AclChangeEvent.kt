/*
 * Has no fields; equality is by identity, so instances differ only as objects.
 */
package com.bralador.mobile.events

class AclChangeEvent

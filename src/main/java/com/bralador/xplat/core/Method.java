package com.bralador.xplat.core;

/**
 * Enumeration of methods used in HTTP requests.
 */
public enum Method
{
    GET,
    POST,
    DELETE,
    PUT,
    MULTIPART,
    /**
     * NIL is a real constant, so "no method" can be expressed without using null.
     */
    NIL
}

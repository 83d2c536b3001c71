/*
 * Request kinds that Connection turns into transport methods and bodies.
 */
package com.bralador.mobile.api.util;

public enum Method {
  GET,
  POST,
  PUT,
  DELETE,
  MULTIPART
}

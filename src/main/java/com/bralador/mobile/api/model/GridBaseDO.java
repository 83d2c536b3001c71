/*
 * Error flag, message and account number. isError is true only when the flag is exactly "NOK".
 */
package com.bralador.mobile.api.model;

public class GridBaseDO
{
  public String errorFlag;
  public String errorMsg;
  public String accountNumber;
  
  public boolean isError()
  {
    return "NOK".equals(errorFlag);
  }
}

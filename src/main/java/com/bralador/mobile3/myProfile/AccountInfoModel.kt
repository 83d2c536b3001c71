/*
 * Plain value type holding an account's name, type, number and user id, with equality, hashing and
 * copy generated from those four fields.
 */
package com.bralador.mobile3.myProfile

data class AccountInfoModel(val acctName: String, val acctType: String, val acctNum : String, val userId : String)

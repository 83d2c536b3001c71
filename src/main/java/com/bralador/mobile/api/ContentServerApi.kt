/*
 * Maps a nullable path to nullable data; two other calls return nothing.
 */
package com.bralador.mobile.api

interface ContentServerApi {

    fun getContentServerUrlData(path: String?): String?

    fun getBalancesDefinitions()

    fun getMoneyMarketRules()
}

/*
 * Builds a new Gson on each call that leaves HTML characters unescaped and parses
 * OrderStatusListDO through OrderStatusDeserializer.
 */
package com.bralador.mobile.api.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.bralador.mobile.api.model.OrderStatusListDO

object OrderStatusGsonBuilder {

    fun create(): Gson {
        return GsonBuilder().run {
            disableHtmlEscaping()
            registerTypeAdapter(OrderStatusListDO::class.java, OrderStatusDeserializer())
            create()
        }
    }

}

package com.bralador.mobile.model

/**
 * Model class to regroup the buying power data into one class.
 */
data class BuyingPowerItem(val displayTextIdName: String, val amount: Double)

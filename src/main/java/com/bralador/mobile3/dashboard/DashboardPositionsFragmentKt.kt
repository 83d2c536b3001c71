/*
 * Holds the tag used to register the dashboard's positions child fragment.
 */
@file:JvmName("DashboardPositionsFragmentKt")

package com.bralador.mobile3.dashboard

const val FRAGMENT_TAG_POSITIONS = "dashboard_position"

/*
 * An empty class with no properties, so instances carry no error details.
 */
package com.bralador.mobile.tdachart.event

class ComparisonChartErrorEvent

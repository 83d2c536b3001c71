package com.bralador.mobile.tdachart.event;

/**
 * An event used to indicate a chart step change.
 */
public class StepChangeEvent {
}

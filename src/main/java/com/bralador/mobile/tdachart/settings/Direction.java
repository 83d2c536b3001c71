/*
 * A three-way direction value: Up, Down or Neutral.
 */
package com.bralador.mobile.tdachart.settings;

public enum Direction {
	Up, Down, Neutral
}

/*
 * Four constants; NONE comes last here, at ordinal three.
 */
package com.bralador.xplat.core;

public enum LevelTwoType {
    NASDAQ,
    NYSE,
    OPTION,
    NONE
}

/*
 * Holds the screen positions of one item's open, high, low and close values plus its horizontal
 * position, and classifies the candle's direction from them. Series builds instances from vertical
 * axis positions, and the candlestick and OHLC series pass lists of them to DrawingUtil.
 */
package com.bralador.mobile.tdachart.series;

import com.bralador.mobile.tdachart.settings.Direction;

public class CandleStick {
    private float openPosition;
    private float highPosition;
    private float lowPosition;
    private float closePosition;
    private float xPosition;

    public CandleStick(float openPosition, float highPosition, float lowPosition, float closePosition, float xPosition) {
        this.openPosition = openPosition;
        this.highPosition = highPosition;
        this.lowPosition = lowPosition;
        this.closePosition = closePosition;
        this.xPosition = xPosition;
    }

    public float getOpenPosition() {
        return openPosition;
    }

    public void setOpenPosition(float openPosition) {
        this.openPosition = openPosition;
    }

    public float getHighPosition() {
        return highPosition;
    }

    public void setHighPosition(float highPosition) {
        this.highPosition = highPosition;
    }

    public float getLowPosition() {
        return lowPosition;
    }

    public void setLowPosition(float lowPosition) {
        this.lowPosition = lowPosition;
    }

    public float getClosePosition() {
        return closePosition;
    }

    public void setClosePosition(float closePosition) {
        this.closePosition = closePosition;
    }

    public float getXPosition() {
        return xPosition;
    }

    public void setXPosition(float xPosition) {
        this.xPosition = xPosition;
    }

    /**
     * This compares pixel positions, not prices, so which price move counts as Up depends on how
     * the vertical axis maps values. Equal positions give Neutral; an open position of 120 with a
     * close position of 80 gives Up, and the reverse gives Down.
     */
    public Direction getDirection() {
        if (this.openPosition == this.closePosition) {
            return Direction.Neutral;
        } else if (this.getOpenPosition() > this.getClosePosition()) {
            return Direction.Up;
        } else {
            return Direction.Down;
        }
    }

}

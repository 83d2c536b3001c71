package com.bralador.xplat.core.activities;

/** Interface allowing a view to be blurred */
public interface Blurrable {
  /**
   * Returns whether this view should be blurred or not
   *
   * @return Whether this view should be blurred or not
   */
  boolean isBlurry();

  /**
   * Sets whether or not this view should be blurred
   *
   * @param blurry Whether or not this view should be blurred
   */
  void setBlurry(boolean blurry);

  /**
   * Sets the radius of this view's blur
   *
   * @param blurRadius The new radius for this view's blur
   */
  void setBlurRadius(float blurRadius);

  /**
   * Sets the color of this view's blur overlay
   *
   * @param blurColor The new color for this view's blur overlay
   */
  void setBlurColor(int blurColor);
}

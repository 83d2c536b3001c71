/*
 * Lets a view register listeners for window attach and detach.
 */
package com.bralador.mobile3.actionbar;

public interface AnchorView {
    void addOnAttachStateChangeListener(OnAttachDetechListener listener);
    void removeOnAttachStateChangeListener(OnAttachDetechListener listener);
}

package com.bralador.xplat.core;

/**Kind of local settings storage.*/
@SuppressWarnings({"unused", "ALL"})
public enum SettingsType {
    // Declaration order fixes each ordinal, so reordering changes ordinal() values.
    NORMAL,
    SECURE
}

package com.bralador.xplat.core;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Abstract entry point for showing a EULA. The callback may be null, so implementations must cope
 * with that.
 */
public abstract class EulaService {

    /**
     * Display the given EULA page.
     *
     * @param eulaRequest The EULA request object, which contains the URL to the EULA page
     * @param eulaCallback The callback to be called when the page was accepted or if an error occurred
     */
    public abstract void showEula(final @Nonnull EulaRequest eulaRequest, final @CheckForNull EulaCallback eulaCallback);
}

/*
 * Abstract network layer that returns an HTTP response directly for each non-null request.
 */
package com.bralador.xplat.core;

import javax.annotation.Nonnull;

public abstract class Network {
    @Nonnull
    public abstract HttpResponse httpRequest(@Nonnull NetworkRequest request);

}

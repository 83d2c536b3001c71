package com.bralador.mobile.util

import com.bralador.mobile.Base

/**
 * A wrapper around static methods.
 */
open class StaticWrapper {
    /**
     * Open so a subclass can replace the call to Base.postEvent.
     */
    open fun postEvent(obj: Any) = Base.postEvent(obj)
}

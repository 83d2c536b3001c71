/*
 * Holds a pager tab's title string resource, its fragment class and its arguments.
 */
package com.bralador.mobile3.adapters

import android.os.Bundle

import androidx.fragment.app.Fragment

class TabInfo(val tabTextStringId: Int, val clazz: Class<out Fragment>?, val args: Bundle?) {
}

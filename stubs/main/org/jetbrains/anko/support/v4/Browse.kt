/* Replacement for Anko's Fragment.browse (library not served): opens a URL from a fragment. */
package org.jetbrains.anko.support.v4

import androidx.fragment.app.Fragment
import org.jetbrains.anko.browse as contextBrowse

fun Fragment.browse(url: String, newTask: Boolean = false): Boolean = requireActivity().contextBrowse(url, newTask)

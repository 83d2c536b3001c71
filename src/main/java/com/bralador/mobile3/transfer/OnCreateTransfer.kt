/*
 * Lets a host receive a request to create a transfer as two integer codes.
 */
package com.bralador.mobile3.transfer

interface OnCreateTransfer {
    fun onCreateTransfer(fragment: Int, type: Int)
}

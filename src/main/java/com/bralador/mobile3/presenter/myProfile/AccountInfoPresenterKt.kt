/*
 * Title-cases text word by word, turning "NEW YORK" into "New York"; only single spaces split
 * words.
 */
@file:JvmName("AccountInfoPresenterKt")

package com.bralador.mobile3.presenter.myProfile

fun String.titleCase(): String {
    val wordList: List<String> = this.split(" ")
    val resultList = wordList.map {
        it.lowercase().capitalize()
    }
    return resultList.joinToString(separator = " ")
}

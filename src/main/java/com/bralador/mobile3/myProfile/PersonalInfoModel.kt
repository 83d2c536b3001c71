/*
 * Holds a user's contact and address fields as strings. isBlank is true only when all seven fields
 * are empty or whitespace, so one filled field makes it false.
 */
package com.bralador.mobile3.myProfile

data class PersonalInfoModel(val city: String,
                             val state: String,
                             val zip: String,
                             val country: String,
                             val phoneNumber: String,
                             val primaryEmail: String,
                             val secondaryEmail: String) {
    fun isBlank() = city.isBlank() && state.isBlank() && zip.isBlank() && country.isBlank() && phoneNumber.isBlank() && primaryEmail.isBlank() && secondaryEmail.isBlank()
}

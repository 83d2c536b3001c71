/*
 * Gson model for transition hub data: one shared set of relative dates, one shared features block
 * and up to ten tranches. setSharedData fills each tranche from the shared values in place, so
 * callers read the result from _tranches afterwards. Where a tranche has a block, a fresh copy of
 * the shared block is made and the tranche's non-null fields overwrite it. Where a tranche lacks a
 * block, the shared instance itself is assigned, so those tranches hold references rather than
 * copies.
 */
package com.bralador.mobile3.schwabTransitionHub

import com.google.gson.annotations.SerializedName

class THData(
    @SerializedName(value = "sharedRelativeDates")
    var _sharedRelativeDates: RelativeDates?,
    @SerializedName(value = "sharedFeatures")
    var _sharedFeatures: THFeatures?,
    @SerializedName(value = "tranches")
    var _tranches: Tranches?


) {
    // Applies the shared relative dates and shared features to the tranches T0-T9
    fun setSharedData(): THData? {

        // If any of the three is missing, nothing is merged. For example, JSON with tranches and
        // sharedRelativeDates but no sharedFeatures leaves every tranche exactly as parsed.
        if (_tranches != null && _sharedFeatures != null && _sharedRelativeDates != null) {

            // Copy of the shared relative dates with the non-null values of the given dates applied
            fun processRelativeDates(relativeDatesPr: RelativeDates): RelativeDates? {
                // Builds a new RelativeDates from the shared values, so the shared dates object is
                // not edited. Example: shared _tDate A and _customDate1 B, with tranche _tDate C
                // and _customDate1 null, gives _tDate C and _customDate1 B.
                _sharedRelativeDates?.let { dates ->
                    return RelativeDates(
                        dates._cd1Date, dates._tDate, dates._oneWeekBefore, dates._threeFridaysBefore, dates._fridayBefore, dates._thursdayBefore,
                        dates._thursdayBefore3AM, dates._fridayBefore3AM, dates._sundayBefore, dates._transitionHub1, dates._transitionHub2,
                        dates._transitionHub3, dates._tenDaysBefore, dates._snoozeCLWEStart, dates._thursdayBefore8pm, dates._tradeAuthCheckReorderLastDate,
                        dates._customDate1, dates._customDate2, dates._customDate3, dates._customDate4, dates._customDate5, dates._customDate6,
                        dates._customDate7, dates._customDate8, dates._customDate9
                    ).apply {
                        // Only non-null tranche values win, so a tranche cannot blank out a shared
                        // date through this merge.
                        relativeDatesPr._cd1Date?.let { _cd1Date = it }
                        relativeDatesPr._tDate?.let { _tDate = it }
                        relativeDatesPr._oneWeekBefore?.let { _oneWeekBefore = it }
                        relativeDatesPr._threeFridaysBefore?.let { _threeFridaysBefore = it }
                        relativeDatesPr._fridayBefore?.let { _fridayBefore = it }
                        relativeDatesPr._thursdayBefore?.let { _thursdayBefore = it }
                        relativeDatesPr._thursdayBefore3AM?.let { _thursdayBefore3AM = it }
                        relativeDatesPr._fridayBefore3AM?.let { _fridayBefore3AM = it }
                        relativeDatesPr._sundayBefore?.let { _sundayBefore = it }
                        relativeDatesPr._transitionHub1?.let { _transitionHub1 = it }
                        relativeDatesPr._transitionHub2?.let { _transitionHub2 = it }
                        relativeDatesPr._transitionHub3?.let { _transitionHub3 = it }
                        relativeDatesPr._tenDaysBefore?.let { _tenDaysBefore = it }
                        relativeDatesPr._snoozeCLWEStart?.let { _snoozeCLWEStart = it }
                        relativeDatesPr._thursdayBefore8pm?.let { _thursdayBefore8pm = it }
                        relativeDatesPr._tradeAuthCheckReorderLastDate?.let { _tradeAuthCheckReorderLastDate = it }
                        relativeDatesPr._customDate1?.let { _customDate1 = it }
                        relativeDatesPr._customDate2?.let { _customDate2 = it }
                        relativeDatesPr._customDate3?.let { _customDate3 = it }
                        relativeDatesPr._customDate4?.let { _customDate4 = it }
                        relativeDatesPr._customDate5?.let { _customDate5 = it }
                        relativeDatesPr._customDate6?.let { _customDate6 = it }
                        relativeDatesPr._customDate7?.let { _customDate7 = it }
                        relativeDatesPr._customDate8?.let { _customDate8 = it }
                        relativeDatesPr._customDate9?.let { _customDate9 = it }
                    }
                }

                return null
            }

            // Copy of the shared messages with the non-null values of the given messages applied
            fun processMessages(messagesPr: Messages): Messages? {
                // Same copy-then-override merge as for dates, over the message fields passed here.
                // Returns null when the shared features carry no messages.
                _sharedFeatures?._messages?.let { messages ->
                    return Messages(
                        messages._alerts, messages._balanceHistory, messages._clwe, messages._manageBeneficiaries, messages._marginApplication,
                        messages._paperTradeConfirmations, messages._pushNotifications, messages._transitionHub_1, messages._transitionHub_2_CS,
                        messages._transitionHub_2_CP, messages._transitionHub_2_SE, messages._transitionHub_3_CS, messages._transitionHub_3_CP,
                        messages._transitionHub_3_SE, messages._contactCard, messages._watchlist, messages._orders
                    ).apply {
                        messagesPr._alerts?.let { _alerts = it }
                        messagesPr._balanceHistory?.let { _balanceHistory = it }
                        messagesPr._clwe?.let { _clwe = it }
                        messagesPr._manageBeneficiaries?.let { _manageBeneficiaries = it }
                        messagesPr._marginApplication?.let { _marginApplication = it }
                        messagesPr._paperTradeConfirmations?.let { _paperTradeConfirmations = it }
                        messagesPr._pushNotifications?.let { _pushNotifications = it }
                        messagesPr._transitionHub_1?.let { _transitionHub_1 = it }
                        messagesPr._transitionHub_2_CS?.let { _transitionHub_2_CS = it }
                        messagesPr._transitionHub_2_CP?.let { _transitionHub_2_CP = it }
                        messagesPr._transitionHub_2_SE?.let { _transitionHub_2_SE = it }
                        messagesPr._transitionHub_3_CS?.let { _transitionHub_3_CS = it }
                        messagesPr._transitionHub_3_CP?.let { _transitionHub_3_CP = it }
                        messagesPr._transitionHub_3_SE?.let { _transitionHub_3_SE = it }
                        messagesPr._contactCard?.let { _contactCard = it }
                        messagesPr._watchlist?.let { _watchlist = it }
                        messagesPr._orders?.let { _orders = it }
                    }
                }
                return null
            }

            // Copy of the shared events with the non-null values of the given events applied
            fun processEvents(eventsPr: THEvents): THEvents? {
                // THEvents has a single snoozeCLWE field, so the merge is one override on a copy
                // of the shared events.
                _sharedFeatures?._events?.let { events ->
                    return THEvents(events._snoozeCLWE).apply {
                        eventsPr._snoozeCLWE?.let { _snoozeCLWE = it }
                    }
                }
                return null
            }

            // Merges one tranche in place. Relative dates come first, then messages and events
            // inside its features. After each merge, a shared fallback fills any block the tranche
            // does not have.
            fun processTranche(tranchePr: THTranche?) {
                tranchePr?.run {
                    _relativeDates?.run {
                        // Replaces the tranche's parsed dates with the merged copy. If
                        // processRelativeDates returns null, the tranche keeps its own dates.
                        processRelativeDates(this)?.let { _relativeDates = it }
                    }

                    // A tranche without dates gets the shared instance itself, not a copy, so all
                    // such tranches point at one object.
                    if (_relativeDates == null) _relativeDates = _sharedRelativeDates

                    // Inside this block, _messages and _events resolve to the tranche's
                    // THFeatures. The writes go through the tranche's _features property.
                    _features?.run {
                        _messages?.run {
                            // When the shared features have no messages, processMessages returns
                            // null and the tranche's own messages stay as parsed.
                            processMessages(this)?.let { _features?._messages = it }
                        }

                        // Falls back to the shared messages instance. The field is still null
                        // afterwards if the shared features lack messages too.
                        if (_features?._messages == null) _features?._messages = _sharedFeatures?._messages

                        _events?.run {
                            processEvents(this)?.let { _features?._events = it }
                        }

                        // Same fallback for events, reusing the shared THEvents instance.
                        if (_features?._events == null) _features?._events = _sharedFeatures?._events
                    }

                    // A tranche with no features takes the whole shared THFeatures object,
                    // including its messages and events.
                    if (_features == null) _features = _sharedFeatures
                }
            }

            // Tranches T0 to T9 are handled one by one, and a null tranche is skipped.
            _tranches?._T0?.run { processTranche(this) }
            _tranches?._T1?.run { processTranche(this) }
            _tranches?._T2?.run { processTranche(this) }
            _tranches?._T3?.run { processTranche(this) }
            _tranches?._T4?.run { processTranche(this) }
            _tranches?._T5?.run { processTranche(this) }
            _tranches?._T6?.run { processTranche(this) }
            _tranches?._T7?.run { processTranche(this) }
            _tranches?._T8?.run { processTranche(this) }
            _tranches?._T9?.run { processTranche(this) }
        }

        // Returns null on every path. The merged data lives in the tranche objects, which were
        // changed in place.
        return null
    }
}

/*
 * Holds one warning message, bound from JSON by Gson field names, whose warningChanges list
 * carries other versions of it, each with its own start and blocking date. Both filter overloads
 * pool this message with those versions and keep each one whose window strictly contains the
 * tranche override time from the settings manager. They then return the one with the latest start.
 * The ACL overload also requires that ACL's feature toggle to be on; with no eligible candidate
 * the message itself is returned.
 */
package com.bralador.mobile3.schwabTransitionHub

import com.google.gson.annotations.SerializedName
import com.bralador.mobile.Base

/**
 * Every field is a nullable var, so a missing JSON key leaves it null. Nested entries are of this
 * same type, but the filters never look into their own warningChanges.
 */
data class THWarningMessageV1(

	@SerializedName("relativeDate")
	var _relativeDate: String?,

	@SerializedName("relativeBlockingDate")
	var _relativeBlockingDate: String?,

	@SerializedName("messageHeader")
	var _messageHeader: String?,

	@SerializedName("message")
	var _message: String?,

	@SerializedName("buttonText")
	var _buttonText: String?,

	@SerializedName("messageHeaderAlt")
	var _messageHeaderAlt: String?,

	@SerializedName("messageAlt")
	var _messageAlt: String?,

	@SerializedName("messageAlt2")
	var _messageAlt2: String?,

	@SerializedName("warningChanges")
	var _warningChanges: ArrayList<THWarningMessageV1>?,

	@SerializedName("buttonTextTransitionCenter")
	var buttonTextTransitionCenter: String?,

	@SerializedName("enabled")
	var _enabled: Boolean?,

	@SerializedName("linkURL")
	var _linkURL: String?,

	@SerializedName("linkText")
	var _linkText: String?
) {

	/** If warningChanges was configured to handle multiple content changes; get most recent using relativeDate
	 * @return If needed, the [THWarningMessageV1._warningChanges] object from model with the most recent [THWarningMessageV1._relativeDate]
	 */
	fun warningChangesFilteredValue() : THWarningMessageV1 {
		TransitionHubDateUtil.currentCd1Millis()
		if(this@THWarningMessageV1._warningChanges.isNullOrEmpty()) return this@THWarningMessageV1

		// The parent goes in first, so if it ties a change on start date, maxByOrNull keeps the
		// parent.
		val warningMessageContentUpdateModels = arrayListOf<THWarningMessageV1>()
		warningMessageContentUpdateModels.add(this@THWarningMessageV1)
		this@THWarningMessageV1._warningChanges?.let {
			warningMessageContentUpdateModels.addAll(it)
		}


		val eligibleMessages = arrayListOf<MsgCoreHelper>()
		val overrideMillis = Base.getSettingsManager().trancheDateOverrideMillis

		warningMessageContentUpdateModels.forEach {
			if(it._relativeDate != null && it._relativeBlockingDate != null) {
				val relativeDateLong = TransitionHubDateUtil.getTimeMillisFromDebugSelectedValues(msgSubject = it._relativeDate!!)
				val relativeBlockingDateLong = TransitionHubDateUtil.getTimeMillisFromDebugSelectedValues(msgSubject = it._relativeBlockingDate!!)
				// A null parse turns into Long.MAX_VALUE for the start and 0 for the blocking
				// date, so either failure makes this test false. Both ends are exclusive: override
				// 150 passes a 100..200 window but not a 150..200 one.
				if(overrideMillis > relativeDateLong ?: Long.MAX_VALUE && overrideMillis < relativeBlockingDateLong ?: 0L) {
					// Also rejects windows whose parsed times are zero or negative.
					val isDateRangeValid = (relativeDateLong ?: -1L > 0) && (relativeBlockingDateLong ?: -1L > 0)
					if(isDateRangeValid) {
						val isWarningEligibleNow = (overrideMillis > (relativeDateLong ?: 0L)) && (overrideMillis < (relativeBlockingDateLong?: 0L))
						if(isWarningEligibleNow) {
							eligibleMessages.add(MsgCoreHelper(relativeDateLong ?: 0L, relativeBlockingDateLong ?: 0L, it))
						}
					}
				}
			}
		}

		// return most current item
		val mostCurrentEligibleMessage = eligibleMessages.maxByOrNull {
			it.relativeDateLong
		}
		if(mostCurrentEligibleMessage?.msgCore != null) return mostCurrentEligibleMessage.msgCore

		return this@THWarningMessageV1
	}

	fun warningChangesFilteredValue(cusAcl: String) : THWarningMessageV1 {
		TransitionHubDateUtil.currentCd1Millis()
		if(this@THWarningMessageV1._warningChanges.isNullOrEmpty()) return this@THWarningMessageV1

		val warningMessageContentUpdateModels = arrayListOf<THWarningMessageV1>()
		warningMessageContentUpdateModels.add(this@THWarningMessageV1)
		this@THWarningMessageV1._warningChanges?.let {
			warningMessageContentUpdateModels.addAll(it)
		}


		val eligibleMessages = arrayListOf<MsgCoreHelper>()
		val overrideMillis = Base.getSettingsManager().trancheDateOverrideMillis

		// run makes the unqualified field names below refer to the candidate, not to the receiver
		// of this method.
		warningMessageContentUpdateModels.forEach { tHWarningMessageV1 ->
			tHWarningMessageV1.run {
				if(_relativeDate != null && _relativeBlockingDate != null) {

					val relativeDateLong = TransitionHubDateUtil.getTimeMillisFromDebugSelectedValues(msgSubject = _relativeDate!!)
					val relativeBlockingDateLong = TransitionHubDateUtil.getTimeMillisFromDebugSelectedValues(msgSubject = _relativeBlockingDate!!)

					// Unknown ACLs are always excluded; known ACLs are excluded unless their toggle is enabled
					val userAclIsExcluded = when (cusAcl) {
						"SE" -> !(CmsTransitionHubSerializer.TransitionHubNewJsonObject?.granularFeatureToggle?.transitionHub_3_SE_warningChangesEnabled ?: false)
						"CS" -> !(CmsTransitionHubSerializer.TransitionHubNewJsonObject?.granularFeatureToggle?.transitionHub_3_CS_warningChangesEnabled ?: false)
						"CP" -> !(CmsTransitionHubSerializer.TransitionHubNewJsonObject?.granularFeatureToggle?.transitionHub_3_CP_warningChangesEnabled ?: false)
						else -> true
					}

					// A disabled or unknown ACL still goes through the date checks but fails
					// isWarningEligibleNow. No candidate is added, so the parent is returned.
					if (overrideMillis > relativeDateLong ?: Long.MAX_VALUE && overrideMillis < relativeBlockingDateLong ?: 0L) {
						val isDateRangeValid = (relativeDateLong ?: -1L > 0) && (relativeBlockingDateLong ?: -1L > 0)
						if (isDateRangeValid) {
							val isWarningEligibleNow = (overrideMillis > (relativeDateLong
									?: 0L)) && (overrideMillis < (relativeBlockingDateLong
									?: 0L)) && !userAclIsExcluded
							if (isWarningEligibleNow) {
								eligibleMessages.add(MsgCoreHelper(relativeDateLong ?: 0L, relativeBlockingDateLong
										?: 0L, tHWarningMessageV1))
							}
						}
					}
				}
			}
		}

		// return most current item
		val mostCurrentEligibleMessage = eligibleMessages.maxByOrNull {
			it.relativeDateLong
		}
		if(mostCurrentEligibleMessage?.msgCore != null) return mostCurrentEligibleMessage.msgCore

		return this@THWarningMessageV1
	}
}

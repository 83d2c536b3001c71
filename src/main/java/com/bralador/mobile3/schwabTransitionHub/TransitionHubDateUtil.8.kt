package com.bralador.mobile3.schwabTransitionHub

import kotlin.jvm.JvmStatic

object TransitionHubDateUtil {

    // Finds which configured tranche is current and reads its Transition Hub 2 cycle count,
    // falling back to the default when no tranche matches or the value is missing.
    @JvmStatic
    fun getStartBoundForTransitionHub2(): Int {
        // Nullable because every branch may assign null when the tranche has no relative dates,
        // hub entry or cycles.
        var startBound: Int? = DEFAULT_START_BOUND
        // Branches are tested in order from T0 to T9, and the first tranche equal to
        // currentTranche() wins, so duplicate tranche entries resolve to the lower index.
        // currentTranche() is called again for every branch tried, up to ten times. When
        // currentTranche() and a tranche are both null, Kotlin's == treats them as equal, so that
        // branch runs and assigns a null cycle count.
        when {
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T0?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T1?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T2?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T3?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T4?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T5?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T6?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T7?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T8?._relativeDates?._transitionHub2?._cycles
            currentTranche() == CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9 -> startBound = CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson?._tranches?._T9?._relativeDates?._transitionHub2?._cycles
        }
        // A matched tranche with a missing cycle count still returns 25, not null.
        return startBound ?: DEFAULT_START_BOUND
    }

    private const val DEFAULT_START_BOUND = 25
}

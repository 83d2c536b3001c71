package com.bralador.xplat.standin;

import com.bralador.xplat.core.DailyMarketUpdateCallback;
import com.bralador.xplat.core.DailyMarketUpdateResponse;
import com.bralador.xplat.core.Rating;
import com.bralador.xplat.core.RatingCallback;
import com.bralador.xplat.core.RatingResponse;
import com.bralador.xplat.core.ResearchApi;
import com.bralador.xplat.core.Story;

import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Stand-in for the native core's ResearchApi (see StandInCore), written by the xplat part so that
 * the Dashboard's daily market update (XplatApiImpl.getDailyMarketUpdateNews) has a core to call:
 * it answers on the main thread, as the native core does, with no stories and no rating changes.
 * THE RESEARCH PART may replace it with answers from the back-end stand-in.
 */
public class StandInResearchApi extends ResearchApi {
    private final StandInCore core;

    public StandInResearchApi(@Nonnull StandInCore core) {
        this.core = core;
    }

    @Override
    public void getRatings(@Nonnull String symbol, @CheckForNull final RatingCallback callback) {
        if (callback != null) {
            core.runOnMainThread(() -> callback.callback(new RatingResponse(new ArrayList<Rating>(), null)));
        }
    }

    @Override
    public void getDailyMarketUpdate(@CheckForNull final DailyMarketUpdateCallback callback) {
        if (callback != null) {
            core.runOnMainThread(() -> callback.callback(new DailyMarketUpdateResponse(new ArrayList<Story>(), null)));
        }
    }
}

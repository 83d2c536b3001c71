/*
 * Loads the option-strategy picker's groups from a bundled JSON raw resource using Gson and
 * supplies a fixed default strategy. Each StrategyGroupDO holds a title and its StrategyDO
 * entries, and each StrategyDO pairs a label with the name of a StrategyType constant and can
 * travel in a Parcel. Until load runs, getGroups returns an empty list.
 */
package com.bralador.mobile.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.bralador.mobile.api.R;
import com.bralador.xplat.core.StrategyType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

@DataModel
public class StrategySelectorList {

    public static class StrategyDO implements Parcelable {
        private String label;
        private String enumValue;

        public String getLabel() {
            return label;
        }

        /**
         * Resolves the stored name through Enum.valueOf, so a name that matches no StrategyType
         * constant throws IllegalArgumentException.
         */
        public StrategyType getEnum() {
            return StrategyType.valueOf(enumValue);
        }

        /**
         * Equality and hashCode use only the label, so two entries with the same label but
         * different enum values are equal. The default strategy therefore matches a loaded entry
         * by label alone.
         */
        @Override
        public boolean equals(Object otherObject) {
            boolean isEqual = false;
            if (otherObject instanceof StrategyDO) {
                StrategyDO otherStrategy = (StrategyDO) otherObject;
                isEqual = otherStrategy.label.equals(this.label);
            }

            return isEqual;
        }

        @Override
        public int hashCode() {
            return this.label.hashCode();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in CREATOR: label first, then enumValue.
            dest.writeString(this.label);
            dest.writeString(this.enumValue);
        }

        public static final Parcelable.Creator<StrategyDO> CREATOR = new Creator<StrategyDO>() {

            @Override
            public StrategyDO createFromParcel(Parcel source) {
                StrategyDO strategy = new StrategyDO();
                strategy.label = source.readString();
                strategy.enumValue = source.readString();
                return strategy;
            }

            @Override
            public StrategyDO[] newArray(int size) {
                return new StrategyDO[size];
            }
        };
    }

    public static class StrategyGroupDO {
        private String title;
        private List<StrategyDO> strategies = Lists.newArrayList();

        public String getTitle() {
            return title;
        }

        public List<StrategyDO> getStrategies() {
            return strategies;
        }
    }

    private List<StrategyGroupDO> groups = Lists.newArrayList();

    public List<StrategyGroupDO> getGroups() {
        return groups;
    }

    public static StrategyDO getDefaultStrategy() {
        StrategyDO defaultStrat = new StrategyDO();
        // Returns a new instance on every call, so callers compare it to loaded entries with
        // equals rather than by reference.
        defaultStrat.label = "strategy_calls_puts";
        defaultStrat.enumValue = "STRATEGY_CUSTOM";
        return defaultStrat;
    }

    /**
     * Fills the model object with the data in the strategies_selector raw resource and then
     * returns the default definition.
     */
    public StrategyDO load(Context context) throws IOException {
        // Open the raw resource, then parse it into the strategy selector data structure using GSON
        InputStream strategiesSelectorJSON = null;
        try {
            strategiesSelectorJSON = context.getResources().openRawResource(R.raw.strategies_selector);
            // Gson fills a separate StrategySelectorList from the raw JSON and only its groups are
            // kept. This replaces the list that getGroups returned before the call.
            groups = new Gson().fromJson(new InputStreamReader(strategiesSelectorJSON), StrategySelectorList.class).groups;

            return StrategySelectorList.getDefaultStrategy();
        } finally {
            // Runs even when parsing throws, so the resource stream is released on failure as well
            // as on success.
            if (strategiesSelectorJSON != null) {
                strategiesSelectorJSON.close();
            }
        }
    }

}

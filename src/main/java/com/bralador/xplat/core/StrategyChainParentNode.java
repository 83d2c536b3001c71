/*
 * Groups strategy chain nodes under one title and forms the elements of the list that a builder
 * response carries. It parcels the title followed by the nodes, and reads them back in that order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Parent node that holds all nodes.
 */
public final class StrategyChainParentNode implements Parcelable {

    final String title;
    final ArrayList<StrategyChainNode> nodes;

    /**
     * Both arguments are kept by reference, so getNodes exposes the same list the caller passed
     * in.
     */
    public StrategyChainParentNode(@Nonnull String title, @Nonnull ArrayList<StrategyChainNode> nodes) {
        this.title = title;
        this.nodes = nodes;
    }

    @Nonnull
    public String getTitle() {
        return title;
    }
    @Nonnull
    public ArrayList<StrategyChainNode> getNodes() {
        return nodes;
    }

    @Override
    public String toString() {
        return "StrategyChainParentNode{"
            + "title=" + title
            + ",nodes=" + nodes
            + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        // Each node is written through StrategyChainNode.writeToParcel, which in turn writes that
        // node's child legs.
        parcel.writeList(nodes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StrategyChainParentNode> CREATOR = new Creator<StrategyChainParentNode>() {
        @SuppressWarnings("unchecked")
        @Override
        public StrategyChainParentNode createFromParcel(Parcel parcel) {
            String tmpTitle = parcel.readString();
            ArrayList<StrategyChainNode> tmpNodes = new ArrayList<StrategyChainNode>();
            // The StrategyChainNode class loader is what lets readList find that type's CREATOR
            // for each element.
            parcel.readList(tmpNodes, StrategyChainNode.class.getClassLoader());
            return new StrategyChainParentNode(
                tmpTitle,
                tmpNodes
            );
        }

        @Override
        public StrategyChainParentNode[] newArray(int size) {
            return new StrategyChainParentNode[size];
        }
    };
}

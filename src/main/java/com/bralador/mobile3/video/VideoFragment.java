/*
 * Shows a list of video clips and lets the user narrow it with a three-choice spinner (Market,
 * Most Popular, CNBC), newest first. On resume the fragment hides its content and asks the
 * research manager to load clips. The resulting VideoClipsEvent hands the list to
 * VideoAdapter.setData, which runs the adapter's Filter with the current filter string;
 * publishResults then sorts the matches and refreshes the list. Choosing a spinner entry updates
 * mLastType and mCurrentFilter and re-runs the same filter. Tapped clip ids are kept in a static
 * list so their rows stay grayed, and the spinner index survives through the instance state
 * bundle.
 */
package com.bralador.mobile3.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.events.VideoClipsEvent;
import com.bralador.mobile.model.VideoRecording;
import com.bralador.mobile3.R;
import com.bralador.mobile3.adapters.ViewHolderFactory;
import com.bralador.mobile3.analytics.AnalyticFactory;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.util.BitmapLruCache;
import com.bralador.mobile3.widget.IcsSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoFragment extends BaseListContentFragment implements IcsSpinner.OnItemClickListener {

    public static final String TAG = VideoFragment.class.getSimpleName();

    private static final String SPINNER_MODE = "spinner_mode";

    private VideoAdapter mVideosAdapter;

    /**
     * Ids of clips the user has opened. Because it is static, it is shared by every instance of
     * this fragment and lasts as long as the process, not just this screen; it is not written to
     * the saved instance state.
     */
    public static ArrayList<Integer> viewId = Lists.newArrayList();

    private IcsSpinner mVideoSpinner;
    private VideoTypeAdapter mVideoTypeAdapter;

    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;

    /**
     * Spinner positions index into this array, so its order must match VideoTypeAdapter.mValues,
     * and each entry must match a string tested in performFiltering.
     */
    public static final String[] filterTypeVals = new String[]{
            "Market",
            "Most Popular",
            "CNBC"
    };

    /**
     * Starts at 0, the Market position, matching the default filter used while mCurrentFilter is
     * still null.
     */
    private int mLastType = 0;
    private String mVideoFilter = null;
    /**
     * Stays null until a spinner choice or a restored state sets it; performFiltering treats null
     * as Market.
     */
    private String mCurrentFilter;

    private static final Predicate<VideoRecording> popularVideos = new Predicate<VideoRecording>() {
        @Override
        public boolean apply(final VideoRecording video) {
            return "Most Popular".equals(video.getDisplayStatus());
        }
    };

    private static final Predicate<VideoRecording> marketVideos = new Predicate<VideoRecording>() {
        @Override
        public boolean apply(final VideoRecording video) {
            return "Market".equals(video.getDisplayStatus());
        }
    };

    private static final Predicate<VideoRecording> cnbcVideos = new Predicate<VideoRecording>() {
        @Override
        public boolean apply(final VideoRecording video) {
            return "CNBC".equals(video.getDisplayStatus());
        }
    };

    /**
     * Re-filters only when the chosen position differs from mLastType. For example, after first
     * load mLastType is 0, so picking Market again does nothing, and picking Most Popular
     * (position 1) sets the filter to "Most Popular" and re-runs filtering on the loaded clips.
     */
    @Override
    public void onItemClick(IcsSpinner spinner, View view, int position, long id) {
        switch (spinner.getId()) {
            case R.id.video_filter:
                if (mLastType != position) {
                    mLastType = position;
                    mVideoFilter = filterTypeVals[position];
                    setCurrentFilter(mVideoFilter);
                    if (getListAdapter() != null && getListAdapter() instanceof Filterable) {
                        ((Filterable) getListAdapter()).getFilter().filter(mCurrentFilter);
                    }
                }
                break;
        }
    }

    /**
     * Maps null to "Market", so the filter string passed to the adapter always names one of the
     * three categories.
     */
    private void setCurrentFilter(String typeFilter) {
        mCurrentFilter = typeFilter == null ? "Market" : typeFilter;

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        VideoRecording video = mVideosAdapter.getItem(position);

        viewId.add(video.getId());
        if (viewId.contains(video.getId())) {
            v.setBackgroundColor(getResources().getColor(R.color.grayed_out));
        }

        // setDataAndType replaces the URI given to the constructor and adds the "video/mp4" MIME
        // type, so the chooser offers apps that handle that type.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(video.getVideoUrl()));
        browse.setDataAndType(Uri.parse(video.getVideoUrl()), "video/mp4");

        // The tag ends in the clip title, or the clip id when the title is null, prefixed by its
        // source.
        AnalyticFactory.getAnalytics().sendTag(12,
                "android:phone:research:videos:"
                        + video.getSource()
                        + ":" + (video.getTitle() != null ? video.getTitle() : video.getId()));

        AnalyticFactory.getAnalytics().sendAction(getActivity(), "android:phone:event11");

        // Start Video via Intent
        startActivityForResult(browse, -1);
    }

    @Override
    @Subscribe
    public void onLogout(final LogoutEvent event) {
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Reuses an existing adapter when the view is rebuilt, so loaded data is not discarded.
        if (mVideosAdapter == null) {
            mVideosAdapter = new VideoAdapter(getActivity());
        }

        setListAdapter(mVideosAdapter);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new Volley queue is created for each view and stopped in onDestroyView, so image
        // requests do not outlive the view.
        mRequestQueue = Volley.newRequestQueue(getActivity());
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());

        View view = super.onCreateViewWrapped(R.layout.fragment_video_list, inflater, container, savedInstanceState);

        mVideoSpinner = (IcsSpinner) view.findViewById(R.id.video_filter);
        mVideoTypeAdapter = new VideoTypeAdapter(getActivity());
        mVideoSpinner.setAdapter(mVideoTypeAdapter);
        mVideoSpinner.setOnItemClickListener(this);

        // Restores the spinner index saved in onSaveInstanceState and rebuilds the filter string
        // from it, so the next data load is filtered the same way.
        if (savedInstanceState != null) {
            mLastType = savedInstanceState.getInt(SPINNER_MODE);
            mVideoSpinner.setSelection(mLastType);
            mVideoFilter = filterTypeVals[mLastType];
            setCurrentFilter(mVideoFilter);
        }

        setEmptyText(getString(R.string.no_videos_found));

        return view;
    }

    @Override
    public void onDestroyView() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        setContentShown(false);

        // Content stays hidden until setData calls setContentShown(true) after the clips arrive.
        Base.getResearchManager().loadVideoClips();
    }

    /**
     * An error message, when present, replaces the default empty text. Null clips clear the
     * adapter, which still ends the loading state through setData.
     */
    @Subscribe
    public void onVideoClips(final VideoClipsEvent event) {
        String msg = this.getString(R.string.no_videos_found);
        if (event.isError()) {
            msg = event.getError();
        }

        setEmptyText(msg);

        if (event.clips != null) {
            mVideosAdapter.setData(event.clips);
        } else {
            mVideosAdapter.clearData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SPINNER_MODE, mLastType);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticFactory.getAnalytics().sendViewState(getActivity(), "android:phone:research:videos");
    }

    /**
     * Keeps the full loaded list in mUnfiltered and the list shown in mFiltered; the count, items
     * and emptiness all come from mFiltered.
     */
    public class VideoAdapter extends BaseAdapter implements Filterable {

        private List<VideoRecording> mFiltered = new ArrayList<VideoRecording>();
        private List<VideoRecording> mUnfiltered = new ArrayList<VideoRecording>();
        private LayoutInflater mInflater;
        private final ViewHolderFactory rowVHF = new ViewHolderFactory(R.id.thumbnail, R.id.title, R.id.details, R.id.source, R.id.timestamp);

        public VideoAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.mFiltered.size();
        }

        @Override
        public VideoRecording getItem(int position) {
            return this.mFiltered.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Positions refer to the filtered, sorted list, not to the loaded order.
            VideoRecording data = getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_video, parent, false);
            }

            ViewHolderFactory.ViewHolder vh = rowVHF.resolveViewHolder(convertView);

            // The background is set in both branches because rows are recycled; without the else,
            // a reused row from a viewed clip would stay gray.
            if (viewId.contains(data.getId())) {
                convertView.setBackgroundColor(getResources().getColor(R.color.grayed_out));
            } else {
                convertView.setBackgroundColor(getResources().getColor(android.R.color.white));
            }

            vh.setTextViewText(R.id.title, data.getTitle());
            vh.setTextViewText(R.id.details, data.getDescription());
            vh.setTextViewText(R.id.source, "Source: " + data.getSource());
            vh.setTextViewText(R.id.timestamp, "Date: " + data.getPublishDateAsString());
            vh.getNetworkImageView(R.id.thumbnail).setImageUrl(data.getThumbnailUrl(), mImageLoader);

            return convertView;
        }


        @Override
        public boolean isEmpty() {
            return this.mFiltered.size() == 0;
        }

        /**
         * As with any Android Filter, performFiltering runs on a worker thread and publishResults
         * on the UI thread, so mFiltered is only replaced on the UI thread.
         */
        private Filter mFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Null, empty and "Market" all select Market clips; the comparison ignores case,
                // so "cnbc" matches the CNBC branch.
                if (constraint == null || constraint.length() == 0 || constraint.toString().equalsIgnoreCase("Market")) {
                    // Copies the matches into a new list, so later sorting does not reorder
                    // mUnfiltered.
                    List<VideoRecording> newValues = Lists.newArrayList(Iterables.filter(mUnfiltered, marketVideos));
                    results.values = newValues;
                    results.count = newValues.size();
                } else if (constraint.toString().equalsIgnoreCase("Most Popular")) {
                    List<VideoRecording> newValues = Lists.newArrayList(Iterables.filter(mUnfiltered, popularVideos));
                    results.values = newValues;
                    results.count = newValues.size();
                } else if (constraint.toString().equalsIgnoreCase("CNBC")) {
                    List<VideoRecording> newValues = Lists.newArrayList(Iterables.filter(mUnfiltered, cnbcVideos));
                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list with the matches before sorting them in place.
                mFiltered = (List<VideoRecording>) results.values;

                // Sort the list. Newest items first.
                Collections.sort(mFiltered, new Comparator<VideoRecording>() {
                    @Override
                    public int compare(VideoRecording news, VideoRecording news2) {
                        // Returns 1 when the first clip is older, which puts newer clips first.
                        // For example, with clip A published on the 1st and B on the 2nd,
                        // compare(A, B) gives 1, so B is listed before A.
                        return news.getPublishDate().before(news2.getPublishDate()) ? 1 :
                                news.getPublishDate().after(news2.getPublishDate()) ? -1 : 0;
                    }
                });

                // An empty result invalidates the data set instead of only signalling a change.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        /**
         * The new list becomes both the shown and the full list; when it is not empty, filtering
         * then narrows the shown list to the current category.
         */
        public void setData(List<VideoRecording> result) {
            this.mFiltered = result;
            this.mUnfiltered = result;

            // An empty list skips filtering, but content is still shown, which
            // ends the loading state set in onResume.
            if (this.mUnfiltered.size() > 0) {

                if (mVideosAdapter != null && mVideosAdapter instanceof Filterable) {
                    mVideosAdapter.getFilter().filter(mCurrentFilter);
                } else {
                    this.notifyDataSetChanged();
                }
            } else {
                this.notifyDataSetChanged();
            }
            setContentShown(true);
        }

        /**
         * Goes through setData with an empty list, so the list refreshes and the loading state
         * ends just as after a normal load.
         */
        public void clearData() {
            this.setData(new ArrayList<VideoRecording>());
        }
    }

    /**
     * Supplies the three category names to the filter spinner. Each row reuses a two-text layout
     * and hides its description view, so only the name shows.
     */
    private static class VideoTypeAdapter extends BaseAdapter {

        private final ViewHolderFactory mViewHolderFactory = new ViewHolderFactory(R.id.account_name, R.id.account_description);
        private LayoutInflater mInflater;
        /**
         * The order here sets spinner positions and must match filterTypeVals.
         */
        ArrayList<String> mValues = Lists.newArrayList(
                "Market",
                "Most Popular",
                "CNBC");

        public VideoTypeAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_account_transfer_spinner, parent, false);
            }

            ViewHolderFactory.ViewHolder viewHolder = mViewHolderFactory.resolveViewHolder(convertView);

            String data = getItem(position);
            viewHolder.setTextViewText(R.id.account_name, data);
            viewHolder.setViewVisibility(R.id.account_description, View.GONE);
            return convertView;
        }

        @Override
        public int getCount() {
            return mValues.size();
        }

        @Override
        public String getItem(int position) {
            return mValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

}

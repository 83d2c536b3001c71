/*
 * Shows a list of video clips with a spinner that picks one of three playlists by index.
 * onCreateView builds the Volley image loader and the spinner, and onActivityCreated attaches the
 * VideoAdapter. onResume or a successful login asks Base.getResearchManager() to load the playlist
 * at mLastType, and logout swaps the list for a login message. The list is filled when a
 * ThomsonReutersVideoClipsEvent reaches onVideoClips, and only when the event's playlist equals
 * mLastType. mLastType is the shared state: the spinner sets it, the saved-instance bundle keeps
 * it, and the event check reads it. Ids of clicked clips go into the static viewId list, which
 * VideoAdapter reads to tint rows the user has already opened.
 */
package com.bralador.mobile3.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.events.LoginEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.events.ThomsonReutersVideoClipsEvent;
import com.bralador.mobile.model.ThomsonReutersVideoRecording;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.util.BitmapLruCache;

import java.util.ArrayList;
import java.util.List;

public class ThomsonReutersVideoFragment extends BaseListContentFragment implements
        AdapterView.OnItemSelectedListener {

    public static final String TAG = ThomsonReutersVideoFragment.class.getSimpleName();
    /**
     * Spinner positions map to these labels by index, and onItemSelected and the restore step both
     * read filterTypeVals[position], so the order must match mValues in VideoTypeAdapter.
     */
    public static final String[] filterTypeVals = {"Market", "Most Popular", "CNBC"};
    /**
     * Static, so opened clip ids outlive any one fragment instance for as long as the process
     * runs; an id is added on every click, so it can appear more than once.
     */
    public static ArrayList<String> viewId = Lists.newArrayList();
    private static final String SPINNER_MODE = "spinner_mode";
    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    private VideoAdapter mVideosAdapter;
    private String mCurrentFilter;
    private LinearLayout spinnerLayout;
    private Spinner mVideoSpinner;
    private VideoTypeAdapter mVideoTypeAdapter;
    /**
     * Playlist index passed to loadThomsonReutersVideoClips and compared with event.playlist; 0 is
     * the first spinner entry, "Market".
     */
    private int mLastType = 0;
    private String mVideoFilter = null;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.video_filter:
                // A callback for the position already loaded, such as 0 when the spinner first
                // settles, does nothing; any other position hides the list behind the loading
                // state until the new clips arrive.
                if (mLastType != position) {
                    setContentShown(false);
                    mLastType = position;
                    mVideoFilter = filterTypeVals[position];
                    Base.getResearchManager().loadThomsonReutersVideoClips(mLastType);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // not used
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {

        // The id is recorded and the tapped row tinted at once; later repaints take the same color
        // from viewId in VideoAdapter.getView.
        final ThomsonReutersVideoRecording clip = mVideosAdapter.getItem(position);
        viewId.add(clip.getId());

        if (viewId.contains(clip.getId())) {
            view.setBackgroundColor(getResources().getColor(R.color.tertiaryViewGroupBackground));
        }

        // The analytics tag carries the title, or the clip id when the title is null.
        Tracker.track(new Tag(12,
                "android:phone:research:videos::" + (clip.getTitle() != null ? clip.getTitle() : clip.getId())));
        Tracker.track(new Action("android:phone:event11", VendorType.OMNITURE));

        // The player receives only the clip id, under the "EntryID" extra.
        Intent kalturaPlayerActivityIntent = new Intent(getActivity(), KalturaPlayerActivity.class);
        kalturaPlayerActivityIntent.putExtra("EntryID", clip.getId());
        startActivity(kalturaPlayerActivityIntent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter is built only when this instance has none yet, so clips already held are
        // kept when the view is rebuilt.
        if (mVideosAdapter == null) {
            mVideosAdapter = new VideoAdapter(getActivity());
        }
        this.setListAdapter(mVideosAdapter);
        getListView().setId(R.id.video_list);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every new view gets its own Volley queue, which onDestroyView stops; mImageLoader, which
        // VideoAdapter uses for thumbnails, sends its requests through this queue.
        mRequestQueue = Volley.newRequestQueue(getActivity());
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
        View v = super.onCreateViewWrapped(R.layout.fragment_video_list, inflater, container, savedInstanceState);
        mVideoSpinner = (Spinner) v.findViewById(R.id.video_filter);
        mVideoTypeAdapter = new VideoTypeAdapter(getActivity());
        mVideoSpinner.setAdapter(mVideoTypeAdapter);
        mVideoSpinner.setOnItemSelectedListener(this);

        // mLastType is restored before the spinner is moved, so the selection callback for that
        // position matches mLastType and starts no second load; onResume then loads that playlist.
        if (savedInstanceState != null) {
            mLastType = savedInstanceState.getInt(SPINNER_MODE);
            mVideoSpinner.setSelection(mLastType);
            mVideoFilter = filterTypeVals[mLastType];
        }

        // Hidden by showLoginBanner while logged out, and made visible again whenever a load
        // starts.
        spinnerLayout = (LinearLayout) v.findViewById(R.id.video_filter_layout);

        setEmptyText(getString(R.string.no_videos_found));

        return v;
    }

    @Override
    public void onDestroyView() {
        // Stopping the queue keeps pending thumbnail requests from finishing against a destroyed
        // view.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the current playlist when logged in; otherwise the login message
        // replaces the list.
        setContentShown(false);
        if (Base.getAccountManager().isLoggedIn()) {
            Base.getResearchManager().loadThomsonReutersVideoClips(mLastType);
            spinnerLayout.setVisibility(View.VISIBLE);
        } else {
            showLoginBanner();
        }
    }

    @Override
    @Subscribe
    public void onLogin(LoginEvent event) {
        // A failed login leaves the view as it is.
        if (event.isError()) {
            return;
        }
        setContentShown(false);
        Base.getResearchManager().loadThomsonReutersVideoClips(mLastType);
        spinnerLayout.setVisibility(View.VISIBLE);

    }

    @Subscribe
    public void onVideoClips(ThomsonReutersVideoClipsEvent event) {
        final String noVideosFoundText = getString(R.string.no_videos_found);
        // Errors and empty results clear the list and show the empty text, whichever playlist the
        // event was for.
        if (event.isError() || event.clips.isEmpty()) {
            setEmptyText(noVideosFoundText);
            mVideosAdapter.clearData();
            setContentShown(true);
        } else
            // To ensure that event from previous request wont affect the current view.
            if (event.clips != null && event.playlist == mLastType) {
                // setData also ends the loading state through setContentShown(true).
                mVideosAdapter.setData(event.clips);
            }
    }

    @Override
    public boolean isContentEmpty() {
        // Reads the adapter's current clip list, which clearData replaces with an empty one.
        return mVideosAdapter.isEmpty();
    }

    @Override
    @Subscribe
    public void onLogout(LogoutEvent event) {
        showLoginBanner();
    }

    /**
     * Puts the login prompt in the empty text, hides the playlist spinner and empties the list,
     * then shows content so the prompt appears instead of the loading state.
     */
    private void showLoginBanner() {
        setEmptyText(getString(R.string.login_for_videos));
        spinnerLayout.setVisibility(View.GONE);
        mVideosAdapter.clearData();
        setContentShown(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView to restore both the playlist and the spinner position after
        // recreation.
        outState.putInt(SPINNER_MODE, mLastType);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Tracker.track(new ViewState("android:phone:research:videos", VendorType.ALL));
    }

    /*****************************************************************
     * Custom Adapters
     ******************************************************************/

    private static class VideoTypeAdapter extends BaseAdapter {

        /**
         * ViewHolder.resolveViewHolder looks up these ids in each spinner row; the row layout also
         * has a description view, which getView hides.
         */
        private final int[] mViewHolderFactory = {R.id.account_nickname, R.id.account_description};
        /**
         * Labels in spinner order; position i here must match filterTypeVals[i] and the playlist
         * index sent to the loader.
         */
        ArrayList<String> mValues = Lists.newArrayList("Market", "Most Popular", "CNBC");
        private LayoutInflater mInflater;

        public VideoTypeAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given; a new one is inflated only when none
            // exists.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_account_transfer_spinner, parent, false);
            }
            ViewHolder holder = ViewHolder.resolveViewHolder(convertView, mViewHolderFactory);

            String value = getItem(position);
            // display the item without the description
            holder.setTextViewText(R.id.account_nickname, value);
            holder.setViewVisibility(R.id.account_description, View.GONE);
            return convertView;
        }

        @Override
        public int getCount() {
            return mValues.size();
        }

        @Override
        public String getItem(final int position) {
            return mValues.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The position doubles as the id, since the labels never change.
            return position;
        }

    }

    /**
     * Non-static so it can reach the fragment's mImageLoader, setContentShown and mVideosAdapter.
     */
    public class VideoAdapter extends BaseAdapter {

        /**
         * Row views that ViewHolder.resolveViewHolder resolves for each row.
         */
        private final int[] rowViewIds = {R.id.thumbnail, R.id.title, R.id.details, R.id.source, R.id.timestamp};
        private LayoutInflater mInflater;
        /**
         * setData assigns the list passed in directly rather than copying its contents.
         */
        private List<ThomsonReutersVideoRecording> mFiltered = new ArrayList<ThomsonReutersVideoRecording>();

        public VideoAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mFiltered.size();
        }

        @Override
        public ThomsonReutersVideoRecording getItem(int position) {
            return mFiltered.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ThomsonReutersVideoRecording clip = getItem(position);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_video, parent, false);
            }

            ViewHolder holder = ViewHolder.resolveViewHolder(convertView, rowViewIds);

            // Both branches set a color because rows are recycled: a row that last showed a viewed
            // clip would otherwise keep its tint for an unviewed one.
            if (viewId.contains(clip.getId())) {
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tertiaryViewGroupBackground));
            } else {
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.secondaryViewGroupBackground));
            }

            holder.setTextViewText(R.id.title, clip.getTitle());
            holder.setTextViewText(R.id.details, clip.getDescription());
            holder.setTextViewText(R.id.source, "Source: " + clip.getSourceName());
            holder.setTextViewText(R.id.timestamp, "Date: " + clip.getPublishDateAsString());
            // Thumbnails load through the fragment's Volley ImageLoader, which caches bitmaps in a
            // BitmapLruCache.
            holder.getNetworkImageView(R.id.thumbnail).setImageUrl(clip.getThumbnailUrl(),
                    mImageLoader);

            return convertView;

        }

        @Override
        public boolean isEmpty() {
            // Counts only the current clips, so isContentEmpty turns true after clearData.
            return mFiltered.size() == 0;
        }

        /**
         * Notifies the list and then ends the loading state; clearData relies on this to bring up
         * the empty text.
         */
        public void setData(final List<ThomsonReutersVideoRecording> clips) {
            mFiltered = clips;
            if (mVideosAdapter != null) {
                notifyDataSetChanged();
            }
            setContentShown(true);
        }

        public void clearData() {
            // A fresh empty list is passed rather than clearing the current one, which may be the
            // list held by the event.
            setData(new ArrayList<ThomsonReutersVideoRecording>());
        }

    }
}

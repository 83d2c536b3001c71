/*
 * Lists education videos filtered by a category chosen in a spinner. onResume either requests the
 * playlist through the API or reuses the response cached in Base. A fresh result arrives through
 * the event bus in onVideoClips, which caches it and calls setData. setData replaces the full list
 * and the category list and rebuilds filteredVideoList for the selected category; both adapters
 * read these shared fields directly. Choosing a spinner item filters again using the category id
 * stored as the row view's tag. Tapping a video opens the disclosure screen for it, and the
 * selected category index survives recreation through the saved state.
 */
package com.bralador.mobile3.education;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.events.EducationVideoEvent;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.DisclosureActivity;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.util.BitmapLruCache;
import com.bralador.xplat.core.EducationCategory;
import com.bralador.xplat.core.EducationData;
import com.bralador.xplat.core.EducationPlaylistResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

public class EducationVideoFragment extends BaseListContentFragment implements AdapterView.OnItemSelectedListener {
    public static final String TAG = EducationVideoFragment.class.getSimpleName();
    private static final String SPINNER_MODE = "spinner_mode";
    private static final String SELECTED_CATEGORY = "selected_category";

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private Spinner mVideoSpinner;
    private VideoAdapter videosAdapter;
    private VideoTypeAdapter videoCategoryAdapter;
    /**
     * Index into videoCategoryList, used both for the spinner position and for the category that
     * setData filters by; 0 selects the first category.
     */
    private int selectedCategory = 0;
    private ArrayList<EducationData> videoList = new ArrayList<>();
    private ArrayList<EducationData> filteredVideoList = new ArrayList<>();
    private List<EducationCategory> videoCategoryList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateViewWrapped(R.layout.fragment_education_list, inflater, container, savedInstanceState);

        // Restored before any data arrives, so setData filters and selects the same category as
        // before recreation.
        if (savedInstanceState != null) {
            selectedCategory = savedInstanceState.getInt(SELECTED_CATEGORY);
        }

        // Each view creation gets its own request queue, which onDestroyView stops; the image
        // loader keeps bitmaps in memory through BitmapLruCache.
        mRequestQueue = Volley.newRequestQueue(getActivity());
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());

        mVideoSpinner = view.findViewById(R.id.video_filter);
        videoCategoryAdapter = new VideoTypeAdapter(getActivity());
        mVideoSpinner.setAdapter(videoCategoryAdapter);
        mVideoSpinner.setOnItemSelectedListener(this);

        videosAdapter = new VideoAdapter(getActivity());
        setListAdapter(videosAdapter);
        setEmptyText(getString(R.string.no_videos_found));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setId(R.id.education_video_list);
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
        // A null cache means no playlist has been loaded yet, so the content is hidden while the
        // request runs and the answer comes back through onVideoClips. With a cached response,
        // data is applied only while the list is empty, so returning to the screen keeps the
        // current filter and list.
        if (Base.educationPlayListResponse == null) {
            setContentShown(false);
            ApiFactory.getInstance().getEducationApi().getEducationPlaylist();
        } else if (isContentEmpty()) {
            setData(Base.educationPlayListResponse);
        }
    }

    @Subscribe
    public void onVideoClips(EducationVideoEvent event) {
        String emptyText = getString(R.string.no_videos_found);
        if (event.isError()) {
            setEmptyText(emptyText);
            setContentShown(true);
        } else {
            final EducationPlaylistResponse response = event.response;
            Base.educationPlayListResponse = event.response;
            setData(response);
        }
    }

    private void setData(EducationPlaylistResponse response) {
        videoList = response.getEducationResponse().getEducationData();
        videoCategoryList = response.getEducationResponse().getCategories();
        // selectedCategory must be a valid index into the new category list; for example, a
        // restored index of 2 needs at least three categories.
        filteredVideoList = Lists.newArrayList(Iterables.filter(videoList, videoPredicate(videoCategoryList.get(selectedCategory).getCategoryId())));
        videosAdapter.setData();
        videoCategoryAdapter.notifyDataSetChanged();
        // Moving the spinner can fire onItemSelected, which filters again from the selected row's
        // tag.
        mVideoSpinner.setSelection(selectedCategory);
    }

    @Override
    public boolean isContentEmpty() {
        return videosAdapter.isEmpty();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
        // The category id comes from the row view's tag set in VideoTypeAdapter.getView, so events
        // without a view are ignored.
        if (view != null && parent != null && parent.getId() == R.id.video_filter) {
            selectedCategory = position;
            // The tag path ends with the category id, for example
            // "android:phone:education:filter:category-all".
            Tracker.track(new Tag(4, "android:phone:education:filter:" + (String) view.getTag()));
            filteredVideoList = Lists.newArrayList(Iterables.filter(videoList, videoPredicate((String) view.getTag())));
            videosAdapter.setData();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions index filteredVideoList, the same list the adapter shows.
        final EducationData item = videosAdapter.getItem(position);

        // The last argument is false here and true in the how-to list.
        startActivity(DisclosureActivity.createIntent(getActivity(), item.getDisclosureId(), item.getVideoId(), item.getVideoName(), false));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tracks the screen view for all vendors, then records an action for one vendor type that
        // carries the tab name.
        Tracker.track(new ViewState("More:Education", VendorType.ALL));

        HashMap<String, String> attr = Maps.newHashMap();
        attr.put("tab", "Educational Videos");
        Tracker.track(new Action("Education", VendorType.LOCALYTICS, attr, "More: "));
    }

    /**
     * The id "category-all", in any letter case, matches every video. Any other id matches only
     * videos whose category list contains it exactly, compared through contains.
     */
    private Predicate<EducationData> videoPredicate(final String category) {
        return new Predicate<EducationData>() {
            @Override
            public boolean apply(@Nullable EducationData input) {
                if (category.equalsIgnoreCase("category-all")) {
                    return true;
                } else {
                    return input.getCategories().contains(category);
                }
            }
        };
    }

    /**
     * getCount, getItem and isEmpty all read the outer filteredVideoList. Replacing that field and
     * then calling setData is how the list refreshes.
     */
    public class VideoAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private final int[] rowVHF = new int[]{R.id.thumbnail, R.id.title, R.id.details, R.id.video_length};

        public VideoAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return filteredVideoList.size();
        }

        @Override
        public EducationData getItem(int position) {
            return filteredVideoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EducationData item = getItem(position);
            View view = convertView;

            if (view == null) {
                view = mInflater.inflate(R.layout.item_education_video, parent, false);
            }

            ViewHolder holder = ViewHolder.resolveViewHolder(view, rowVHF);
            holder.setTextViewText(R.id.title, item.getVideoName());
            holder.setTextViewText(R.id.details, item.getVideoDescription());
            holder.setTextViewText(R.id.video_length, item.getDisplayDuration());
            // The thumbnail is fetched through the fragment's shared image loader and its memory
            // cache.
            holder.getNetworkImageView(R.id.thumbnail).setImageUrl(item.getThumbnailSrc(), mImageLoader);

            return view;
        }

        /**
         * Backs isContentEmpty, which decides in onResume whether cached data still has to be
         * applied.
         */
        public boolean isEmpty() {
            return filteredVideoList.size() == 0;
        }

        /**
         * Notifies the list, shows the content instead of the loading state, and scrolls back to
         * the first row so a new filter starts at the top.
         */
        public void setData() {
            notifyDataSetChanged();
            setContentShown(true);
            if (getListView() != null) {
                getListView().smoothScrollToPositionFromTop(0, 0);
            }
        }
    }

    /**
     * Spinner adapter over videoCategoryList. Each closed row view stores its category id as its
     * tag, which onItemSelected reads to filter and to track.
     */
    private class VideoTypeAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private final int[] mViewHolderFactory = new int[]{R.id.education_category};

        public VideoTypeAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return videoCategoryList.size();
        }

        @Override
        public EducationCategory getItem(int position) {
            return videoCategoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_education_spinner, parent, false);
            }

            ViewHolder mHolder = ViewHolder.resolveViewHolder(view, mViewHolderFactory);
            EducationCategory item = getItem(position);
            mHolder.setTextViewText(R.id.education_category, item.getCategoryDisplayName());

            // Without this tag, onItemSelected would have no category id to filter by.
            view.setTag(item.getCategoryId());

            return view;
        }

        /**
         * Drop-down rows show the same name with their own layout and text style, and they set no
         * tag.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_popup_education_spinner, parent, false);
            }

            EducationCategory item = getItem(position);
            TextView txtView = view.findViewById(R.id.education_category);

            txtView.setText(item.getCategoryDisplayName());
            txtView.setTextAppearance(R.style.Body1Text_Primary);

            return view;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the index is saved; the lists come back from the Base cache when the screen
        // resumes.
        outState.putInt(SELECTED_CATEGORY, selectedCategory);
    }
}

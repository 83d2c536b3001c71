/*
 * Lists how-to videos without any filter, reusing the education list layout with its filter
 * hidden. onResume requests the playlist through the API when Base holds none, and otherwise
 * reapplies the cached response while the list is empty. Results arrive on the event bus in
 * onVideoData, which caches them in Base.howToVideoListResponse and calls setData. The adapter
 * reads videoList directly, so setData only swaps that field and notifies the adapter. Tapping a
 * row opens the disclosure screen for that video, with the final flag set to true.
 */
package com.bralador.mobile3.education;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.events.EducationVideoEvent;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.DisclosureActivity;
import com.bralador.mobile3.app.BaseListContentFragment;
import com.bralador.mobile3.util.BitmapLruCache;
import com.bralador.xplat.core.EducationData;
import com.bralador.xplat.core.EducationPlaylistResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class HowToVideoFragment extends BaseListContentFragment {

    public static final String TAG = HowToVideoFragment.class.getSimpleName();

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VideoAdapter videosAdapter;

    private ArrayList<EducationData> videoList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateViewWrapped(R.layout.fragment_education_list, inflater, container, savedInstanceState);

        // This screen has no category filter, so the filter layout from the shared layout is
        // hidden.
        view.findViewById(R.id.video_filter_layout).setVisibility(View.GONE);

        // A new request queue is created for each view and stopped in onDestroyView; thumbnails
        // are cached in memory through BitmapLruCache.
        mRequestQueue = Volley.newRequestQueue(getActivity());
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());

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
        // With no cached playlist, the content is hidden until onVideoData responds. With a cached
        // one, data is applied only if the list is still empty, so an already filled list is left
        // as it is.
        if (Base.howToVideoListResponse == null) {
            setContentShown(false);
            ApiFactory.getInstance().getEducationApi().getHowToVideoPlaylist();
        } else if (isContentEmpty()) {
            setData(Base.howToVideoListResponse);
        }
    }

    @Subscribe
    public void onVideoData(EducationVideoEvent event) {
        String emptyText = getString(R.string.no_videos_found);
        if (event.isError()) {
            setEmptyText(emptyText);
            setContentShown(true);
        } else {
            final EducationPlaylistResponse response = event.response;
            Base.howToVideoListResponse = event.response;
            setData(response);
        }
    }

    private void setData(EducationPlaylistResponse response) {
        // Replaces the list that the adapter reads; setData then notifies the adapter and shows
        // the content.
        videoList = response.getEducationResponse().getEducationData();
        videosAdapter.setData();
    }

    @Override
    public boolean isContentEmpty() {
        return videosAdapter.isEmpty();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final EducationData item = videosAdapter.getItem(position);

        startActivity(DisclosureActivity.createIntent(getActivity(), item.getDisclosureId(), item.getVideoId(), item.getVideoName(), true));
    }

    /**
     * getCount, getItem and isEmpty all read the outer videoList, so the adapter always reflects
     * the most recently set response.
     */
    public class VideoAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private final int[] rowVHF = new int[]{R.id.thumbnail, R.id.title, R.id.details, R.id.video_length};

        public VideoAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return videoList.size();
        }

        @Override
        public EducationData getItem(int position) {
            return videoList.get(position);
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
            // The thumbnail is loaded through the fragment's shared image loader and its memory
            // cache.
            holder.getNetworkImageView(R.id.thumbnail).setImageUrl(item.getThumbnailSrc(), mImageLoader);

            return view;
        }

        /**
         * Backs isContentEmpty, which onResume uses to decide whether cached data still needs to
         * be applied.
         */
        public boolean isEmpty() {
            return videoList.size() == 0;
        }

        /**
         * Notifies the list and shows the content instead of the loading state, without changing
         * the scroll position.
         */
        public void setData() {
            notifyDataSetChanged();
            setContentShown(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tracks the screen view for the analytics vendor type only, then records an action
        // carrying the tab name.
        Tracker.track(new ViewState("More:Education:How-To", VendorType.ANALYTICS));

        HashMap<String, String> attr = Maps.newHashMap();
        attr.put("tab", "How-To Videos");
        Tracker.track(new Action("Education", VendorType.LOCALYTICS, attr, "More: "));
    }
}

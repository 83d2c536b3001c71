/*
 * Binds news headlines to list rows. Each row shows a date, a source label and the headline text,
 * plus an image for one news source and a comma-separated list of mentioned tickers when enabled.
 * The headlines are copied out of the given NewsDocumentsDO at construction, so later changes to
 * its Documents list are not seen. Row clicks come back to the adapter as OnClickListener, which
 * reads the headline from the row's tag and passes it to the optional NewsHeadlineHandler. All
 * instances share one Volley request queue and one image loader through static fields.
 */
package com.bralador.mobile3.research;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.bralador.mobile.api.MarkitApi;
import com.bralador.mobile.api.model.NewsDocumentsDO;
import com.bralador.mobile.api.model.NewsDocumentsDO.NewsHeadlineDO;
import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile3.R;
import com.bralador.mobile3.util.BitmapLruCache;
import com.bralador.mobile3.util.Utils;

import java.util.ArrayList;

public class NewsHeadlineAdapter extends BaseAdapter implements OnClickListener {

    /**
     * The mentions line shows at most this many tickers and appends "..." when a headline has
     * more.
     */
    private static final int MAX_MENTIONS = 10;
    /**
     * Loaded from the first adapter's context and then reused by every instance.
     */
    private static Drawable DEFAULT_ICON;
    private int HEADLINE_VIEW_IDS[] = new int[]{
            R.id.news_image,
            R.id.news_icon,
            R.id.news_network_image,
            R.id.news_time,
            R.id.news_source,
            R.id.news_headline,
            R.id.news_mentions_label,
            R.id.news_mentions};
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<NewsHeadlineDO> mDocuments = new ArrayList<NewsHeadlineDO>();
    private boolean mIncludeTickers = false;
    private NewsHeadlineHandler mNewsHandler;

    private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;

    private static RequestQueue sRequestQueue;
    private static ImageLoader sImageLoader;

    private ViewHolder mViewHolder;

    /**
     * Receives the headline of a clicked row; without a handler, rows get no click listener.
     */
    public interface NewsHeadlineHandler {
        void onNewsHeadlineClick(NewsHeadlineDO newsHeadline);
    }

    public NewsHeadlineAdapter(Context context, NewsDocumentsDO newsDocs, boolean includeTickers) {
        this(context, newsDocs, includeTickers, null);
    }

    /**
     * newsDocs and its Documents list must be non-null, because they are read here.
     */
    public NewsHeadlineAdapter(Context context, NewsDocumentsDO newsDocs, boolean includeTickers, NewsHeadlineHandler newsHandler) {
        mContext = context;
        mIncludeTickers = includeTickers;
        mNewsHandler = newsHandler;
        mDocuments.addAll(newsDocs.Documents);
        if (DEFAULT_ICON == null) {
            DEFAULT_ICON = mContext.getResources().getDrawable(R.drawable.ic_news_default);
        }

        // All adapters share one request queue and bitmap cache, bound to the application context.
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
            sImageLoader = new ImageLoader(sRequestQueue, new BitmapLruCache());
        }
        mRequestQueue = sRequestQueue;
        mImageLoader = sImageLoader;
    }

    public boolean isEmpty() {
        return mDocuments == null || mDocuments.size() == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is created from the parent's context on the first bind.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_news_headline2, parent, false);
        }

        // A new ViewHolder is built on every bind, including for recycled rows.
        mViewHolder = new ViewHolder(convertView, HEADLINE_VIEW_IDS);

        NewsHeadlineDO newsHeadlineObject = getItem(position);

        // Try to load image via network
        ImageView icon = mViewHolder.getImageView(R.id.news_icon);
        NetworkImageView networkImage = mViewHolder.getNetworkImageView(R.id.news_network_image);

        // Only headlines from this source show the image area: a network image when Image is set,
        // otherwise the default icon. Both views are hidden first, so exactly one of them ends up
        // visible.
        if (MarkitApi.NewsSource.DOW_JONES_TOP.request.equals(newsHeadlineObject.SourceId)) {
            icon.setVisibility(View.GONE);
            networkImage.setVisibility(View.GONE);
            if (newsHeadlineObject.Image == null) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageDrawable(DEFAULT_ICON);
            } else {
                networkImage.setVisibility(View.VISIBLE);
                networkImage.setDefaultImageResId(R.drawable.ic_news_default);
                networkImage.setImageUrl(MarkitApi.getImageUrl(newsHeadlineObject.Image),
                        mImageLoader);
            }
            mViewHolder.setViewVisible(R.id.news_image, true);
        } else {
            // Other sources clear both images, so a recycled row does not keep the previous
            // headline's picture.
            icon.setImageDrawable(null);
            networkImage.setImageDrawable(null);
            mViewHolder.setViewVisible(R.id.news_image, false);
        }

        // The tag holds the headline that onClick passes on.
        if (mNewsHandler != null) {
            convertView.setOnClickListener(this);
            convertView.setTag(newsHeadlineObject);
        }

        mViewHolder.setTextViewText(R.id.news_time, Utils.formatToday(
                newsHeadlineObject.getDocumentDate(),
                Utils.dateFormatNews,
                mContext,
                R.string.label_today));
        mViewHolder.setTextViewText(R.id.news_source, String.format(mContext.getString(
                        R.string.news_source_prefix),
                MarkitApi.getNewsSourceLabel(newsHeadlineObject.SourceId)));

        TextView headlineView = mViewHolder.getTextView(R.id.news_headline);
        headlineView.setTag(newsHeadlineObject);
        int textAppearance;
        // Clickable headlines get the link style; headline-only items, which isEnabled reports as
        // disabled, get the primary style.
        if (isEnabled(position)) {
            textAppearance = R.style.Body2Text_Link;
        } else {
            textAppearance = R.style.Body2Text_Primary;
        }

        if (newsHeadlineObject.Hot == 0) {
            headlineView.setText(newsHeadlineObject.Headline);
            headlineView.setTextAppearance(mContext, textAppearance);
        } else {
            // Two leading spaces: the ImageSpan on [0,1) replaces the first with the hot icon. The
            // text appearance then spans from 1 to the end, covering the second space and the
            // headline.
            SpannableStringBuilder ssb = new SpannableStringBuilder("  ");
            ssb.append(newsHeadlineObject.Headline);

            Drawable iso_hot_icon = mContext.getResources().getDrawable(R.drawable.iso_hot_icon);
            iso_hot_icon.setBounds(0, 0, iso_hot_icon.getIntrinsicWidth(),
                    iso_hot_icon.getIntrinsicHeight());

            ssb.setSpan(new ImageSpan(iso_hot_icon, ImageSpan.ALIGN_BASELINE), 0, 1,
                    SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

            ssb.setSpan(new TextAppearanceSpan(mContext, textAppearance), 1, ssb.length(),
                    SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

            headlineView.setText(ssb);
        }

        // To ensure we don't show the mentions for headlines that don't have any mentions
        boolean enableMentions = mIncludeTickers && newsHeadlineObject.Ticker != null &&
                newsHeadlineObject.Ticker.size() > 0;
        mViewHolder.setViewVisible(R.id.news_mentions_label, enableMentions);
        mViewHolder.setViewVisible(R.id.news_mentions, enableMentions);
        if (enableMentions) {
            StringBuilder sb = new StringBuilder();
            // For example, 12 tickers give the first 10 joined with ", " followed by "...", while
            // 3 tickers give "A, B, C".
            final int max = Math.min(newsHeadlineObject.Ticker.size(), MAX_MENTIONS);
            for (int i = 0; i < max; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(newsHeadlineObject.Ticker.get(i));
            }
            if (newsHeadlineObject.Ticker.size() > MAX_MENTIONS) {
                sb.append("...");
            }
            mViewHolder.setTextViewText(R.id.news_mentions, sb.toString());
        }

        return convertView;
    }

    /**
     * Items whose HeadlineOnly is not 0 are disabled, so the list does not click them and getView
     * gives them the primary style.
     */
    @Override
    public boolean isEnabled(int position) {
        NewsHeadlineDO newsHeadlineObject = getItem(position);
        return newsHeadlineObject.HeadlineOnly == 0;
    }

    @Override
    public NewsHeadlineDO getItem(int position) {
        return mDocuments.get(position);
    }

    /**
     * The id is the hash of DocumentKey, which must therefore be non-null.
     */
    @Override
    public long getItemId(int position) {
        return mDocuments.get(position).DocumentKey.hashCode();
    }

    @Override
    public int getCount() {
        return mDocuments.size();
    }

    /**
     * The headline comes from the row tag set in getView.
     */
    @Override
    public void onClick(View v) {
        if(null != mNewsHandler) {
            mNewsHandler.onNewsHeadlineClick((NewsHeadlineDO) v.getTag());
        }
    }
}

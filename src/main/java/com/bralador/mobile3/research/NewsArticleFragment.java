/*
 * Shows one news story. The fragment reads a source, a document key and a source description from
 * its arguments, and lets its base class run a loader that fetches the story and turns its XML
 * body into styled text. It then renders the headline, attribution, body and tappable ticker
 * mentions. The parsed story is kept in mDoc, saved with the instance state and reused by
 * startLoading, so a recreated fragment does not fetch it again. Font size is state shared by a
 * seek-bar dialog, the stored preference and a preference-change subscriber, and each change is
 * applied through updateArticleText. A share item, shown for one source description only, opens a
 * chooser with a mailto intent plus explicit send intents for a filtered set of apps.
 */
package com.bralador.mobile3.research;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.loader.content.Loader;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.MarkitApi;
import com.bralador.mobile.api.model.NewsDocumentsDO;
import com.bralador.mobile.event.PreferenceChangeEvent;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Tag;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.SecurityDetailActivity;
import com.bralador.mobile3.app.GenericAsyncTaskLoader;
import com.bralador.mobile3.app.LoadableContentFragment;
import com.bralador.mobile3.app.LoaderId;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.dialog.SeekBarDialog;
import com.bralador.mobile3.settings.UISettings;
import com.bralador.mobile3.util.Utils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The detail of a single news entry loaded from the server.
 */
public class NewsArticleFragment extends LoadableContentFragment<NewsDocumentsDO.NewsStoryDO> implements
        SeekBarDialog.OnSeekChange,
        MessageDialogFragment.OnMessageDialogClick,
        MessageDialogFragment.OnMessageDialogCancel {
    public static final String TAG = NewsArticleFragment.class.getSimpleName();
    private static final String ARG_SOURCE = "argSource";
    private static final String ARG_DOCKEY = "argDocKey";
    private static final String ARG_CONTENT = "argContent";
    private static final String ARG_SOURCE_DESCR = "argSourceDescription";
    private static final String TAG_TEXTCHANGE = "tagTextChange";
    /**
     * Body text the server sends in place of a missing story. It is matched after trimming, both
     * to skip parsing in the loader and to make isContentEmpty report the story as empty.
     */
    private static final String STORY_NOT_FOUND = "Story not found.";

    /**
     * Request code for the share chooser, checked again in onActivityResult.
     */
    private static final int SOCIAL_SHARING = 1;
    private static final String SHARING_URL = "https://research.bralador.com/grid/public/markets/news/story.asp?docKey=";
    /**
     * Not final: onShareClick replaces it with another package name when Utils.isAmazon() is true.
     * Because the field is static, the new value stays for every later instance in the process.
     */
    private static String TWITTER = "com.twitter.android";
    private static final String LINKED_IN = "com.linkedin.android";
    private static final String GOOGLE_PLUS = "com.google.android.apps.plus";
    private static final String GOOGLE_HANGOUTS = "com.google.android.talk";
    private static final String MMS = "mms";
    private static final String SMS = "sms";
    private static final String WHATS_APP = "com.whatsapp";
    private static final String MARKET_WATCH = "MarketWatch";

    /**
     * Taken from the arguments but may be null; updateContentData and the loader then derive it
     * from the story's SourceId.
     */
    private MarkitApi.NewsSource mNewsSource;
    private String mNewsSourceDescription;
    private String mDocKey;

    /**
     * Article text size in sp. The seek bar works on an offset of 12 with a maximum of 14, so the
     * reachable sizes are 12 to 26, and the reset button sets 18.
     */
    private int mFontSize;

    /**
     * Loaded story. It is also saved in onSaveInstanceState, so a recreated fragment can show it
     * without loading again.
     */
    private NewsDocumentsDO.NewsStoryDO mDoc;
    private TextView mHeadline;
    private TextView mAttribution;
    private TextView mContent;

    /**
     * Holds one tappable TextView per ticker in the story; mMentionsBox is the surrounding view,
     * hidden when there are none.
     */
    private ViewGroup mMentions;
    private View mMentionsBox;

    /**
     * Packs the three values into the fragment arguments. onCreate reads all of them back from
     * this bundle, so the fragment depends on being created through this method.
     */
    public static NewsArticleFragment newInstance(MarkitApi.NewsSource newsSource, String docKey, String newsSourceDescription) {
        NewsArticleFragment fragment = new NewsArticleFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_SOURCE, newsSource);
        args.putString(ARG_DOCKEY, docKey);
        args.putString(ARG_SOURCE_DESCR, newsSourceDescription);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Enables the options menu, loads the stored font size and restores any story saved by
     * onSaveInstanceState. A non-null mDoc later makes startLoading skip the loader.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        setHasOptionsMenu(true);

        mFontSize = UISettings.getNewsFontSize();

        final Bundle args = getArguments();
        mNewsSource = args.getParcelable(ARG_SOURCE);
        mDocKey = args.getString(ARG_DOCKEY);
        mNewsSourceDescription = args.getString(ARG_SOURCE_DESCR);

        if(state!=null) {
            mDoc = state.getParcelable(ARG_CONTENT);
        }
    }

    /**
     * Inflates the text-size and share actions. The share item starts hidden and is shown only
     * when the source description equals MARKET_WATCH, ignoring case; a null description keeps it
     * hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_textchange, menu);
        inflater.inflate(R.menu.action_market_watch_sharing, menu);
        MenuItem item = menu.findItem(R.id.menu_item_share);
        item.setVisible(false);
        if(mNewsSourceDescription!=null && mNewsSourceDescription.equalsIgnoreCase(MARKET_WATCH)){
            item.setVisible(true);
        }
    }

    /**
     * Does nothing until a story is loaded, because the headline comes from mDoc. The chooser is
     * started only if at least one activity handles a plain-text ACTION_SEND. If none of those
     * pass the package filter, the chooser still opens with just the email intent.
     */
    private void onShareClick() {
        if (mDoc == null) {
            return;
        }
        if (Utils.isAmazon()) {
            TWITTER = "com.amazon.unifiedsharetwitter";
        }

        // Shared links carry the document key plus a CID made from the key up to its last hyphen.
        // For example, key "abc-12-x" ends the link with "docKey=abc-12-x&CID=abc-12-MAP".
        String subDocKey = makeDocKeySubStringForCID();
        // The chooser is built around an email intent; the social apps are added as initial intents

        final Intent emailIntent = new Intent(
                android.content.Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "", null));

        emailIntent.putExtra(
                Intent.EXTRA_TEXT,SHARING_URL + mDocKey + "&CID=" + subDocKey + "-MAP" );

        emailIntent.putExtra(Intent.EXTRA_SUBJECT,mDoc.Headline);

        // Every app that accepts plain-text ACTION_SEND is a candidate; only those passing the
        // package-name filter below become chooser entries.
        PackageManager pm = getActivity().getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(emailIntent,
                getString(R.string.news_share_via));

        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);

        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        if (resInfo.size() > 0) {
            for (int i = 0; i < resInfo.size(); i++) {
                // Extract the label, append it, and repackage it in a LabeledIntent
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                // These are substring tests, so any package whose name contains one of these
                // strings qualifies, including any name containing "sms" or "mms".
                if (packageName.contains(TWITTER) || packageName.contains(LINKED_IN) || packageName.contains(GOOGLE_PLUS)
                        || packageName.contains(SMS) || packageName.contains(MMS) || packageName.contains(GOOGLE_HANGOUTS)
                        || packageName.contains(WHATS_APP)) {
                    Intent intent = new Intent();
                    // An explicit component makes each entry open that exact activity, with
                    // headline and link as the shared text.
                    intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT,mDoc.Headline);
                    intent.putExtra(Intent.EXTRA_TEXT, mDoc.Headline +
                            "\n" +
                            SHARING_URL+
                            mDocKey +
                            "&CID=" +
                            subDocKey+
                            "-MAP"
                    );
                    // For WHATS_APP the text is replaced by a newline and the link alone, leaving
                    // the headline only in the subject extra.
                    if (packageName.contains(WHATS_APP)){
                        intent.putExtra(Intent.EXTRA_SUBJECT,mDoc.Headline);
                        intent.putExtra(Intent.EXTRA_TEXT, ""+
                                "\n" +
                                SHARING_URL+
                                mDocKey +
                                "&CID=" +
                                subDocKey+
                                "-MAP"
                        );
                    }
                    // LabeledIntent keeps the app's own label and icon in the chooser list.
                    LabeledIntent LI = new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon);
                    intentList.add(LI);
                }
            }
            // convert intentList to array
            LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            startActivityForResult(openInChooser, SOCIAL_SHARING);
        }
    }
    /**
     * Returns the key up to, but not including, its last hyphen; for "abc-12-x" the result is
     * "abc-12".
     */
    private String makeDocKeySubStringForCID (){
        int firstHyphen = mDocKey.lastIndexOf("-");
        return mDocKey.substring(0,firstHyphen);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only a cancelled share is tracked.
        if (requestCode == SOCIAL_SHARING && resultCode == Activity.RESULT_CANCELED ) {
            Tracker.track(new Tag(4,"android:phone:social_sharing:share:canceled"));
        }

    }

    /**
     * The text-size action opens a SeekBarDialog targeting this fragment, so its seek, button and
     * cancel callbacks arrive in onSeekChange, onClick and onCancel. Progress is the size minus
     * 12, so 16 sp opens at 4. The share action is tracked and then falls through to the
     * superclass result.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_textchange) {
            SeekBarDialog dialog = new SeekBarDialog();
            Bundle args = new Bundle();
            args.putInt("argProgress", mFontSize - 12);
            args.putInt("argMax", 14);
            dialog.setArguments(args);
            dialog.setTitle(R.string.news_change_text_size);
            dialog.setButton(0, R.string.dialog_apply);
            dialog.setButton(2, R.string.dialog_reset);
            dialog.setButtonCancel(1, R.string.dialog_cancel, true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), TAG_TEXTCHANGE);
            return true;
        } else if(item.getItemId() == R.id.menu_item_share){
            onShareClick();
            Tracker.track(new Tag(4, "android:phone:research:newsArticle:social_sharing:share"));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Live preview: converts progress back to sp and redraws only when the size actually differs,
     * without saving the preference. Apply or cancel in onClick decides whether the size is kept.
     */
    @Override public void onSeekChange(SeekBarDialog dialog, SeekBar seekBar, int progress, boolean fromUser) {
        progress += 12;

        // If the size changed due to using the seek bar, update the article
        if (mFontSize!=progress) {
            mFontSize = progress;
            updateArticleText();
        }
    }

    @Override public void onClick(MessageDialogFragment dialog, int which) {
        // Button 2 resets, button 0 applies, anything else cancels
        if (which==2) {
            // Reset uses 18 sp and moves the seek bar to 6. The text is redrawn below while the
            // dialog stays open.
            mFontSize = 18;
            ((SeekBarDialog)dialog).setProgress(mFontSize - 12);
        } else {
            dialog.dismiss();

            // If OK clicked, store size for future articles
            if (which==0) {
                UISettings.setNewsFontSize(mFontSize);
            }
            // Cancel button restores previous size
            else {
                mFontSize = UISettings.getNewsFontSize();
            }
        }

        updateArticleText();
    }

    /**
     * Dismissing the dialog without a button drops the previewed size and redraws with the stored
     * one.
     */
    @Override
    public void onCancel(MessageDialogFragment dialog) {
        mFontSize = UISettings.getNewsFontSize();
        updateArticleText();
    }

    /**
     * Saves the story so onCreate can restore it. If mDoc is still null, the restored fragment
     * loads again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(ARG_CONTENT, mDoc);
    }

    /**
     * Inflates the article layout, hands it to the base class through setContentView and caches
     * the views that updateArticleText writes to. LinkMovementMethod makes links in the parsed
     * body respond to taps.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        ViewGroup root = (ViewGroup)super.onCreateView(inflater, container, state);

        View view = inflater.inflate(R.layout.fragment_news_article, root, false);

        mHeadline = (TextView)view.findViewById(R.id.news_article_headline);
        mAttribution = (TextView)view.findViewById(R.id.news_article_attribution);
        mContent = (TextView)view.findViewById(R.id.news_article_content);
        mContent.setMovementMethod(LinkMovementMethod.getInstance());

        mMentionsBox = view.findViewById(R.id.news_mentions_box);
        mMentions = (ViewGroup)view.findViewById(R.id.news_mentions);

        setContentView(view);

        // Immediately display something if we have it
        if(state!=null) {
            setContentShown(true);
        }

        return root;
    }

    @Override public void startLoading() {
        // Reuse the restored article if there is one, otherwise load it
        if(mDoc==null) {
            setContentShown(false);
            super.startLoading();
        } else {
            setContentShown(true);
            // Renders the restored story directly instead of going through the loader.
            updateContentData(mDoc);
        }
    }

    /**
     * Event-bus handler that reacts only while resumed and only to the news font size key. It
     * re-reads the stored size so a change made elsewhere reaches an open article.
     */
    @Subscribe public void onPreferenceChange(PreferenceChangeEvent event) {
        if (isResumed() && getString(R.string.pref_data_news_font_size).equals(event.key)) {
            mFontSize = UISettings.getNewsFontSize();
            updateArticleText();
        }
    }

    /**
     * Receives a story, either fetched or restored. Resolving the source here covers a fragment
     * created without one. Re-reading the stored font size then discards any unapplied preview; a
     * null story leaves the views untouched.
     */
    @Override public void updateContentData(NewsDocumentsDO.NewsStoryDO content)
    {
        mDoc = content;

        if (mNewsSource==null && mDoc!=null) {
            mNewsSource = MarkitApi.NewsSource.getFromId(mDoc.SourceId);
        }

        mFontSize = UISettings.getNewsFontSize();

        updateArticleText();
    }

    /**
     * Redraws all text from mDoc at mFontSize, so it can be called repeatedly, and does nothing
     * while mDoc is null. When the body is an Editable, such as the builder produced by the
     * parser, updateFontSize edits it in place.
     */
    private void updateArticleText() {
        if (mDoc!=null) {
            mHeadline.setText(updateFontSize(Utils.trim(mDoc.Headline)));

            // Attribution is "timestamp - source", preferring the resolved source's display name
            // and falling back to the story's raw Source string.
            mAttribution.setText(updateFontSize(Utils.formatTimeStamp(mDoc.getDocumentDate()) + " - " + (mNewsSource!=null?mNewsSource.display:mDoc.Source)));

            if (mDoc.getBody() != null) {
                mContent.setText(updateFontSize(mDoc.getBody()));
            }

            // Load mentioned/related symbols if we have them
            mMentions.removeAllViews();

            // Mention views are removed first, so repeated redraws such as each seek-bar step do
            // not duplicate ticker links. The box is shown only when the story lists at least one
            // ticker.
            if (mDoc.Ticker!=null && mDoc.Ticker.size()>0) {
                Context context = getActivity();
                for (int i=0; i<mDoc.Ticker.size(); i++) {
                    String symbol = mDoc.Ticker.get(i);

                    TextView mtv = new TextView(context);
                    mtv.setTag(symbol); // Used by click listener
                    mtv.setText(symbol);
                    TextViewCompat.setTextAppearance(mtv, R.style.CaptionText_Link);
                    mtv.setPadding(context.getResources().getDimensionPixelSize(R.dimen.padding_small_left), 0, 0, 0);

                    InstrumentationCallbacks.setOnClickListenerCalled(mtv, symbolClickListener);

                    mMentions.addView(mtv);
                }

                mMentionsBox.setVisibility(View.VISIBLE);
            } else {
                mMentionsBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by every mention view; opens the security detail screen for the symbol stored in the
     * clicked view's tag.
     */
    private View.OnClickListener symbolClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            String symbol = (String)view.getTag();

            getActivity().startActivity(SecurityDetailActivity.Companion.createIntent(getActivity(), symbol));
        }
    };

    /**
     * Wraps the text in one NewsFontSpan covering all of it. Plain text is copied into a
     * SpannableStringBuilder. Editable text is changed in place after earlier NewsFontSpans are
     * removed, so sizes do not compound across redraws.
     */
    private CharSequence updateFontSize(CharSequence text)
    {
        if (!(text instanceof Editable)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            text = ssb;
        } else {
            Editable editable = (Editable)text;
            NewsFontSpan[] spans = editable.getSpans(0, text.length(), NewsFontSpan.class);

            for (NewsFontSpan span : spans) {
                editable.removeSpan(span);
            }
        }

        // The proportion is the target size in pixels over mContent's base text size. For example,
        // 18 sp at a scale of 2 is 36 px, and against a 28 px base that gives about 1.29.
        float originalSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mFontSize, getResources().getDisplayMetrics()) / mContent.getTextSize();
        ((Editable)text).setSpan(new NewsFontSpan(originalSize), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return text;
    }

    /**
     * Reports empty when there is no story, when its body is null or zero-length, or when the body
     * is the server's not-found text.
     */
    @Override public boolean isContentEmpty() {
        boolean empty = true;

        if (mDoc!=null)
        {
            CharSequence text = mDoc.getBody();

            if (text!=null && text.length()>0 && !isStoryNotFound(text)) {
                empty = false;
            }
        }

        return empty;
    }

    private static boolean isStoryNotFound(CharSequence content) {
        return STORY_NOT_FOUND.equals(Utils.trim(content.toString()));
    }

    @Override public String getDefaultEmptyText() {
        return getString(R.string.news_article_empty);
    }

    /**
     * Passes the current mNewsSource, which may still be null; the loader then resolves it from
     * the fetched story.
     */
    @Override public Loader<NewsDocumentsDO.NewsStoryDO> createLoader(Bundle args) {
        return new ArticleContentLoader(getActivity(), mNewsSource, mDocKey);
    }

    @Override
    public LoaderId getLoaderId() {
        return LoaderId.NEWS_ARTICLE;
    }

    /**
     * Records a screen view each time the view is created, including after recreation.
     */
    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        Tracker.track(new ViewState("android:phone:research:newsArticle", VendorType.ANALYTICS));
    }

    /**
     * Own span type so the font size spans can be found and replaced.
     */
    private static final class NewsFontSpan extends RelativeSizeSpan {
        /**
         * The proportion multiplies the TextView's base size; updateFontSize computes it from the
         * chosen sp size.
         */
        public NewsFontSpan(float proportion) {
            super(proportion);
        }
    }

    /**
     * Fetches a story by document key through the research API and replaces its XML body with
     * parsed, styled text. A not-found body is returned unparsed. Any exception, including one
     * from a null story, is logged and the loader yields null.
     */
    private static class ArticleContentLoader extends GenericAsyncTaskLoader<NewsDocumentsDO.NewsStoryDO> {
        public static final String TAG = ArticleContentLoader.class.getSimpleName();
        private MarkitApi.NewsSource mNewsSource;
        private final String mDocKey;

        public ArticleContentLoader(Context context, MarkitApi.NewsSource newsSource, String docKey) {
            super(context);
            mNewsSource = newsSource;
            mDocKey = docKey;
        }

        @Override
        public NewsDocumentsDO.NewsStoryDO loadInBackground()
        {
            try {
                NewsDocumentsDO.NewsStoryDO doc = ApiFactory.getInstance().getResearchApi().getNewsDocument(mDocKey);

                if (!isStoryNotFound(doc.getBody()))
                {
                    // The source changes parser behaviour (break handling and image URLs), so it
                    // is resolved from the story when not supplied.
                    if(mNewsSource==null) {
                        mNewsSource = MarkitApi.NewsSource.getFromId(doc.SourceId);
                    }

                    CharSequence text = NewsDocumentParser.parse(getContext(), mNewsSource, doc.getBody().toString());

                    doc.updateBody(text);
                }

                return doc;
            } catch (Exception e) {
                Log.e(TAG, "Content Loading Exception: " + e.getMessage(), e);
            }

            return null;
        }
    }

    /**
     * Complex parsing of news XML documents.  Utility class.
     */
    private static class NewsDocumentParser
    {
        private static final String TAG = NewsDocumentParser.class.getSimpleName();
        private static final String LINK_NEWS = "news";
        private static final String LINK_DETAILS = "details";
        private static final String LINK_START = "<A HREF=\"tdamobile://";
        private static final String LINK_END = "\">";
        private static final String ZACKS_PREFIX = "http://www.zacks.com/stock/quote/";

        /**
         * Converts the feed's XML markup into HTML and then into a Spanned through Html.fromHtml.
         * Known elements are rewritten into links, images, paragraphs and small text, and unknown
         * ones are copied through with upper-case names. Markup errors stop parsing but keep the
         * output gathered so far, while other exceptions return null. Images are downloaded
         * synchronously while the result is built.
         */
        public static CharSequence parse(Context context, MarkitApi.NewsSource newsSource, String xmlData)
        {
            // State shared across events. linkOpen tracks one anchor opened by WSODTAGGING,
            // SYMBOL, CROSSREF or INTERNET. eventQ holds the last three start-tag and text events
            // for the DOW_JONES_NEWS break rule. internal hides text inside INTERNAL-PAGE, and
            // skipEnd drops the end tag of a copied empty element.
            boolean linkOpen = false;
            char[] eventQ = new char[3];
            StringBuilder paraText = new StringBuilder(1024);
            boolean internal = false;
            boolean skipEnd = false;
            StringBuilder rs = new StringBuilder(xmlData.length());
            try {
                // Escapes every ampersand so bare ones in the feed parse as XML; the parser turns
                // &amp; back into & in the text it reports.
                xmlData = xmlData.replace("&", "&amp;");

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();
                // Wrapping in DOC gives the input a single root, so a body with several top-level
                // elements or loose text still parses.
                xpp.setInput( new StringReader("<DOC>" + xmlData + "</DOC>"));
                int e = xpp.getEventType();

                while (e!= XmlPullParser.END_DOCUMENT) {
                    switch (e) {
                        case XmlPullParser.START_TAG: {
                            // Names are upper-cased so matching ignores case; copied elements are
                            // also written out in upper case.
                            String tag = xpp.getName().toUpperCase();

                            // DOC, SECTION, CONGADOC and IMAGEMEDIA write nothing at their start.
                            // IMAGEMEDIA's end tag still adds a break.
                            if (!"DOC".equals(tag) && !"SECTION".equals(tag) && !"CONGADOC".equals(tag)
                                    && !"IMAGEMEDIA".equals(tag)) {
                                if ("INTERNAL-PAGE".equals(tag)) {
                                    internal = true;
                                } else if ("PARAGRAPH".equals(tag)) {
                                    rs.append("<P>");
                                } else if ("WSODTAGGING".equals(tag)) {
                                    // Only US symbols that have a ticker become detail links; the
                                    // element's text then becomes the link text.
                                    String bridgeSymbol = xpp.getAttributeValue(null, "BridgeSymbol");

                                    if (bridgeSymbol != null) {
                                        // BridgeSymbol is read as "country;ticker". A value
                                        // without ";" has no ticker and is not linked.
                                        String[] parts = bridgeSymbol.split(";");

                                        String country = parts[0];
                                        String ticker = parts.length > 1 ? parts[1] : null;

                                        if (!TextUtils.isEmpty(country) && country.equals("US") && !TextUtils.isEmpty(ticker)) {
                                            rs.append(makeLink(LINK_DETAILS, ticker));
                                            linkOpen = true;
                                        }
                                    }
                                } else if ("SYMBOL".equals(tag)) {
                                    String country = xpp.getAttributeValue(null, "COUNTRY");
                                    String ticker = xpp.getAttributeValue(null, "TICKER");

                                    if (!TextUtils.isEmpty(country) && country.equals("US")
                                            && !TextUtils.isEmpty(ticker)) {
                                        // Writes "(", opens a detail link and puts the ticker as
                                        // link text. Any text inside the element follows, and the
                                        // end tag closes with "</A>)", so ticker ACM yields a
                                        // linked "ACM" between parentheses.
                                        rs.append("(");
                                        rs.append(makeLink(LINK_DETAILS, ticker));
                                        rs.append(ticker);
                                        linkOpen = true;
                                    }
                                } else if ("CROSSREF".equals(tag)) {
                                    // Links to another story by its GUID through the news link
                                    // type.
                                    String guid = xpp.getAttributeValue(null, "GUID");

                                    if (guid != null) {
                                        rs.append(makeLink(LINK_NEWS, guid));
                                        linkOpen = true;
                                    }
                                } else if ("INTERNET".equals(tag)) {
                                    String url = xpp.getAttributeValue(null, "URL");
                                    String locAttr = xpp.getAttributeValue(null, "LOCATION");

                                    // Only URLs whose LOCATION is EXTERNAL, compared ignoring
                                    // case, are linked; otherwise the inner text shows unlinked.
                                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(locAttr) && locAttr.equalsIgnoreCase("EXTERNAL")) {
                                        rs.append("<A HREF=\"");
                                        rs.append(url);
                                        rs.append("\">");
                                        linkOpen = true;
                                    }
                                } else if ("A".equals(tag)) {
                                    // Without href an empty anchor is written. An href starting
                                    // with ZACKS_PREFIX, checked in lower case, becomes a detail
                                    // link for the rest of the URL, so the prefix followed by ACM
                                    // links to ACM. Other hrefs are copied as they are, and the
                                    // closing tag comes from the generic end-tag branch.
                                    String url = xpp.getAttributeValue(null, "href");

                                    String tickerCheck = url != null ? url.toLowerCase() : "";
                                    if (url == null) {
                                        rs.append("<A>");
                                    } else if (tickerCheck.startsWith(ZACKS_PREFIX)) {
                                        rs.append(makeLink(LINK_DETAILS, url.substring(ZACKS_PREFIX.length())));
                                    } else {
                                        rs.append("<A HREF=\"");
                                        rs.append(url);
                                        rs.append("\">");
                                    }
                                } else if ("IMG".equals(tag)) {
                                    String url = xpp.getAttributeValue(null, "src");
                                    // The src is cut at its first double quote, so a value of
                                    // a.jpg" width="5 gives a.jpg.
                                    int quote = url != null ? url.indexOf('"') : -1;

                                    if (quote != -1) {
                                        url = url.substring(0, quote);
                                    }

                                    if (!TextUtils.isEmpty(url)) {
                                        rs.append("<IMG SRC=\"");
                                        rs.append(url);
                                        rs.append("\">");
                                    }
                                } else if ("PHOTOREF".equals(tag)) {
                                    // Uses ABSOLUTEPATH as the image source; like IMG, its end tag
                                    // adds a break.
                                    String path = xpp.getAttributeValue(null, "ABSOLUTEPATH");

                                    if (!TextUtils.isEmpty(path)) {
                                        rs.append("<IMG SRC=\"");
                                        rs.append(path);
                                        rs.append("\">");
                                    }
                                } else if ("CREDIT".equals(tag)) {
                                    // Renders credits small and bold; the end tag closes both and
                                    // appends " - " as a separator.
                                    rs.append("<STRONG><SMALL>");
                                } else if ("CAPTION".equals(tag)) {
                                    rs.append("<SMALL>");
                                } else {
                                    // Any other element is copied with its upper-case name. An
                                    // empty element is written self-closing, and skipEnd
                                    // suppresses the end tag the parser still reports for it.
                                    rs.append('<').append(tag);

                                    if (xpp.isEmptyElementTag()) {
                                        rs.append("/>");
                                        skipEnd = true;
                                    } else {
                                        rs.append('>');
                                    }
                                }
                            }

                            // For DOW_JONES_NEWS each start tag is recorded in eventQ: B for BR
                            // and a space for anything else, so a non-BR tag breaks a B T B
                            // pattern.
                            if (newsSource==MarkitApi.NewsSource.DOW_JONES_NEWS) {
                                if ("BR".equals(tag)) {
                                    shiftEvents(eventQ, 'B');
                                } else {
                                    shiftEvents(eventQ, ' ');
                                }
                            }

                            break;
                        }

                        case XmlPullParser.END_TAG: {
                            String tag = xpp.getName().toUpperCase();

                            if (!"DOC".equals(tag) && !"SECTION".equals(tag) && !"CONGADOC".equals(tag)) {
                                if ("INTERNAL-PAGE".equals(tag)) {
                                    internal = false;
                                } else if ("PARAGRAPH".equals(tag)) {
                                    rs.append("</P>");
                                } else if ("WSODTAGGING".equals(tag)
                                        || "CROSSREF".equals(tag)
                                        || "INTERNET".equals(tag)) {
                                    // One flag covers all link types, so a closing anchor is
                                    // written only when the matching start actually opened one.
                                    if (linkOpen) {
                                        rs.append("</A>");
                                        linkOpen = false;
                                    }
                                } else if ("SYMBOL".equals(tag)) {
                                    if (linkOpen) {
                                        rs.append("</A>)");
                                        linkOpen = false;
                                    }
                                } else if ("CREDIT".equals(tag)) {
                                    rs.append("</SMALL></STRONG> - ");
                                } else if ("CAPTION".equals(tag)) {
                                    rs.append("</SMALL>");
                                } else if ("IMAGEMEDIA".equals(tag) || "IMG".equals(tag) || "PHOTOREF".equals(tag)) {
                                    // Images end with a break so the following text starts below
                                    // them.
                                    rs.append("<BR/>");
                                } else if (skipEnd) {
                                    skipEnd = false;
                                } else {
                                    rs.append("</").append(tag).append('>');
                                }
                            }
                            break;
                        }

                        case XmlPullParser.TEXT: {
                            String text = xpp.getText();

                            // Text is dropped inside INTERNAL-PAGE, and also when it is empty or
                            // whitespace only.
                            if (!internal && !TextUtils.isEmpty(text) && !xpp.isWhitespace()) {
                                // Dow Jones: add a break when text follows a break, text, break sequence
                                if (newsSource==MarkitApi.NewsSource.DOW_JONES_NEWS && eventQ[2]!='T')
                                {
                                    // Crude testing for tags
                                    if (eventQ[0]=='B' && eventQ[1]=='T' && eventQ[2]=='B') {
                                        // Example: <BR/>one<BR/>two records B, T, B before "two",
                                        // so an extra break separates the lines with an empty one.
                                        // Consecutive text events record T only once, because the
                                        // outer check skips when the last event is already T.
                                        rs.append("<BR/>");
                                    }

                                    shiftEvents(eventQ, 'T');
                                }

                                // paraText holds rewritten text only when at least one ticker link
                                // is made; it is reused across text events and cleared here.
                                paraText.delete(0, paraText.length());

                                // Turn parenthesized upper-case tickers into detail links
                                char[] chars = text.toCharArray();
                                // Scanner states: 0 looks for '(' and 1 reads upper-case letters
                                // after it. State 2 follows a ", " and accepts anything except
                                // characters above 'Z' until ')'. start is the first ticker
                                // character, split is the comma position, and ticker is where the
                                // next unlinked chunk begins.
                                int state = 0;
                                int start = 0;
                                int split = 0;
                                int ticker = 0;

                                for (int charIdx = 0; charIdx<chars.length; charIdx++) {
                                    if (state == 0)
                                    {
                                        if (chars[charIdx] == '(') {
                                            start = charIdx+1;
                                            state = 1;
                                        }
                                    } else if (state == 1 || state == 2) {
                                        if (chars[charIdx] == ')') {
                                            // The link covers only the part before ", ", so "(ACM,
                                            // XX)" and "(ACM)" both link ACM, while "()" has zero
                                            // length and writes nothing.
                                            int countLength = state==2?split-start:charIdx-start;

                                            if (countLength>0) {
                                                String tickerText = String.valueOf(chars, start, countLength);

                                                // Copies the plain text from the previous link up to
                                                // and including '(' and then the link; ticker moves
                                                // to the ')' so it starts the next plain chunk. For
                                                // "Acme (ACM) up", paraText becomes "Acme (" plus
                                                // the ACM link, and ") up" is added after the loop.
                                                paraText.append(chars, ticker, start - ticker);
                                                paraText.append(makeLink(LINK_DETAILS, tickerText));
                                                paraText.append(tickerText);
                                                paraText.append("</A>");

                                                ticker = charIdx;
                                            }
                                            state = 0;
                                        }
                                        else if (chars[charIdx] == ',' && charIdx+1 < chars.length && chars[charIdx+1] == ' ') {
                                            split = charIdx;
                                            state = 2;
                                        }
                                        else if ((state==1 && chars[charIdx]<'A') || chars[charIdx]>'Z') {
                                            state = 0;
                                        }
                                    }
                                }

                                // Append entire segment of text that had no links
                                if (paraText.length()==0) {
                                    rs.append(chars);
                                } else {
                                    // The rewritten prefix is followed by the untouched tail from
                                    // the last ')'.
                                    rs.append(paraText);
                                    rs.append(chars, ticker, chars.length - ticker);
                                }
                            }
                            break;
                        }
                    }

                    // A markup error ends parsing and keeps the text gathered so far. Any other
                    // exception ends the parse with null.
                    try {
                        e = xpp.next();
                    } catch (XmlPullParserException xppe) {
                        // Stop at malformed markup and keep what was already parsed
                        e = XmlPullParser.END_DOCUMENT;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                return null;
            }

            // The assembled HTML is trimmed before runs of leading and trailing <BR/> are removed.
            xmlData = Utils.trim(rs.toString());

            // Strip off extraneous leading and trailing breaks.
            while (xmlData.indexOf("<BR/>")==0) {
                xmlData = xmlData.substring(5);
            }

            int endingBreak;
            // Each pass checks whether the last five characters are <BR/> and cuts them.
            while ((endingBreak = xmlData.indexOf("<BR/>", xmlData.length()-5))==xmlData.length()-5) {
                xmlData = xmlData.substring(0, endingBreak);
            }

            // Empty paragraphs are dropped before conversion. Html.fromHtml calls ImageDownloader
            // for each image source, so network reads happen here. The result is cast to
            // SpannableStringBuilder so links can be added and newlines trimmed in place.
            SpannableStringBuilder ssb = (SpannableStringBuilder)Html.fromHtml(Utils.trim(xmlData.replace("<P></P>", "")), new ImageDownloader(context, newsSource), null);

            if (ssb.length()>0) {
                // Plain web and email addresses in the text become links, with http: and mailto:
                // as default schemes. Trailing newlines, such as those fromHtml adds after
                // paragraphs, are then removed.
                Linkify.addLinks(ssb, Patterns.WEB_URL, "http:");
                Linkify.addLinks(ssb, Patterns.EMAIL_ADDRESS, "mailto:");

                while (ssb.length()>0 && ssb.charAt(ssb.length()-1)=='\n') {
                    ssb.replace(ssb.length()-1, ssb.length(), "");
                }
            }

            return ssb;
        }

        /**
         * Pushes the event onto the end of the three-slot history and drops the oldest, so [B, T,
         * ' '] plus B gives [T, ' ', B].
         */
        private static void shiftEvents(char[] eventQ, char event) {
            eventQ[0] = eventQ[1];
            eventQ[1] = eventQ[2];
            eventQ[2] = event;
        }

        /**
         * Builds only the opening anchor from LINK_START, the type, a slash, the data and
         * LINK_END, so type details and data ACM point at details/ACM. The caller writes the link
         * text and the closing tag.
         */
        private static String makeLink(String type, String data) {
            return LINK_START + type + '/' + data + LINK_END;
        }

        /**
         * Image getter for Html.fromHtml. It downloads each image and returns a drawable sized to
         * the bitmap, or null when the source is null or the download yields no bitmap.
         */
        private static class ImageDownloader implements Html.ImageGetter
        {
            private Context mContext;
            private MarkitApi.NewsSource mNewsSource;

            public ImageDownloader(Context context, MarkitApi.NewsSource newsSource) {
                mContext = context;
                mNewsSource = newsSource;
            }

            @Override public Drawable getDrawable(String source) {
                if (source!=null) {
                    // Relative MarketWatch image URLs are pointed at the MarketWatch image host
                    String imageUrl = source;
                    if (!imageUrl.toLowerCase().startsWith("http://") && !imageUrl.toLowerCase().startsWith("https://") && mNewsSource==MarkitApi.NewsSource.CBS_MARKET_WATCH) {
                        imageUrl = "http://ei.marketwatch.com" + source;
                    }

                    Bitmap bitmap = Utils.readBitmapFromNetwork(imageUrl);

                    if (bitmap!=null) {
                        // Give the drawable its natural size
                        BitmapDrawable bmd = new BitmapDrawable(mContext.getResources(), bitmap);
                        // Bounds must be set because a span draws the drawable within its bounds,
                        // which start out empty.
                        bmd.setBounds(0, 0, bmd.getIntrinsicWidth(), bmd.getIntrinsicHeight());
                        return bmd;
                    }
                }

                return null;
            }
        }
    }
}

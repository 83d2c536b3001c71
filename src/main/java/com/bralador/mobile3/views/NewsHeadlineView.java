/*
 * Renders one news headline as a single styled TextView and, for full story entries, opens the
 * story when tapped. setDocument builds the text from a placeholder template. It also records the
 * document key and resolved source that onClick passes to NewsActivity.
 */
package com.bralador.mobile3.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile.api.MarkitApi;
import com.bralador.mobile.api.model.NewsDocumentsDO;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.NewsActivity;
import com.bralador.mobile3.util.FormatUtils;

public class NewsHeadlineView extends TextView implements android.view.View.OnClickListener {

	private String sourceName;
	private MarkitApi.NewsSource newsSource;
	/**
	 * Indexed in parallel with the four template arguments (date, source, headline, teaser);
	 * linkStyles differs only in its blue headline and teaser styles.
	 */
	private static final int[] headlineStyles = new int[] {
			R.style.TextAppearance_App_12_Gray,
			R.style.TextAppearance_App_12_Gray,
			R.style.TextAppearance_App_16,
			R.style.TextAppearance_App_14
	};

	private static final int[] linkStyles = new int[] {
			R.style.TextAppearance_App_12_Gray,
			R.style.TextAppearance_App_12_Gray,
			R.style.TextAppearance_App_16_Blue,
			R.style.TextAppearance_App_14_Blue
	};

	private String documentKey;

	public NewsHeadlineView(Context context) {
		this(context, null);
	}

	public NewsHeadlineView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setTextAppearance(context, R.style.TextAppearance_App_12_Gray);

		InstrumentationCallbacks.setOnClickListenerCalled(this, this);
		// Clicks stay off until setDocument enables them.
		setClickable(false);

		setMaxLines(5);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public String getDocumentKey() {
		return documentKey;
	}

	public void onClick(View view) {
		Context context = getContext();
		context.startActivity(NewsActivity.createNewsStoryIntent(context, newsSource, sourceName,  documentKey));
	}

	public void setDocument(NewsDocumentsDO.NewsHeadlineDO document, boolean showFullTemplate) {
		String headline = FormatUtils.cleanText(document.Headline);
		String teaser = FormatUtils.cleanText(document.Teaser);

		// %1 to %4 map to the date, source, headline and teaser passed below; the teaser is always
		// passed but shows only when %4 is appended.
		String format = "%1 - %2\n%3";

		// The teaser line is added only for the full template, for documents not marked
		// headline-only, and for a non-empty teaser that does not repeat the headline (ignoring
		// case).
		if(showFullTemplate && (document.HeadlineOnly != 1) && !headline.equalsIgnoreCase(teaser) && !TextUtils.isEmpty(teaser)) {
			format += "\n%4";
		}

		this.documentKey = document.DocumentKey;

		this.newsSource = MarkitApi.NewsSource.getFromId(document.SourceId);
		// When no NewsSource matches SourceId, the raw Source string is shown and a null
		// newsSource goes into the story intent.
		this.sourceName = newsSource != null ? newsSource.display : document.Source;

		setText(FormatUtils.formatWithStyles(getContext(), format, new String[] {
				FormatUtils.formatRelativeDate(document.getDocumentDate(), FormatUtils.DATE_FORMAT, getContext(), R.string.label_today),
				sourceName, headline, teaser
		}, document.HeadlineOnly == 1 ? headlineStyles : linkStyles));

		// Only full-template documents whose HeadlineOnly equals 0 become clickable.
		setClickable(showFullTemplate && (document.HeadlineOnly == 0));
	}
}

/*
 * Keeps one shared, sorted list of news headlines with no repeated DocumentKey, plus a key set
 * that mirrors the list for fast duplicate checks. addNews appends unseen headlines, replaces
 * known ones in place and re-sorts. Callers read the list through getNews, getCount and
 * getHeadlines, and can store a total match count alongside it.
 */
package com.bralador.mobile3.research;

import com.bralador.mobile.api.model.NewsDocumentsDO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewsList {
    /**
     * Created lazily in getInstance.
     */
    private static NewsList instance;

    private List<NewsDocumentsDO.NewsHeadlineDO> headlines;
    /**
     * Holds the DocumentKey of every entry in headlines; addNews and clear keep the two in step.
     */
    private Set<String> idSet;
    private int matches;
    /**
     * Number of duplicates replaced in the most recent addNews call.
     */
    private int lastDuplicates;

    public NewsList() {
        headlines = new ArrayList<NewsDocumentsDO.NewsHeadlineDO>();
        idSet = new HashSet<String>();
        matches = 0;
        lastDuplicates = 0;
    }

    public static synchronized NewsList getInstance() {
        if (instance == null) {
            instance = new NewsList();
        }
        return instance;
    }

    /**
     * Empties the list and the key set together; matches and lastDuplicates keep their values.
     */
    public synchronized void clear() {
        headlines.clear();
        idSet.clear();
    }

    /**
     * Returns the live list rather than a copy, so any change made through it must keep idSet in
     * step.
     */
    public List<NewsDocumentsDO.NewsHeadlineDO> getHeadlines() {
        return headlines;
    }

    public int getMatches() {
        return matches;
    }

    public void setMatches(int matches) {
        this.matches = matches;
    }

    public int getLastDuplicates() {
        return lastDuplicates;
    }

    /**
     * adds new headlines, replaces already known ones and sorts the list; returns number of unique headlines added
     */
    public synchronized int addNews(List<NewsDocumentsDO.NewsHeadlineDO> headlines) {
        int added = 0;
        int duplicates = 0;
        if (headlines != null) {
            for (NewsDocumentsDO.NewsHeadlineDO headline : headlines) {
                // With keys A and B stored and input [B, C], C is appended and B is replaced at
                // its index. The call returns 1 and sets lastDuplicates to 1.
                if (!idSet.contains(headline.DocumentKey)) {
                    this.headlines.add(headline);
                    idSet.add(headline.DocumentKey);
                    added++;
                } else {
                    // replace the old story with the newer one
                    this.headlines.set(indexOf(headline.DocumentKey), headline);
                    duplicates++;
                }
            }
        }
        // Sorts by the headlines' natural order, and does so even when the input is null.
        Collections.sort(this.headlines);
        lastDuplicates = duplicates;
        return added;
    }

    public synchronized NewsDocumentsDO.NewsHeadlineDO getNews(int position) {
        if (position >= 0 && position < headlines.size()) {
            return headlines.get(position);
        }
        return null;
    }

    public int getCount() {
        return headlines.size();
    }

    /**
     * Checks the key set first, so a null or unknown key returns -1 without scanning the list.
     */
    public int indexOf(String documentKey) {
        if (documentKey != null && idSet.contains(documentKey)) {
            for (int i = 0; i < headlines.size(); i++) {
                if (documentKey.equals(headlines.get(i).DocumentKey)) {
                    return i;
                }
            }
        }
        return -1;
    }
}

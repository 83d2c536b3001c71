/*
 * Checks the FAQ screen: its questions are listed under their category, and tapping one starts the
 * answer screen. That screen is titled with the category and shows the question followed by its
 * answer. Text views are found by their exact text through a depth-first walk of the view tree.
 */
package com.bralador.mobile3.activities;

import static com.bralador.mobile3.activities.SearchActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FAQ: the questions by category, and a question's answer page. */
@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {
    /**
     * Searches depth first from root for the first TextView whose whole text equals the string,
     * and returns null if none matches. contentEquals compares characters, so a styled
     * CharSequence still matches.
     */
    private static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void tappingAQuestionOpensItsAnswer() {
        FaqActivity faqs = Robolectric.buildActivity(FaqActivity.class).setup().get();
        String shown = texts(faqs.getWindow().getDecorView());
        // The screen's text must hold the category name and its first question on consecutive
        // lines.
        assertTrue(shown, shown.contains("Getting started\nHow do I look up a quote?"));

        TextView question = withText(faqs.getWindow().getDecorView(), "How do I look up a quote?");
        assertNotNull(question);
        // Clicking the found text view is what starts the answer screen.
        question.performClick();
        // Idling the main looper runs any work the click posts before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(faqs).getNextStartedActivity();
        assertEquals(FaqAnswerActivity.class.getName(), opened.getComponent().getClassName());

        FaqAnswerActivity answer = Robolectric.buildActivity(FaqAnswerActivity.class, opened).setup().get();
        assertEquals("Getting started", answer.getTitle().toString());
        String page = texts(answer.getWindow().getDecorView());
        assertTrue(page, page.contains("How do I look up a quote?\nTap the search icon, type a symbol or company name"));
    }
}

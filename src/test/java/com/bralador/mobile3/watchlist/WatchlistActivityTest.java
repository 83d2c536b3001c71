/*
 * Tests the watch list screens of a logged-in user against the shared back end. Each test logs in
 * once per JVM and waits for the server's "Tech" list. It then opens WatchlistActivity with a
 * create, copy, edit or manage intent, or from the quote screen. Each test acts as a user would:
 * it types a name, returns a result from search, taps Done in the bar and confirms a delete
 * dialog. It then checks both the local watch list manager and the back end's JSON, read over HTTP
 * with the session's bearer token. Tests share the session and the server's lists; each creates
 * its own list name, and several read or change "Tech".
 */
package com.bralador.mobile3.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import com.bralador.mobile3.app.BaseListContentFragment;

import com.bralador.mobile.Base;
import com.bralador.mobile.api.model.MarkitLookupDO;
import com.bralador.mobile.model.Watchlist;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.ActionMenuItemView;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.mobile3.activities.HomeActivityTest;
import com.bralador.mobile3.activities.SearchActivity;
import com.bralador.mobile3.activities.WatchlistActivity;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.widget.ReorderableListView;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.standin.StandInAuthorizationApi;
import com.bralador.xplat.standin.StandInCore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.util.List;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Watch lists of a logged-in user (WatchlistActivity with EditWatchlistFragment and
 * ManageWatchlistsFragment): create, copy, add a symbol and delete, each saved on the back end
 * (Edge CreateWatchlist, EditWatchlist, DeleteWatchlist).
 */
@RunWith(RobolectricTestRunner.class)
public class WatchlistActivityTest {
    /**
     * Runs once for the class, before any test.
     */
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /**
     * On the first call, builds HomeActivity and logs in as the demo user; later calls skip this
     * because the account manager already reports a log-in. Each call then waits until the
     * server's "Tech" list shows up locally, since server lists arrive after the log-in.
     */
    private static void logIn() throws Exception {
        // one log-in per test class (each class runs in its own JVM): the tests share the session
        if (!Base.getAccountManager().isLoggedIn()) {
            Robolectric.buildActivity(HomeActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            StandInLogIn.logIn("demo", "demo123");
        }
        // the server's list
        StandInLogIn.waitFor(() -> list("Tech") != null);
    }

    /**
     * Returns the first local list whose name matches exactly, or null if there is none. Tests use
     * it to check what the app holds.
     */
    private static Watchlist list(String name) {
        for (Watchlist list : Base.getWatchListManager().getAllLists()) {
            if (name.equals(list.getName())) return list;
        }
        return null;
    }

    /** The back end's watch lists of the user (its JSON), as another device would read them. */
    private static String serverLists() {
        try {
            // The access token of the current session, so the request reads the same user's lists.
            String token = ((StandInAuthorizationApi) StandInCore.getInstance().getAuthorizationApi()).getAccessToken();
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/watchlists/v1/watchlists").openConnection();
            c.setRequestProperty("Authorization", "Bearer " + token);
            // Callers search this JSON for a quoted name such as "\"Tech\"", so the list "Tech 2"
            // does not count as "Tech".
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // Turned into an AssertionError so callers, including the waitFor conditions, need not
            // handle a checked exception.
            throw new AssertionError(e);
        }
    }

    /** A request another device sends to the back end's watch lists, with a JSON body or none; its status. */
    private static int fromAnotherDevice(String method, String path, String json) throws Exception {
        String token = ((StandInAuthorizationApi) StandInCore.getInstance().getAuthorizationApi()).getAccessToken();
        // path is "" for the whole collection (a POST creates a list) or "/" plus an id for one
        // list (a DELETE).
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/watchlists/v1/watchlists" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (json != null) {
            // A body is written only when json is given; the DELETE call passes null and sends
            // none.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and returns its status; the tests expect 201 for a
        // create and 204 for a delete.
        return c.getResponseCode();
    }

    private static ActivityController<WatchlistActivity> open(Intent intent) {
        // setup() takes the activity through create, start and resume; the idle runs the
        // main-looper work it posted.
        ActivityController<WatchlistActivity> screen = Robolectric.buildActivity(WatchlistActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Fragment editor(Activity activity) {
        // One container holds the editor, the manage list or the selection list, depending on the
        // intent; callers cast it to BaseListContentFragment.
        return ((WatchlistActivity) activity).getSupportFragmentManager().findFragmentById(R.id.watchlist_editor_fragment_container);
    }

    /** Taps Done in the bar and waits for the answer: the screen closes (the back end saved the list) or says why not. */
    private static void done(Activity activity) throws Exception {
        StandInLogIn.texts(activity.getWindow().getDecorView());
        ActionMenuItemView item = HomeActivityTest.findItemView(activity.getWindow().getDecorView(), R.id.action_done);
        assertNotNull("Done in the bar", item);
        // The toast count is taken before the click, so any new toast, whether success or refusal,
        // ends the wait.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        item.performClick();
        // The wait ends when the activity finishes or a toast appears after the click.
        StandInLogIn.waitFor(() -> activity.isFinishing() || org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
    }

    /** Taps the list's last row, "Add Symbol", and gives the search's answer back to the screen. */
    private static void addFromSearch(Activity screen, String symbol) throws Exception {
        BaseListContentFragment editor = (BaseListContentFragment) editor(screen);
        StandInLogIn.texts(screen.getWindow().getDecorView());
        android.widget.ListView rows = editor.getListView();
        // getChildAt indexes only the rows on screen, so the adapter position is shifted by the
        // first visible one; for example, position 5 with position 2 first shown is child 3.
        int add = rows.getAdapter().getCount() - 1;
        rows.performItemClick(rows.getChildAt(add - rows.getFirstVisiblePosition()), add, 0);
        // The tap must start SearchActivity for a result; that activity never runs, and the test
        // answers in its place.
        org.robolectric.shadows.ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        MarkitLookupDO.ResultDO found = new MarkitLookupDO.ResultDO();
        found.s = symbol;
        // The found symbol goes back under "extraResult" with only s set, as the screen reads it
        // from search.
        shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("extraResult", found));
        // Retries the assertion until the symbol is shown, because the row appears after the
        // result is handled.
        StandInLogIn.untilPasses(() -> {
            List<String> shown = StandInLogIn.texts(screen.getWindow().getDecorView());
            assertTrue(symbol + " in " + shown + " " + rows.getAdapter().getCount() + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), shown.contains(symbol));
        });
    }

    /** Clicks the shown view with the text, as a user taps it. */
    private static boolean click(View view, String text) {
        // Searches depth-first and clicks the first TextView, buttons included, whose text matches
        // exactly; returns whether performClick handled the click.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void createdListNeedsASymbolAndIsSavedOnTheServer() throws Exception {
        logIn();
        Context context = RuntimeEnvironment.getApplication();
        Activity screen = open(WatchlistActivity.createNewIntent(context)).get();
        ((EditText) screen.findViewById(R.id.watchlist_name)).setText("Banks");
        ((RadioGroup) screen.findViewById(R.id.watchlist_radio_group)).check(R.id.watchlist_type_server);
        // The first Done has a name and a server type but no symbol yet.
        done(screen);
        // refused without a symbol: the screen stays with its message
        assertFalse(screen.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().toString().contains("at least one symbol"));
        // The refused list must not have been created locally either.
        assertEquals(null, list("Banks"));

        // The same screen stays open, so the symbol is added to it and Done is tapped again.
        addFromSearch(screen, "JPM");
        done(screen);
        assertTrue("the screen closes when the server has saved it", screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Exactly one ticker, the one added from search.
        assertEquals(java.util.Arrays.asList("JPM"), java.util.Arrays.asList(list("Banks").getTickers()));
        assertTrue(serverLists(), serverLists().contains("\"Banks\""));
    }

    @Test
    public void copiedListGetsItsOwnNameAndTheSameSymbols() throws Exception {
        logIn();
        Watchlist tech = list("Tech");
        Activity screen = open(WatchlistActivity.createCopyIntent(RuntimeEnvironment.getApplication(), tech)).get();
        EditText name = screen.findViewById(R.id.watchlist_name);
        // a copy starts without a name
        assertEquals("", name.getText().toString());
        name.setText("Tech 2");
        done(screen);

        assertTrue(screen.isFinishing());
        Watchlist copy = list("Tech 2");
        assertNotNull(copy);
        // Same tickers in the same order as the original.
        assertEquals(java.util.Arrays.asList(tech.getTickers()), java.util.Arrays.asList(copy.getTickers()));
        assertNotNull("the original stays", list("Tech"));
        assertTrue(serverLists(), serverLists().contains("\"Tech 2\""));
    }

    @Test
    public void symbolFoundInSearchIsAddedToTheListOnTheServer() throws Exception {
        logIn();
        Watchlist tech = list("Tech");
        // IBM must be absent before the edit, or the checks after saving would prove nothing.
        assertFalse(java.util.Arrays.asList(tech.getTickers()).contains("IBM"));
        Activity screen = open(WatchlistActivity.createEditIntent(RuntimeEnvironment.getApplication(), tech)).get();
        addFromSearch(screen, "IBM");
        done(screen);

        assertTrue(screen.isFinishing());
        assertTrue(java.util.Arrays.asList(list("Tech").getTickers()).contains("IBM"));
        assertTrue(serverLists(), serverLists().contains("IBM"));
    }

    @Test
    public void listDeletedInManageIsGoneFromTheServer() throws Exception {
        logIn();
        // a list of the server to delete
        Activity create = open(WatchlistActivity.createNewIntent(RuntimeEnvironment.getApplication())).get();
        ((EditText) create.findViewById(R.id.watchlist_name)).setText("Old");
        ((RadioGroup) create.findViewById(R.id.watchlist_radio_group)).check(R.id.watchlist_type_server);
        addFromSearch(create, "F");
        done(create);
        assertTrue(serverLists().contains("\"Old\""));

        WatchlistActivity screen = open(WatchlistActivity.createManageIntent(RuntimeEnvironment.getApplication())).get();
        BaseListContentFragment manage = (BaseListContentFragment) editor(screen);
        // the lists' rows, once the list shows them (not while it loads, hidden)
        StandInLogIn.untilPasses(() -> {
            List<String> shown = StandInLogIn.texts(screen.getWindow().getDecorView());
            assertTrue("manage: " + shown, manage.getListView().isShown() && shown.contains("Old") && shown.contains("Tech"));
        });
        // Keeps the last adapter position whose item is a Watchlist named "Old"; items of other
        // types are skipped.
        int row = -1;
        for (int i = 0; i < manage.getListAdapter().getCount(); i++) {
            Object item = manage.getListAdapter().getItem(i);
            if (item instanceof Watchlist && "Old".equals(((Watchlist) item).getName())) row = i;
        }
        // the row's Delete button of the reorderable list, then OK in the confirmation
        ReorderableListView rows = (ReorderableListView) manage.getListView();
        // The row's child index is shifted by the first visible position, as in addFromSearch.
        rows.getChildAt(row - rows.getFirstVisiblePosition()).findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete asks for confirmation in a dialog found by its tag.
        MessageDialogFragment confirm = (MessageDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("tagRemoveConfirm");
        // Finds OK by its text in the dialog's view tree and taps it.
        assertTrue(click(confirm.getDialog().getWindow().getDecorView(), screen.getString(R.string.dialog_ok)));
        // The delete must reach both the local lists and the server before the test passes.
        StandInLogIn.waitFor(() -> list("Old") == null && !serverLists().contains("\"Old\""));
    }

    @Test
    public void manageShowsTheServerListsThatFinishLoadingWhileItIsOpen() throws Exception {
        logIn();
        // another device makes a list; the app loads the server's lists again as the screen opens
        assertEquals(HttpURLConnection.HTTP_CREATED, fromAnotherDevice("POST", "", "{\"name\":\"Later\",\"symbols\":[\"KO\"]}"));
        // The reload starts before the screen opens, so the manage list must pick up lists that
        // arrive while it is showing.
        Base.getWatchListManager().reloadServerLists();
        WatchlistActivity screen = open(WatchlistActivity.createManageIntent(RuntimeEnvironment.getApplication())).get();
        StandInLogIn.untilPasses(() -> {
            List<String> shown = StandInLogIn.texts(screen.getWindow().getDecorView());
            assertTrue("manage: " + shown, shown.contains("Later") && shown.contains("Tech"));
        });
    }

    @Test
    public void addToWatchlistFromTheQuoteScreenPutsTheSymbolInTheCheckedList() throws Exception {
        logIn();
        assertFalse(java.util.Arrays.asList(list("Tech").getTickers()).contains("KO"));
        ActivityController<com.bralador.mobile3.activities.SecurityDetailActivity> quoteScreen = Robolectric.buildActivity(com.bralador.mobile3.activities.SecurityDetailActivity.class,
                com.bralador.mobile3.activities.SecurityDetailActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "KO")).setup();
        Activity quote = quoteScreen.get();
        // Add to Watchlist in the bar
        StandInLogIn.waitFor(() -> HomeActivityTest.findItemView(quote.getWindow().getDecorView(), R.id.action_add) != null);
        HomeActivityTest.findItemView(quote.getWindow().getDecorView(), R.id.action_add).performClick();
        // The started intent is the selection screen, which is opened directly as the next screen.
        Intent lists = shadowOf(quote).getNextStartedActivity();
        quoteScreen.pause().stop(); // left for the next screen, as a device does: no more quotes asked meanwhile
        Activity screen = open(lists).get();
        List<String> shown = StandInLogIn.texts(screen.getWindow().getDecorView());
        // The header names the symbol being added.
        assertTrue(shown.toString(), shown.contains("Select watchlists to include KO"));
        BaseListContentFragment select = (BaseListContentFragment) editor(screen);
        android.widget.ListView rows = select.getListView();
        // Every adapter item is cast to Watchlist; tech keeps the position of the list named
        // "Tech".
        int tech = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("Tech".equals(((Watchlist) rows.getAdapter().getItem(i)).getName())) tech = i;
        }
        // Tapping Tech's row checks it, so Done puts KO into that list.
        rows.performItemClick(rows.getChildAt(tech - rows.getFirstVisiblePosition()), tech, 0);
        done(screen);
        assertTrue(screen.isFinishing());
        // Quoted, so only a "KO" string in the JSON matches.
        StandInLogIn.waitFor(() -> serverLists().contains("\"KO\""));
    }

    @Test
    public void listSaveThatTheServerRefusesStaysOnTheScreenWithItsError() throws Exception {
        logIn();
        // another device makes a list, the app loads it, and the other device deletes it again
        assertEquals(HttpURLConnection.HTTP_CREATED, fromAnotherDevice("POST", "", "{\"name\":\"Gone\",\"symbols\":[\"KO\"]}"));
        Base.getWatchListManager().reloadServerLists();
        StandInLogIn.waitFor(() -> list("Gone") != null);
        Activity screen = open(WatchlistActivity.createEditIntent(RuntimeEnvironment.getApplication(), list("Gone"))).get();
        // While the edit screen is open, another device deletes the list; 204 means it is gone
        // from the server.
        assertEquals(HttpURLConnection.HTTP_NO_CONTENT, fromAnotherDevice("DELETE", "/" + list("Gone").getId(), null));

        // The edit is saved against a list the server no longer has, so it is refused.
        addFromSearch(screen, "IBM");
        done(screen);
        // the save failed: the screen stays and says so
        assertFalse(screen.isFinishing());
        // The toast text must equal the saving error string exactly.
        assertEquals(screen.getString(R.string.saving_changes_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast().toString());
    }
}

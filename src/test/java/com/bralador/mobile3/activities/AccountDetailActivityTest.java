package com.bralador.mobile3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralador.mobile.Base;
import com.bralador.mobile.model.ApismPositions;
import com.bralador.mobile3.R;
import com.bralador.mobile3.home.Screens;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.TransactionHistoryItem;
import com.bralador.xplat.standin.StandInAuthorizationApi;
import com.bralador.xplat.standin.StandInCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AccountDetailActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        // Started before any test, because the log-in and the direct reads and orders all go to
        // this back end.
        BackEndServer.startShared();
    }

    /**
     * Opens the home screen first and logs in only when no session exists, so the class's tests
     * reuse one session. It then selects account 490000001 and idles the main looper, so that work
     * posted by the selection runs before a tab screen opens.
     */
    private static void logInAs490000001() throws Exception {
        Screens.open(HomeActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        // one log-in per test class (each class runs in its own JVM): the tests share the session
        if (!Base.getAccountManager().isLoggedIn()) {
            StandInLogIn.logIn("demo", "demo123");
        }
        Base.getAccountManager().setSelectedAccount("490000001");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void balancesSummaryShowsTheServersAccount() throws Exception {
        logInAs490000001();
        Context context = RuntimeEnvironment.getApplication();

        AccountDetailActivity balances = open(AccountDetailActivity.Companion.createIntent(context, AccountDetailActivity.TAB_INDEX_BALANCES, false, false));
        StandInLogIn.untilPasses(() -> {
            // the account's value moves with the market each minute: the screen is refreshed, as a user does, and
            // compared with the back end when the value held still over the refresh
            String before = value();
            balances.findViewById(R.id.balance_refresh_button_id).performClick();
            StandInLogIn.settle();
            RecyclerView summary = balances.findViewById(R.id.fragment_summary_cash);
            // More than five summary rows shows that the adapter has been filled before the texts
            // are read.
            assertTrue(summary.getAdapter().getItemCount() > 5);

            // laid out as a device does: each row (dividers too) is made from its layout and bound
            List<String> shown = StandInLogIn.texts(balances.getWindow().getDecorView());
            // The account's balances object read straight from the back end with the session's
            // token, to compare with what the screen shows.
            JSONObject account = get("/accounts/v1/accounts/490000001").getJSONObject("balances");
            // Equality with the value read before the refresh shows that the value held still, so
            // the screen and the back end can be compared; a difference fails this pass.
            assertEquals(before, String.format(Locale.US, "$%,.2f", account.getDouble("liquidationValue")));
            assertTrue("balances: " + shown + " back end: " + before, shown.contains("Account Value") && shown.contains(before));
            // The back end's cash balance as US dollars with grouping and two decimals, e.g.
            // 12345.6 becomes "$12,345.60", must be the text right after the "Total Cash" label.
            String cash = String.format(Locale.US, "$%,.2f", account.getDouble("cashBalance"));
            // If the label is missing, indexOf gives -1 and the first text is compared instead,
            // which fails the check.
            assertEquals("balances: " + shown, cash, shown.get(shown.indexOf("Total Cash") + 1));
            assertTrue("balances: " + shown, shown.contains("Buying Power") && shown.contains("Deposit a Check"));
        });
    }

    /** The account's value that the back end gives now. */
    private static String value() throws Exception {
        // Uses the same "$%,.2f" US format as the balances check, so a liquidationValue of 98765.4
        // reads "$98,765.40".
        return String.format(Locale.US, "$%,.2f", get("/accounts/v1/accounts/490000001").getJSONObject("balances").getDouble("liquidationValue"));
    }

    /** The back end's answer to a GET of the logged-in user. */
    private static JSONObject get(String path) throws Exception {
        // The token of the app's current authorization makes the back end answer for the logged-in
        // user.
        String token = ((StandInAuthorizationApi) StandInCore.getInstance().getAuthorizationApi()).getAccessToken();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        // For an error status, getInputStream throws IOException, so a rejected token or unknown
        // account fails the test instead of yielding a body.
        try (java.io.InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static AccountDetailActivity open(Intent intent) {
        return Screens.open(AccountDetailActivity.class, intent);
    }

    /**
     * Runs after each test, so the next test opens its screens afresh while the logged-in session
     * is kept.
     */
    @After
    public void closeScreens() {
        Screens.closeAll(false);
    }

    @Test
    public void positionsTabShowsTheAccountsPositionsInCustomAndStandardViews() throws Exception {
        logInAs490000001();
        Context context = RuntimeEnvironment.getApplication();
        // The EXTRA_POSITIONS_TAB value picks which view of the positions tab opens; this class
        // uses custom, standard, allocations and sectors.
        AccountDetailActivity custom = open(AccountDetailActivity.Companion.createIntent(context,
                AccountDetailActivity.TAB_INDEX_POSITIONS, false, false)
                .putExtra(AccountDetailActivity.EXTRA_POSITIONS_TAB, "custom"));
        StandInLogIn.untilPasses(() -> {
            List<String> shown = StandInLogIn.texts(custom.getWindow().getDecorView());
            // The custom view must list AAPL and MSFT and leave out SPY, which appears in the
            // combined view of combinedPositionHeldInTwoAccountsOpensItsDetail.
            assertTrue("custom view: " + shown, shown.contains("AAPL") && shown.contains("MSFT") && !shown.contains("SPY"));
            // the account's ACL lets the cost data show: gains, not the "--*" of hidden cost basis
            assertFalse("custom view: " + shown, shown.contains("--*"));
        });

        AccountDetailActivity standard = open(AccountDetailActivity.Companion.createIntent(context,
                AccountDetailActivity.TAB_INDEX_POSITIONS, false, false)
                .putExtra(AccountDetailActivity.EXTRA_POSITIONS_TAB, "standard"));
        StandInLogIn.untilPasses(() -> {
            List<String> shown = StandInLogIn.texts(standard.getWindow().getDecorView());
            assertTrue("standard view: " + shown, shown.contains("AAPL") && shown.contains("MSFT"));
        });
    }

    @Test
    public void xrayTabShowsTheAllocationsOfTheXrayService() throws Exception {
        logInAs490000001();
        Context context = RuntimeEnvironment.getApplication();
        AccountDetailActivity screen = open(AccountDetailActivity.Companion.createIntent(context,
                AccountDetailActivity.TAB_INDEX_POSITIONS, false, false)
                .putExtra(AccountDetailActivity.EXTRA_POSITIONS_TAB, "allocations"));
        StandInLogIn.untilPasses(() -> {
            List<String> shown = StandInLogIn.texts(screen.getWindow().getDecorView());
            // the x-ray service's allocation of the account's two holdings, by value
            assertTrue("x-ray: " + shown, shown.contains("AAPL") && shown.contains("MSFT"));
            // Sums every text shaped like "12.34%", so allocations of 61.25% and 38.75% add to
            // 100. The 0.02 tolerance allows for rounding the two-decimal figures.
            double percent = 0;
            for (String text : shown) {
                if (text.matches("\\d+\\.\\d\\d%")) percent += Double.parseDouble(text.substring(0, text.length() - 1));
            }
            assertEquals(100.0, percent, 0.02);
        });
    }

    /** Buys at market in an account of the logged-in user, on the back end (as another device would). */
    private static void buy(String accountId, String symbol, int quantity) throws Exception {
        // Posts a market day order as JSON to the back end's order endpoint with the session's
        // token. Writing the body and then reading the response code sends the request, and any
        // answer but 201 Created fails the test.
        String token = ((StandInAuthorizationApi) StandInCore.getInstance().getAuthorizationApi()).getAccessToken();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/orders/v1/accounts/" + accountId + "/orders").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"symbol\":\"" + symbol + "\",\"instruction\":\"BUY\",\"quantity\":" + quantity
                    + ",\"orderType\":\"MARKET\",\"duration\":\"DAY\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(HttpURLConnection.HTTP_CREATED, c.getResponseCode());
    }

    @Test
    public void combinedPositionHeldInTwoAccountsOpensItsDetail() throws Exception {
        logInAs490000001();
        // Buying AAPL in the second account means both accounts hold AAPL, which the combined view
        // must merge into one row.
        buy("490000002", "AAPL", 3);
        // the streamer's account activity (the order's fill) makes the app refresh its positions
        StandInLogIn.waitFor(() -> new ApismPositions("490000002").getStockPositions().stream().anyMatch(p -> "AAPL".equals(p.getSymbol())));
        Context context = RuntimeEnvironment.getApplication();
        // Unlike the other tests here, the last flag is true, and the standard positions view is
        // then expected to show rows combined across accounts.
        AccountDetailActivity screen = open(AccountDetailActivity.Companion.createIntent(context,
                AccountDetailActivity.TAB_INDEX_POSITIONS, false, true)
                .putExtra(AccountDetailActivity.EXTRA_POSITIONS_TAB, "standard"));
        StandInLogIn.untilPasses(() -> {
            List<String> shown = StandInLogIn.texts(screen.getWindow().getDecorView());
            // AAPL is now held in both accounts: one combined row with its account count
            assertTrue("combined: " + shown, shown.contains("AAPL") && shown.contains("2 Accounts") && shown.contains("SPY"));
        });

        // the row is tapped only in a shown list
        Intent[] started = new Intent[1];
        // The lists are searched again on each poll, because rows can be rebuilt. Every shown row
        // containing "2 Accounts" is clicked, and polling ends once a start of the combined
        // positions detail screen is recorded.
        StandInLogIn.waitFor(() -> {
            for (ListView list : listViews(screen.getWindow().getDecorView())) {
                for (android.view.View row : StandInLogIn.shownRows(list)) {
                    if (StandInLogIn.texts(row).contains("2 Accounts")) list.performItemClick(row, list.getPositionForView(row), 0);
                }
            }
            // The lambda can't assign a local, so the found intent is kept in an array element for
            // use after the wait.
            return (started[0] = StandInLogIn.started(CombinedPositionsDetailActivity.class)) != null;
        });
        Intent detail = started[0];
        // The detail screen's intent must carry the tapped symbol under extraSymbol.
        assertEquals("AAPL", detail.getStringExtra("extraSymbol"));
        // The recorded intent is used to open the detail screen directly, because recording the
        // start does not create the activity under Robolectric.
        CombinedPositionsDetailActivity positions = Screens.open(CombinedPositionsDetailActivity.class, detail);
        StandInLogIn.untilPasses(() -> {
            List<String> shown = StandInLogIn.texts(positions.getWindow().getDecorView());
            // the AAPL position of each account
            assertTrue("detail: " + shown, shown.contains("Individual ...001") && shown.contains("Roth IRA ...002"));
        });
    }

    @Test
    public void historyRowOpensItsDetail() throws Exception {
        logInAs490000001();
        // today's trade is the account's history
        buy("490000001", "MSFT", 2);
        Context context = RuntimeEnvironment.getApplication();
        AccountDetailActivity screen = open(AccountDetailActivity.Companion.createIntent(context,
                AccountDetailActivity.TAB_INDEX_HISTORY, false, false));
        List<String> shown = new java.util.ArrayList<>();
        StandInLogIn.untilPasses(() -> {
            shown.clear();
            shown.addAll(StandInLogIn.texts(screen.getWindow().getDecorView()));
            assertTrue("history: " + shown, shown.stream().anyMatch(text -> text.startsWith("Bought 2 MSFT @ ")));
        });
        // reduce keeps the last match in shown order, so after several buys of 2 MSFT the last one
        // listed is used. Its amount is the text shown right after it.
        String trade = shown.stream().filter(text -> text.startsWith("Bought 2 MSFT @ ")).reduce((first, last) -> last).get();
        String amount = shown.get(shown.indexOf(trade) + 1);

        ListView history = screen.findViewById(R.id.history_list);
        // found holds the adapter index of the first TransactionHistoryItem, or -1 while there is
        // none yet. The loop also stops while the list is hidden.
        int[] found = new int[1];
        // a row of the shown list (one that loads again is hidden, its adapter's data changing)
        StandInLogIn.waitFor(() -> {
            // Laying out the screen on each poll lets the list build its rows before its adapter
            // is read.
            StandInLogIn.texts(screen.getWindow().getDecorView());
            found[0] = -1;
            for (int i = 0; history.isShown() && i < history.getAdapter().getCount() && found[0] < 0; i++) {
                if (history.getAdapter().getItem(i) instanceof TransactionHistoryItem) found[0] = i;
            }
            return found[0] >= 0;
        });
        int row = found[0];
        TransactionHistoryItem item = (TransactionHistoryItem) history.getAdapter().getItem(row);
        // performItemClick needs the row's child view, which sits at the adapter position minus
        // the first visible position, e.g. item 3 with first visible 1 is child 2.
        history.performItemClick(history.getChildAt(row - history.getFirstVisiblePosition()), row, 0);
        // The click must have recorded a start of the item detail screen, which is then opened
        // with that intent.
        Intent detail = StandInLogIn.started(ItemDetailActivity.class);
        ItemDetailActivity page = Screens.open(ItemDetailActivity.class, detail);
        StandInLogIn.untilPasses(() -> {
            List<String> texts = StandInLogIn.texts(page.getWindow().getDecorView());
            // the trade's order number, placing time and amount
            assertTrue("detail: " + texts, texts.contains(item.getTransactionId()) && texts.contains(amount)
                    && texts.contains("Order Number") && texts.get(1).startsWith("Transaction #" + item.getTransactionId()));
        });
    }

    @Test
    public void sectorsTabShowsTheSectorsOfTheHoldings() throws Exception {
        logInAs490000001();
        Context context = RuntimeEnvironment.getApplication();
        AccountDetailActivity screen = open(AccountDetailActivity.Companion.createIntent(context,
                AccountDetailActivity.TAB_INDEX_POSITIONS, false, false)
                .putExtra(AccountDetailActivity.EXTRA_POSITIONS_TAB, "sectors"));
        StandInLogIn.untilPasses(() -> {
            List<String> shown = StandInLogIn.texts(screen.getWindow().getDecorView());
            // AAPL and MSFT are both information technology: one sector, its name whole, all of the account
            assertTrue("sectors: " + shown, shown.contains("Information Technology") && shown.contains("100.00%"));
            // the x-ray buttons carry their words
            assertTrue("sectors: " + shown, shown.contains("See Cost Basis") && shown.contains("Dividend Reinvestment"));
        });
    }

    @Test
    public void documentsTabListsTheStatementsWithoutTheEmptyMessage() throws Exception {
        logInAs490000001();
        Context context = RuntimeEnvironment.getApplication();
        AccountDetailActivity screen = open(AccountDetailActivity.Companion.createIntent(context,
                AccountDetailActivity.TAB_INDEX_DOCUMENTS, false, false));
        StandInLogIn.untilPasses(() -> {
            List<String> shown = StandInLogIn.texts(screen.getWindow().getDecorView());
            ListView documents = screen.findViewById(R.id.document_list);
            // The list must have rows and the statements-empty message must be absent, so an empty
            // message shown next to a filled list also fails.
            assertTrue("documents: " + shown, documents.getAdapter().getCount() > 0
                    && !shown.contains(context.getString(R.string.statements_empty)));
        });
    }

    @Test
    public void sweepsIconOpensTheSweepsDefinition() throws Exception {
        logInAs490000001();
        Context context = RuntimeEnvironment.getApplication();
        AccountDetailActivity screen = open(AccountDetailActivity.Companion.createIntent(context,
                AccountDetailActivity.TAB_INDEX_HISTORY, false, false));
        StandInLogIn.waitFor(() -> {
            StandInLogIn.texts(screen.getWindow().getDecorView()); // lays the tab out
            return screen.findViewById(R.id.sweeps_definition) != null && screen.findViewById(R.id.sweeps_definition).isShown();
        });
        // the definition comes with the content service's answer, after the icon shows: a user who tapped too early taps again
        StandInLogIn.untilPasses(() -> {
            screen.findViewById(R.id.sweeps_definition).performClick();
            Intent definition = StandInLogIn.started(MessagesDefinitionActivity.class);
            MessagesDefinitionActivity page = Screens.open(MessagesDefinitionActivity.class, definition);
            List<String> shown = StandInLogIn.texts(page.getWindow().getDecorView());
            // The definition page passes once one of its shown texts contains "swept".
            assertTrue("definition: " + shown, shown.stream().anyMatch(t -> t.contains("swept")));
        });
    }

    /**
     * Collects every ListView in the tree depth-first, the given view included. A ListView is also
     * a ViewGroup, so lists nested inside it are found too.
     */
    private static List<ListView> listViews(android.view.View view) {
        List<ListView> found = new java.util.ArrayList<>();
        if (view instanceof ListView) found.add((ListView) view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) found.addAll(listViews(g.getChildAt(i)));
        }
        return found;
    }
}

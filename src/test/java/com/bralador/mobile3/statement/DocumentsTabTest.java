/*
 * Logs in, selects a fixed account and opens AccountDetailActivity directly on its Documents tab
 * with a chosen sub-tab. Each sub-tab's StatementAndTaxFragment is found by its pager tag among
 * the children of a DocumentFragment. The statements test taps the first row that has a statement
 * and confirms the one-time note. It then checks the PDF viewer intent, the downloaded file behind
 * its content URI and that the note is now off. The tax test only checks that its list fills.
 */
package com.bralador.mobile3.statement;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.adapters.StatementAndTaxAdapter;
import com.bralador.xplat.core.Statement;
import com.bralador.mobile3.activities.AccountDetailActivity;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.settings.AccountSettings;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The account detail's Documents tab: statements and tax documents listed, one opened in a PDF viewer. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTabTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /**
     * Takes the first DocumentFragment among the activity's fragments and looks up the page in its
     * children; it gives null while either is missing, and the callers' waits rely on that.
     */
    private static StatementAndTaxFragment page(AccountDetailActivity screen, String tag) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof DocumentFragment) {
                // The cast holds for both sub-tab pages, which are both StatementAndTaxFragment.
                return (StatementAndTaxFragment) f.getChildFragmentManager().findFragmentByTag(tag);
            }
        }
        return null;
    }

    private static AccountDetailActivity openDocuments(String subTab) throws Exception {
        LogIn.as("demo", "demo123");
        Base.getAccountManager().setSelectedAccount("490000001");
        Context context = RuntimeEnvironment.getApplication();
        // The intent asks for the Documents tab and names the sub-tab in EXTRA_DOCUMENT_TAB; the
        // two false flags are passed as they stand.
        Intent intent = AccountDetailActivity.Companion.createIntent(context, AccountDetailActivity.TAB_INDEX_DOCUMENTS, false, false)
                .putExtra(AccountDetailActivity.EXTRA_DOCUMENT_TAB, subTab);
        return Robolectric.buildActivity(AccountDetailActivity.class, intent).setup().get();
    }

    @Test
    public void statementsAreListedAndOneOpensInThePdfViewerAfterTheNote() throws Exception {
        AccountDetailActivity screen = openDocuments("statements");
        // The note is switched on after the screen is built but before any row is tapped, so the
        // tap must show it.
        AccountSettings.setShowStatementsConfirm(true);
        waitFor("the statements page", () -> page(screen, "f0") != null && page(screen, "f0").getView() != null);
        ListView list = page(screen, "f0").requireView().findViewById(R.id.document_list);
        // Waits until the list has rows and is shown on screen before its texts are read.
        waitFor("the statements", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.isShown());
        List<String> texts = StandInLogIn.texts(list);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.toLowerCase().contains("statement")));

        int row = 0;
        StatementAndTaxAdapter adapter = (StatementAndTaxAdapter) list.getAdapter();
        while (adapter.getStatement(row) == null) row++;
        Statement statement = adapter.getStatement(row);
        // getChildAt(row) gives the row's view only while the list is scrolled to its top, which a
        // freshly filled list is.
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        // the one-time note comes first; OK (with "don't show again" ticked) opens the document
        waitFor("the note", () -> page(screen, "f0").getParentFragmentManager().findFragmentByTag("notedialog") != null);
        MessageDialogFragment note = (MessageDialogFragment) page(screen, "f0").getParentFragmentManager().findFragmentByTag("notedialog");
        // android.R.id.button2 is the dialog's second button; after it the viewer intent is polled
        // and the note setting is checked at the end.
        note.getDialog().findViewById(android.R.id.button2).performClick();
        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        waitFor("the PDF viewer", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        Uri pdf = viewer.getData();
        // The URI must come from the app's file provider and end in the statement's document id
        // plus ".pdf".
        assertTrue(pdf.toString(), pdf.toString().startsWith("content://com.bralador.mobile3.fileprovider/")
                && pdf.getLastPathSegment().equals(statement.getDocumentId() + ".pdf"));
        // the provider's file: filesDir/statements/<id>.pdf, the downloaded document
        File file = new File(new File(screen.getFilesDir(), "statements"), pdf.getLastPathSegment());
        // ISO_8859_1 maps each byte to one character, so the file's first four bytes can be
        // compared with "%PDF".
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // Confirming the note must have turned the statements note setting off.
        assertFalse(AccountSettings.isShowStatementsConfirm());
    }

    @Test
    public void taxSubTabListsTheTaxDocuments() throws Exception {
        AccountDetailActivity screen = openDocuments("taxes");
        // The tax page is the pager's second page, "f1", and must be shown on screen, not only
        // created, before its list is read.
        waitFor("the tax page", () -> page(screen, "f1") != null && page(screen, "f1").getView() != null
                && page(screen, "f1").requireView().isShown());
        ListView list = page(screen, "f1").requireView().findViewById(R.id.document_list);
        waitFor("the tax documents", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.isShown());
        assertFalse(StandInLogIn.texts(list).isEmpty());
    }
}

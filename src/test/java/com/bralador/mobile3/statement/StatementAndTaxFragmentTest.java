/*
 * Logs in to the shared back end, asks the statement manager for two years of statements and waits
 * on the event bus for the list, then downloads one listed document and checks that the file it
 * names is a PDF. A nested subscriber collects every DocumentsEvent the bus hands it. The list is
 * cleared between the two requests, and the subscriber is removed at the end.
 */
package com.bralador.mobile3.statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.events.DocumentsEvent;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;
import com.google.common.eventbus.Subscribe;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatementAndTaxFragmentTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        // Runs once before the class's tests, so every request the test makes has a server to
        // reach.
        BackEndServer.startShared();
    }

    public static class Events {
        /**
         * The test only polls whether this list is empty and then reads entry 0.
         */
        final List<DocumentsEvent> received = new ArrayList<>();
        @Subscribe public void on(DocumentsEvent e) { received.add(e); }
    }

    @Test
    public void statementsAreListedByYearAndADocumentIsDownloadedForTheViewer() throws Exception {
        LogIn.as("demo", "demo123");
        Events events = new Events();
        Base.subscribe(events);
        Calendar from = Calendar.getInstance();
        // The range runs from two years before now up to now, so all of last year lies inside it.
        from.add(Calendar.YEAR, -2);
        Base.getStatementManager().getStatements(from.getTime(), new Date());
        StandInLogIn.waitFor("the statements", () -> !events.received.isEmpty());
        DocumentsEvent list = events.received.get(0);
        assertEquals(DocumentsEvent.DocumentsType.STATEMENT, list.getDocumentType());
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertNotNull(list.getStatementResponse().getStatementMapList().get(thisYear - 1));
        // The map is keyed by year, and last year is wholly in range, so it must hold twelve
        // entries.
        assertEquals(12, list.getStatementResponse().getStatementMapList().get(thisYear - 1).size());

        String documentId = list.getStatementResponse().getStatementMapList().get(thisYear - 1).get(0).getDocumentId();
        // Cleared so that the next wait cannot pass on the statement-list event that is still
        // held.
        events.received.clear();
        ApiFactory.getInstance().getStatementApi().getDocument(Base.getAccountManager().getSelectedAccount().getId(), documentId);
        StandInLogIn.waitFor("the document", () -> !events.received.isEmpty());
        assertEquals(DocumentsEvent.DocumentsType.DOWNLOAD, events.received.get(0).getDocumentType());
        File pdf = new File(events.received.get(0).getDocumentResponse().getDocumentPath());
        // A PDF begins with the characters %PDF, and ISO-8859-1 maps each byte to one char, so the
        // prefix check works on binary content.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        Base.unsubscribe(events);
    }
}

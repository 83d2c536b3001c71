/*
 * Checks the XML binding that turns API answers into model objects, and the error check applied to
 * them. unmarshal binds hyphenated element names to fields, collects repeated elements into lists
 * and parses numbers and booleans. checkForError passes an OK answer through and throws an
 * ApiError for FAIL. Answers with another root element, or with a value that is not a number, are
 * rejected with exceptions.
 */
package com.bralador.mobile.api.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.impl.ConsumerApi;
import com.bralador.mobile.api.model.QuoteListDO;
import com.bralador.mobile.api.model.SavedOrdersDO;
import com.bralador.mobile.model.OrderStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class XmlMarshallerTest {

    /**
     * Every answer here is read as a quote list, so even the FAIL answers go through the same
     * model class.
     */
    private static QuoteListDO read(String xml) {
        return XmlMarshaller.unmarshal(QuoteListDO.class, new StringReader(xml));
    }

    @Test
    public void boundNamesListsAndNumbersAreReadAndAFailAnswerBecomesAnApiError() throws Exception {
        // Element names such as bid-size and real-time map to the fields bidSize and realTime; the
        // second quote has no bid, only a last price.
        QuoteListDO quotes = read("<amtd><result>OK</result><quote-list>"
                + "<quote><symbol>AAPL</symbol><bid>189.5</bid><bid-size>300</bid-size><real-time>true</real-time></quote>"
                + "<quote><symbol>MSFT</symbol><last>411.25</last></quote></quote-list></amtd>");
        assertEquals(2, quotes.quoteList.size());
        assertEquals(189.5, quotes.quoteList.get(0).bid, 0);
        assertEquals(300, quotes.quoteList.get(0).bidSize);
        assertTrue(quotes.quoteList.get(0).realTime);
        assertEquals(411.25, quotes.quoteList.get(1).last, 0);
        // On an OK result checkForError returns the same object it was given, so it can wrap a
        // call's answer inline.
        assertEquals(quotes, ConsumerApi.checkForError(quotes));

        try {
            ConsumerApi.checkForError(read("<amtd><result>FAIL</result><error>No such symbol</error></amtd>"));
            fail("expected ApiError");
        } catch (ApiError e) {
            assertEquals("No such symbol", e.error);
        }
        try {
            // Only ApiError.InvalidLogin is caught, so a plain ApiError for this text would escape
            // and fail the test.
            ConsumerApi.checkForError(read("<amtd><result>FAIL</result><error>" + ConsumerApi.INVALID_LOGIN + "</error></amtd>"));
            fail("expected ApiError.InvalidLogin");
        } catch (ApiError.InvalidLogin expected) {
            // the bad-password answer has its own error type
        }
    }

    @Test
    public void savedOrdersReadTheOrderFieldsTheyShareWithPlacedOrders() {
        SavedOrdersDO.EnvelopeDO answer = XmlMarshaller.unmarshal(SavedOrdersDO.EnvelopeDO.class, new StringReader(
                "<amtd><result>OK</result><saved-orders><account-id>490000001</account-id><saved-order>"
                        + "<order-id>77</order-id><symbol>AAPL_011727C150</symbol><asset-type>O</asset-type>"
                        + "<quantity>2</quantity><order-type>L</order-type><limit-price>3.25</limit-price>"
                        + "<description>AAPL Jan 17 2027 150 Call</description>"
                        + "<saved-date-time>2026-12-01 10:30:00</saved-date-time></saved-order></saved-orders></amtd>"));
        SavedOrdersDO.SavedOrderDO saved = answer.orders.orders.get(0);
        assertEquals("AAPL_011727C150", saved.symbol);
        assertEquals(3.25, saved.limitPrice, 0);
        assertNotNull(saved.savedDateTime);

        // The account id sits on the list and not on each saved order, so it is passed in next to
        // the order.
        OrderStatus.SavedOrder order = new OrderStatus.SavedOrder(saved, answer.orders.accountId);
        assertEquals("490000001", order.getOrder().getAccountId());
        assertEquals("AAPL_011727C150", order.getOrder().getSymbol());
        assertEquals(2, order.getOrder().getQuantity(), 0);
        assertEquals("AAPL Jan 17 2027 150 Call", order.getOptionDescription());
    }

    @Test
    public void malformedAnswersAreRejected() {
        try {
            // An HTML error page has a root element other than amtd, which is the root the model
            // expects.
            read("<html><body>Service unavailable</body></html>");
            fail("a root other than the model's must be rejected");
        } catch (IllegalArgumentException expected) {
            // not the model's root element
        }
        try {
            // The exception message names the element that failed, here bid, so a bad field can be
            // found from the message alone.
            read("<amtd><quote-list><quote><bid>n/a</bid></quote></quote-list></amtd>");
            fail("a number that is no number must be rejected");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("bid"));
        }
    }
}

package com.velneria.timapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velneria.timapi.constants.ConnectionMode;
import com.velneria.timapi.constants.Currency;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.constants.TransactionType;
import com.velneria.timapi.standin.StandInTerminal;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The library's jobs, run as a caller runs them against the stand-in terminal on 127.0.0.1. */
public class TerminalTest {

    private StandInTerminal device;
    private Terminal terminal;

    @Before
    public void setUp() throws Exception {
        device = new StandInTerminal(0, "87654321");
        TerminalSettings settings = new TerminalSettings();
        settings.setConnectionMode(ConnectionMode.ON_FIX_IP);
        settings.setConnectionIPString("127.0.0.1");
        settings.setConnectionIPPort(device.getPort());
        terminal = new Terminal(settings);
    }

    @After
    public void tearDown() throws Exception {
        terminal.disconnect();
        terminal.dispose();
        device.close();
    }

    @Test(timeout = 20000)
    public void purchaseReturnsItsAmountAndAReceipt() throws Exception {
        TransactionResponse response = terminal.transaction(TransactionType.PURCHASE, new Amount(12.50, Currency.CHF));

        assertEquals(1250, response.getAmount().getAmount());
        assertEquals(Currency.CHF, response.getAmount().getCurrency());
        List<Receipt> receipts = response.getPrintData().getReceipts();
        assertTrue(receipts.get(0).getValue(), receipts.get(0).getValue().contains("CHF 12.50"));
    }

    @Test(timeout = 20000)
    public void balanceReturnsCountersAndReceiptOfThePurchasesBeforeIt() throws Exception {
        terminal.transaction(TransactionType.PURCHASE, new Amount(12.50, Currency.CHF));
        terminal.transaction(TransactionType.PURCHASE, new Amount(7.30, Currency.CHF));

        BalanceResponse balance = terminal.balance();

        Counter counter = balance.getCounters().getCounters().get(0);
        assertEquals(2, counter.getCount());
        assertEquals(1980, counter.getTotals().get(0).getAmountSum().getAmount());
        String receipt = balance.getPrintData().getReceipts().get(0).getValue();
        assertTrue(receipt, receipt.contains("2x CHF 19.80"));
    }

    @Test(timeout = 20000)
    public void declinedPurchaseRaisesTimExceptionWithItsResultCode() throws Exception {
        try {
            terminal.transaction(TransactionType.PURCHASE, new Amount(2000.00, Currency.CHF));
            fail("purchase above the card limit was accepted");
        } catch (TimException e) {
            assertEquals(ResultCode.TRX_LIMIT_EXCEEDED, e.getResultCode());
            assertEquals("Card limit exceeded", e.getErrorMessage());
        }
        // the session stays usable after the decline
        assertEquals(990, terminal.transaction(TransactionType.PURCHASE, new Amount(9.90, Currency.CHF)).getAmount().getAmount());
    }

    @Test(timeout = 20000)
    public void disconnectEndsTheSession() throws Exception {
        CountDownLatch disconnected = new CountDownLatch(1);
        AtomicReference<TimException> reason = new AtomicReference<>();
        terminal.addListener(new DefaultTerminalListener() {
            @Override
            public void disconnected(Terminal t, TimException exception) {
                reason.set(exception);
                disconnected.countDown();
            }
        });
        terminal.transaction(TransactionType.PURCHASE, new Amount(5.00, Currency.CHF));

        terminal.disconnect();

        assertTrue(disconnected.await(5, TimeUnit.SECONDS));
        assertNull(reason.get());
    }
}

/*
 * Runs the library's calls exactly as a caller would, against a StandInTerminal listening on
 * loopback. setUp starts the device on a free port with terminal id 87654321, then opens a
 * Terminal with auto-commit and the RETAIL guide. A test that needs other guides, or no
 * auto-commit, calls open again, which disposes the previous Terminal. Bookings persist on the
 * device for the length of a test, so later calls and counters check what earlier calls booked.
 * reference builds the TransactionData that points a call at an earlier transaction. refused
 * asserts that a call fails with a given ResultCode. tearDown disconnects and disposes the
 * terminal before closing the device.
 */
package com.velneria.timapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velneria.timapi.constants.CardReaderStatus;
import com.velneria.timapi.constants.ConnectionMode;
import com.velneria.timapi.constants.ConnectionStatus;
import com.velneria.timapi.constants.CounterType;
import com.velneria.timapi.constants.Currency;
import com.velneria.timapi.constants.Guides;
import com.velneria.timapi.constants.HardwareType;
import com.velneria.timapi.constants.LoyaltyFunctionType;
import com.velneria.timapi.constants.ManagementStatus;
import com.velneria.timapi.constants.Reason;
import com.velneria.timapi.constants.ReceiptRequestType;
import com.velneria.timapi.constants.ResourceId;
import com.velneria.timapi.constants.ResponseType;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.constants.SettingType;
import com.velneria.timapi.constants.TransactionType;
import com.velneria.timapi.constants.UpdateStatus;
import com.velneria.timapi.constants.VasInfoListType;
import com.velneria.timapi.constants.VasInfoType;
import com.velneria.timapi.standin.StandInTerminal;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The library's jobs, run as a caller runs them against the stand-in terminal on 127.0.0.1. */
public class TerminalTest {

    /**
     * The device is made fresh in every setUp, so no bookings carry over between tests.
     */
    private StandInTerminal device;
    private Terminal terminal;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port. The id comes back in the receipt header and the serial number,
        // as informationCallsReportTheTerminalAndItsSettings checks.
        device = new StandInTerminal(0, "87654321");
        terminal = open(true, Guides.RETAIL);
    }

    @After
    public void tearDown() throws Exception {
        // The device is closed last, after the terminal has disconnected and been disposed.
        terminal.disconnect();
        terminal.dispose();
        device.close();
    }

    /** The terminal as a caller with these guides sets it up (in place of the one of setUp). */
    private Terminal open(boolean autoCommit, Guides... guides) {
        // Only one Terminal is alive at a time; tearDown disposes the last one opened.
        if (terminal != null) terminal.dispose();
        TerminalSettings settings = new TerminalSettings();
        settings.setConnectionMode(ConnectionMode.ON_FIX_IP);
        settings.setConnectionIPString("127.0.0.1");
        settings.setConnectionIPPort(device.getPort());
        // EnumSet.copyOf of a collection throws on an empty list, so at least one guide must be
        // passed.
        settings.setGuides(EnumSet.copyOf(Arrays.asList(guides)));
        settings.setAutoCommit(autoCommit);
        // One second, which is the timeout the commit test's sleeps are measured against.
        settings.setCommitTimeout(1);
        terminal = new Terminal(settings);
        return terminal;
    }

    @Test(timeout = 20000)
    public void purchaseReturnsItsAmountAndAReceipt() throws Exception {
        // Amounts are given in CHF units and come back in minor units: 12.50 becomes 1250.
        TransactionResponse response = terminal.transaction(TransactionType.PURCHASE, new Amount(12.50, Currency.CHF));

        assertEquals(1250, response.getAmount().getAmount());
        assertEquals(Currency.CHF, response.getAmount().getCurrency());
        List<Receipt> receipts = response.getPrintData().getReceipts();
        // The receipt text is the failure message, so a mismatch shows what was printed.
        assertTrue(receipts.get(0).getValue(), receipts.get(0).getValue().contains("CHF 12.50"));
    }

    @Test(timeout = 20000)
    public void balanceReturnsCountersAndReceiptOfThePurchasesBeforeIt() throws Exception {
        terminal.transaction(TransactionType.PURCHASE, new Amount(12.50, Currency.CHF));
        // 12.50 + 7.30 = 19.80, so the balance should show 2 bookings and 1980.
        terminal.transaction(TransactionType.PURCHASE, new Amount(7.30, Currency.CHF));

        BalanceResponse balance = terminal.balance();

        Counter counter = balance.getCounters().getCounters().get(0);
        assertEquals(2, counter.getCount());
        assertEquals(1980, counter.getTotals().get(0).getAmountSum().getAmount());
        String receipt = balance.getPrintData().getReceipts().get(0).getValue();
        assertTrue(receipt, receipt.contains("2x CHF 19.80"));
        // a new period begins
        assertTrue(terminal.counterRequest(CounterType.BALANCE).getCounters().isEmpty());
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
        // The disconnected callback may come on another thread, so the test waits on a latch.
        CountDownLatch disconnected = new CountDownLatch(1);
        AtomicReference<TimException> reason = new AtomicReference<>();
        terminal.addListener(new DefaultTerminalListener() {
            @Override
            public void disconnected(Terminal t, TimException exception) {
                reason.set(exception);
                disconnected.countDown();
            }
        });
        // The purchase makes sure the session is live before it is ended.
        terminal.transaction(TransactionType.PURCHASE, new Amount(5.00, Currency.CHF));

        terminal.disconnect();

        assertTrue(disconnected.await(5, TimeUnit.SECONDS));
        // A null exception marks an ordinary disconnect, not a failure.
        assertNull(reason.get());
    }

    @Test(timeout = 20000)
    public void creditsAndReversalsGoAgainstThePurchasesBooked() throws Exception {
        TransactionInformation purchase = terminal.transaction(TransactionType.PURCHASE, new Amount(40.00, Currency.CHF))
                .getTransactionInformation();
        // The credits below refer to the purchase by its transRef only.
        terminal.setTransactionData(reference(purchase.getTransRef(), null, null));

        assertEquals(1000, terminal.transaction(TransactionType.CREDIT, new Amount(10.00, Currency.CHF)).getAmount().getAmount());
        // After the 10.00 credit, 30.00 of the 40.00 purchase remains, so a 35.00 credit is
        // refused.
        refused(ResultCode.VALUE_OUT_OF_RANGE_IN_THIS_CONTEXT, () -> terminal.transaction(TransactionType.CREDIT, new Amount(35.00, Currency.CHF)));

        // The reversal refers to the purchase by its transSeq; with no amount given, it reverses
        // all 4000.
        terminal.setTransactionData(reference(null, purchase.getTransSeq(), null));
        assertEquals(4000, terminal.transaction(TransactionType.REVERSAL, (Amount) null).getAmount().getAmount());
        // The same transSeq cannot be reversed a second time.
        refused(ResultCode.SIXML_UNKNOWN_REFERENCE_NUMBER, () -> terminal.transaction(TransactionType.REVERSAL, (Amount) null));
        // the reversed purchase no longer counts; the credit does
        Total total = terminal.counterRequest(CounterType.BALANCE).getCounters().get(0).getTotals().get(0);
        // Only the credit remains, counted as -1000; the reversed purchase has left the total.
        assertEquals(1, total.getCount());
        assertEquals(-1000, total.getAmountSum().getAmount());
    }

    @Test(timeout = 20000)
    public void reservationsAreHeldUntilAdjustedCancelledOrPurchased() throws Exception {
        // The hospitality guide is added here, which these reservation calls are run with.
        open(true, Guides.RETAIL, Guides.HOSPITALITY);
        String held = terminal.transaction(TransactionType.RESERVATION, new Amount(100.00, Currency.CHF))
                .getTransactionInformation().getAcqTransRef();
        // Reservations are referred to by the acquirer's reference, not by transRef or transSeq.
        terminal.setTransactionData(reference(null, null, held));

        assertEquals(8000, terminal.transaction(TransactionType.ADJUST_RESERVATION, new Amount(80.00, Currency.CHF)).getAmount().getAmount());
        // The reservation was adjusted from 100.00 to 80.00, so 90.00 is refused and 70.00 is
        // accepted.
        refused(ResultCode.VALUE_OUT_OF_RANGE_IN_THIS_CONTEXT, () -> terminal.transaction(TransactionType.PURCHASE_RESERVATION, new Amount(90.00, Currency.CHF)));
        assertEquals(7000, terminal.transaction(TransactionType.PURCHASE_RESERVATION, new Amount(70.00, Currency.CHF)).getAmount().getAmount());
        // Purchasing the reservation used it up, so cancelling with the same reference is refused.
        refused(ResultCode.SIXML_UNKNOWN_REFERENCE_NUMBER, () -> terminal.transaction(TransactionType.CANCEL_RESERVATION, (Amount) null));

        // Clearing the reference keeps the new reservation from pointing at the used one.
        terminal.setTransactionData(null);
        String other = terminal.transaction(TransactionType.RESERVATION, new Amount(50.00, Currency.CHF))
                .getTransactionInformation().getAcqTransRef();
        terminal.setTransactionData(reference(null, null, other));
        // With no amount given, cancelling releases the full 50.00.
        assertEquals(5000, terminal.transaction(TransactionType.CANCEL_RESERVATION, (Amount) null).getAmount().getAmount());
    }

    @Test(timeout = 20000)
    public void preAuthorisationIsFinalisedOnceUpToItsAmount() throws Exception {
        open(true, Guides.RETAIL, Guides.PETROL);
        TransactionInformation authorised = terminal.transaction(TransactionType.PRE_AUTHORIZATION, new Amount(60.00, Currency.CHF))
                .getTransactionInformation();
        // Finalising refers to the pre-authorisation by both transRef and transSeq.
        terminal.setTransactionData(reference(authorised.getTransRef(), authorised.getTransSeq(), null));

        assertEquals(5500, terminal.transaction(TransactionType.FINALIZE_PURCHASE, new Amount(55.00, Currency.CHF)).getAmount().getAmount());
        // Even 5.00, which would fit within the 60.00, is refused: a pre-authorisation is
        // finalised only once.
        refused(ResultCode.SIXML_UNKNOWN_REFERENCE_NUMBER, () -> terminal.transaction(TransactionType.FINALIZE_PURCHASE, new Amount(5.00, Currency.CHF)));
    }

    @Test(timeout = 20000)
    public void tipAndCashbackComeBackWithThePurchase() throws Exception {
        open(true, Guides.RETAIL, Guides.GASTRO, Guides.ADVANCED_RETAIL);

        // A 2.00 tip on 20.00 comes back on its own, and the receipt shows the 22.00 total.
        TransactionResponse tipped = terminal.transactionTip(TransactionType.PURCHASE, new Amount(20.00, Currency.CHF), new Amount(2.00, Currency.CHF));
        assertEquals(200, tipped.getAmountTip().getAmount());
        assertTrue(tipped.getPrintData().getReceipts().get(0).getValue().contains("Total CHF 22.00"));

        TransactionResponse cashback = terminal.transactionCashback(TransactionType.PURCHASE_WITH_CASHBACK,
                new Amount(50.00, Currency.CHF), new Amount(20.00, Currency.CHF));
        // The cashback part comes back as amountOther: 20.00 becomes 2000.
        assertEquals(2000, cashback.getAmountOther().getAmount());
        // A 60.00 cashback on a 50.00 purchase is refused with its own result code.
        refused(ResultCode.CASHBACK_AMOUNT_TOO_HIGH, () -> terminal.transactionCashback(TransactionType.PURCHASE_WITH_CASHBACK,
                new Amount(50.00, Currency.CHF), new Amount(60.00, Currency.CHF)));
    }

    @Test(timeout = 30000)
    public void everyOtherTransactionTypeIsBookedAndCounted() throws Exception {
        open(true, Guides.RETAIL, Guides.ADVANCED_RETAIL, Guides.BANKING);
        // The guides opened above are the ones these nine types are run under, each for 5.00.
        List<TransactionType> types = Arrays.asList(TransactionType.CASH_ADVANCE, TransactionType.PURCHASE_FORCED_ACCEPTANCE,
                TransactionType.PURCHASE_PHONE_AUTHORIZED, TransactionType.PURCHASE_PHONE_ORDERED, TransactionType.PURCHASE_MAIL_ORDERED,
                TransactionType.GIRO, TransactionType.COMBINED, TransactionType.AUTHORIZE_CREDIT, TransactionType.AUTHORIZE_DEPOSIT);
        for (TransactionType type : types) {
            // Each response reports the type it was booked as.
            assertEquals(type, terminal.transaction(type, new Amount(5.00, Currency.CHF)).getTransactionType());
        }

        Set<TransactionType> counted = new HashSet<>();
        // The details of the first balance total, one per booked type. Set equality shows every
        // type was counted and nothing else was.
        for (TrxDetail detail : terminal.counterRequest(CounterType.BALANCE).getCounters().get(0).getTotals().get(0).getTrxDetails()) {
            counted.add(detail.getTransactionType());
        }
        assertEquals(new HashSet<>(types), counted);
    }

    @Test(timeout = 20000)
    public void vouchersAndPointsRaiseTheSaldoThatBalanceInquiryReports() throws Exception {
        open(true, Guides.RETAIL, Guides.ADVANCED_RETAIL, Guides.VALUE_ADDED_SERVICES);

        // The saldo starts from the loaded 25.00. Collecting points on a 5.00 purchase raises it
        // to 30.00, which the inquiry then reports.
        assertEquals(2500, terminal.transaction(TransactionType.LOAD_VOUCHER, new Amount(25.00, Currency.CHF)).getAmountSaldo().getAmount());
        assertEquals(3000, terminal.transaction(TransactionType.COLLECT_POINTS, new Amount(5.00, Currency.CHF)).getAmountSaldo().getAmount());
        assertEquals(3000, terminal.balanceInquiry().getAmount().getAmount());
    }

    @Test(timeout = 20000)
    public void withoutAutoCommitAPurchaseWaitsForCommitOrRollbackUntilItsTimeout() throws Exception {
        // With auto-commit off, each purchase waits for commit or rollback for the 1 s timeout.
        open(false, Guides.RETAIL, Guides.UNATTENDED);
        terminal.transaction(TransactionType.PURCHASE, new Amount(9.00, Currency.CHF));
        Thread.sleep(600);
        // Restarted 600 ms in, the timeout runs until about 1600 ms, so the commit at about 1200
        // ms is still in time.
        terminal.holdCommit(); // restarts the commit timeout (1 s)
        Thread.sleep(600);
        // Committing 8.00 of the 9.00 purchase books 8.00.
        terminal.commit(new Amount(8.00, Currency.CHF));
        terminal.transaction(TransactionType.PURCHASE, new Amount(9.00, Currency.CHF));
        // a commit above the amount is refused and ends the transaction (the library takes it so)
        refused(ResultCode.VALUE_OUT_OF_RANGE_IN_THIS_CONTEXT, () -> terminal.commit(new Amount(10.00, Currency.CHF)));
        terminal.transaction(TransactionType.PURCHASE, new Amount(9.00, Currency.CHF));
        // A rolled-back purchase is not booked.
        terminal.rollback();
        terminal.transaction(TransactionType.PURCHASE, new Amount(9.00, Currency.CHF));
        // 1100 ms is past the 1 s timeout, so the late commit is refused.
        Thread.sleep(1100);
        refused(ResultCode.TRX_COMMIT_TIMEOUT, () -> terminal.commit());

        // Of the four purchases, only the one committed at 8.00 is counted: 1 booking, 800.
        Total total = terminal.counterRequest(CounterType.BALANCE).getCounters().get(0).getTotals().get(0);
        assertEquals(1, total.getCount());
        assertEquals(800, total.getAmountSum().getAmount());
    }

    @Test(timeout = 20000)
    public void countersAndReconciliationComeFromTheBookings() throws Exception {
        terminal.transaction(TransactionType.PURCHASE, new Amount(10.00, Currency.CHF));

        assertEquals(1, terminal.counterRequest(CounterType.SHIFT).getCounters().get(0).getCount());
        // Reconciliation returns the bookings so far with a receipt. Asking a second time returns
        // no counters, because nothing new has been booked since.
        ReconciliationResponse reconciled = terminal.reconciliation();
        assertEquals(1, reconciled.getCounters().getCounters().get(0).getCount());
        assertTrue(reconciled.getPrintData().getReceipts().get(0).getValue().contains("1x CHF 10.00"));
        assertTrue(terminal.reconciliation().getCounters().getCounters().isEmpty());
        // nothing was closed
        assertEquals(1, terminal.counterRequest(CounterType.BALANCE).getCounters().get(0).getCount());
    }

    @Test(timeout = 20000)
    public void receiptsAreKeptForReprintAndList() throws Exception {
        // Before any transaction there is no receipt to reprint.
        refused(ResultCode.SIXML_UNKNOWN_REFERENCE_NUMBER, () -> terminal.receiptRequest(ReceiptRequestType.REPRINT));
        terminal.transaction(TransactionType.PURCHASE, new Amount(10.00, Currency.CHF));
        long seq = terminal.transaction(TransactionType.PURCHASE, new Amount(20.00, Currency.CHF)).getTransactionInformation().getTransSeq();

        // A reprint is of the latest transaction, marked DUPLICATE and carrying its sequence
        // number.
        String reprint = terminal.receiptRequest(ReceiptRequestType.REPRINT).getPrintData().getReceipts().get(0).getValue();
        assertTrue(reprint, reprint.contains("DUPLICATE") && reprint.contains("Trx. seq-no. " + seq) && reprint.contains("CHF 20.00"));
        // The list receipt names every booked transaction, not only the latest.
        String list = terminal.receiptRequest(ReceiptRequestType.LIST).getPrintData().getReceipts().get(0).getValue();
        assertTrue(list, list.contains("Purchase CHF 10.00 booked") && list.contains("Purchase CHF 20.00 booked"));
    }

    @Test(timeout = 20000)
    public void informationCallsReportTheTerminalAndItsSettings() throws Exception {
        assertEquals("127.0.0.1", terminal.systemInformation().getNetworkInformation().getTerminalIp());
        // The header's second line carries the terminal id given to the device in setUp.
        assertEquals("Terminal 87654321", terminal.getConfigData().getReceiptHeader().get(1));
        // applicationInformation runs before the brand list is read.
        terminal.applicationInformation();
        assertEquals("STAND-IN CARD", terminal.getBrands().get(0).getName());
        Hardware hardware = terminal.hardwareInformation().getHardwares().get(0);
        assertEquals(HardwareType.TERMINAL, hardware.getHardwareType());
        assertEquals("SN87654321", hardware.getSerialNumber());

        // Changing the language shows in the settings that the next hardwareInformation call
        // returns.
        terminal.changeSettings(Collections.singletonMap(SettingType.LANGUAGE, "de"));
        assertEquals("de", terminal.hardwareInformation().getSettings().get(SettingType.LANGUAGE));
        assertTrue(terminal.dccRates().getReceipts().get(0).getValue().contains("1 CHF = 1.0512 EUR"));
    }

    @Test(timeout = 20000)
    public void aSoftwareUpdateIsInstalledByTheReboot() throws Exception {
        // The update reports that a reboot is needed, and the firmware version stays 1.0.0 until
        // then.
        assertEquals(UpdateStatus.RUNNING_REBOOT, terminal.softwareUpdate());
        assertEquals("1.0.0", terminal.hardwareInformation().getHardwares().get(0).getFirmwareVersion());

        terminal.reboot();

        // After the reboot the new firmware is reported and there is nothing left to update.
        assertEquals("1.1.0", terminal.hardwareInformation().getHardwares().get(0).getFirmwareVersion());
        assertEquals(UpdateStatus.UP_TO_DATE, terminal.softwareUpdate());
        assertTrue(terminal.reconfig().getReceipts().get(0).getValue().contains("CONFIGURATION"));
    }

    @Test(timeout = 20000)
    public void cardReaderAndMaintenanceWindowOfTheUnattendedTerminal() throws Exception {
        open(true, Guides.RETAIL, Guides.UNATTENDED, Guides.ADVANCED_RETAIL);
        // Starting the transaction leaves the card in the reader, as the status shows next.
        assertEquals("STAND-IN CARD", terminal.initTransaction(true, new Amount(5.00, Currency.CHF)).getBrandName());
        assertEquals(CardReaderStatus.CARD_INSERTED, terminal.getTerminalStatus().getCardReaderStatus());
        terminal.ejectCard();
        assertEquals(CardReaderStatus.CARD_READER_EMPTY, terminal.getTerminalStatus().getCardReaderStatus());
        // With the reader already empty, a second eject is refused as the wrong state.
        refused(ResultCode.SIXML_WRONG_STATE, () -> terminal.ejectCard());
        terminal.closeReader();
        assertEquals(CardReaderStatus.CARD_READER_CLOSED, terminal.getTerminalStatus().getCardReaderStatus());
        // The reader is reopened before the maintenance window is tested.
        terminal.openReader();

        terminal.openMaintenanceWindow();
        // While the maintenance window is open, transactions are refused as busy.
        refused(ResultCode.BUSY_MAINTENANCE, () -> terminal.transaction(TransactionType.PURCHASE, new Amount(5.00, Currency.CHF)));
        terminal.activateServiceMenu();
        assertEquals("SERVICE MENU", terminal.getTerminalStatus().getDisplayContent().get(0));
        terminal.closeMaintenanceWindow();
        // The service menu can only be activated inside the maintenance window.
        refused(ResultCode.SIXML_WRONG_STATE, () -> terminal.activateServiceMenu());
    }

    @Test(timeout = 20000)
    public void theCallerCancelsOrAdjustsATransactionWhileTheCardIsRead() throws Exception {
        open(true, Guides.RETAIL, Guides.UNATTENDED, Guides.VALUE_ADDED_SERVICES);
        AtomicReference<TimEvent> event = new AtomicReference<>();
        AtomicReference<TransactionResponse> response = new AtomicReference<>();
        // An array slot lets the listener reach the replacement latch for the second transaction.
        CountDownLatch[] done = {new CountDownLatch(1)};
        terminal.addListener(new DefaultTerminalListener() {
            @Override
            public void transactionCompleted(TimEvent e, TransactionResponse r) {
                event.set(e);
                response.set(r);
                done[0].countDown();
            }

            @Override
            public void vasInfo(Terminal t, VasCheckoutInformation info) {
                try { // the card is being read: the first time the member pays 7.00, the second time the caller cancels
                    // The response is still null during the first purchase, so that purchase is
                    // adjusted to 7.00. During the second purchase the response is set, so the
                    // caller cancels.
                    if (response.get() != null) t.cancel();
                    else if (info.getLoyaltyInformation().size() == 1) t.amtAdjustment(new Amount(7.00, Currency.CHF));
                } catch (TimException e) {
                    // vasInfo cannot throw TimException, so a failure is rethrown as an
                    // AssertionError.
                    throw new AssertionError(e);
                }
            }
        });

        terminal.transactionAsync(TransactionType.PURCHASE, new Amount(9.00, Currency.CHF));
        assertTrue(done[0].await(5, TimeUnit.SECONDS));
        // The 9.00 purchase completes at the adjusted 700.
        assertEquals(700, response.get().getAmount().getAmount());

        // The latch is replaced before the second purchase starts, so its completion is awaited
        // separately.
        done[0] = new CountDownLatch(1);
        terminal.transactionAsync(TransactionType.PURCHASE, new Amount(9.00, Currency.CHF));
        assertTrue(done[0].await(5, TimeUnit.SECONDS));
        // The second purchase ends with the cancel result code in the event's exception.
        assertEquals(ResultCode.API_CANCEL_ECR, event.get().getException().getResultCode());
    }

    @Test(timeout = 20000)
    public void loyaltyDataCheckoutAndBasketOfTheValueAddedServices() throws Exception {
        open(true, Guides.RETAIL, Guides.VALUE_ADDED_SERVICES);
        CardData card = terminal.loyaltyData(LoyaltyFunctionType.INIT, "1", new byte[] {1}, false);
        // The loyalty information maps the name "Member" to the member's number as bytes.
        assertArrayEquals("700001".getBytes(), card.getLoyaltyInformation().get("Member"));

        // finishCheckout is refused until startCheckout has been called.
        refused(ResultCode.SIXML_WRONG_STATE, () -> terminal.finishCheckout());
        terminal.startCheckout();
        assertTrue(terminal.finishCheckout().getProvideBasket());

        LoyaltyItem coffee = new LoyaltyItem();
        coffee.setItemId("A1");
        coffee.setAmount(new Amount(3.50, Currency.CHF));
        // Two pieces at 3.50 give a 700 total, and the discount of 35 is 5 % of that.
        coffee.setItemQuantity(new ItemQuantity(2, 0, "Piece"));
        LoyaltyItem priced = terminal.provideLoyaltyBasket(Collections.singletonList(coffee)).get(0);
        assertEquals(700, priced.getAmountTotal().getAmount());
        assertEquals(35, priced.getLoyaltyDiscounts().get(0).getAmount());

        // the programme's result for the last transaction comes back with its id
        long seq = terminal.transaction(TransactionType.PURCHASE, new Amount(7.00, Currency.CHF)).getTransactionInformation().getTransSeq();
        // The programme's result echoes the given id and adds the last transaction's sequence
        // number as text bytes.
        VasResult result = terminal.provideVasResult(new VasResult(VasInfoListType.WOL_PROGRAM,
                Collections.singletonMap(VasInfoType.WOLVASPRG_ID, "P1".getBytes())));
        assertArrayEquals("P1".getBytes(), result.getVasInformation().get(VasInfoType.WOLVASPRG_ID));
        assertArrayEquals(String.valueOf(seq).getBytes(), result.getVasInformation().get(VasInfoType.WOLTRX_ID));
    }

    @Test(timeout = 20000)
    public void dialogModeShowsDialogsSendsCardCommandsAndPrints() throws Exception {
        // The DIALOG guide is added here, which these dialog-mode calls are run with.
        open(true, Guides.RETAIL, Guides.DIALOG);
        terminal.openDialogMode();
        assertEquals(ManagementStatus.DIALOG, terminal.getTerminalStatus().getManagementStatus());

        ShowDialogRequest dialog = new ShowDialogRequest();
        dialog.setResourceId(ResourceId.ENTER_MILEAGE);
        assertEquals(Reason.TIMEOUT, terminal.showDialog(dialog).getReason()); // no one stands at the stand-in
        ShowSignatureCaptureResponse signature = terminal.showSignatureCapture(new ShowSignatureCaptureRequest());
        assertEquals(Reason.TIMEOUT, signature.getReason());
        CommandRequest select = new CommandRequest();
        select.setOrder(1);
        select.setCardCommand("00A4040007A0000009990001");
        assertEquals(ResponseType.CARD_REMOVAL, terminal.sendCardCommand(Collections.singletonList(select)).get(0).getResponseType());
        terminal.printOnTerminal("<Ticket>Taxi 12.50</Ticket>");

        terminal.closeDialogMode();
        // Closing dialog mode leaves some management status other than DIALOG.
        assertFalse(terminal.getTerminalStatus().getManagementStatus() == ManagementStatus.DIALOG);
    }

    @Test(timeout = 20000)
    public void loginActivationAndLogoutShowInTheStatus() throws Exception {
        terminal.login();
        assertEquals(ConnectionStatus.LOGGED_IN, terminal.getTerminalStatus().getConnectionStatus());
        // The activation's sequence counter identifies the shift that deactivate later closes.
        int shift = terminal.activate().getActSeqCounter();
        assertEquals(ManagementStatus.OPEN, terminal.getTerminalStatus().getManagementStatus());
        terminal.transaction(TransactionType.PURCHASE, new Amount(10.00, Currency.CHF));

        // Deactivating returns the counters of the closed shift under the same sequence counter,
        // with its one purchase.
        Counters closed = terminal.deactivate().getCounters();
        assertEquals(shift, closed.getSeqCounter());
        assertEquals(1, closed.getCounters().get(0).getCount());
        terminal.logout();
        assertEquals(ConnectionStatus.LOGGED_OUT, terminal.getTerminalStatus().getConnectionStatus());
    }

    /** The reference to an earlier transaction, as a caller sets it before the next call. */
    private static TransactionData reference(Long transRef, Long transSeq, String acqTransRef) {
        // Any argument may be null; each test passes only the reference that its next call uses.
        TransactionData data = new TransactionData();
        data.setTransRef(transRef);
        data.setTransSeq(transSeq);
        data.setAcqTransRef(acqTransRef);
        return data;
    }

    /**
     * Like Runnable, but it may throw checked exceptions, so lambdas can call Terminal methods
     * directly.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * A call that succeeds fails the test. A TimException with another code fails the assertion,
     * and any other exception propagates to the test.
     */
    private static void refused(ResultCode code, Call call) throws Exception {
        try {
            call.run();
            fail("not refused: " + code);
        } catch (TimException e) {
            assertEquals(code, e.getResultCode());
        }
    }
}

/*
 * Stand-in for the payment terminal that com.velneria.timapi drives (a device that can't be had
 * here). A small TCP server on 127.0.0.1 that speaks the library's SIXml framing ("SIXml", 0x02,
 * 2-byte length, then 0x01 and the XML) and answers every function the library can send, each from
 * the request and its own state:
 * - discovery: it answers the library's UDP broadcast (BROADCAST mode: "TerminalRequest" with its
 *   terminal id, to port 33334) with its own address and port;
 * - status: its feature list (every function below) and terminal id; system information (its
 *   network address, receipt header, language), application information (its card brand, its
 *   currencies, its last configuration), hardware information (its parts, firmware, kernel and
 *   settings); a TerminalStatus notification (before the answer) whenever its login, shift, dialog
 *   mode, card reader, display or software changes; KeepAlive answered;
 * - admin: login (it keeps the options auto commit, commit timeout and guides), logout, activate
 *   and deactivate (a shift each; deactivation returns the shift's counters), balance (counters and
 *   receipt of the period's bookings; a new period begins), counter request (shift or period,
 *   nothing closed), reconciliation (the bookings not yet reconciled), reconfiguration, software
 *   update (downloaded, installed by the next reboot), reboot (the connection ends), settings it
 *   keeps, DCC rates from its rate table, receipt request (a duplicate of the last transaction's
 *   receipts, or the list of the period's transactions), card reader open / close / eject (the card
 *   goes in with init transaction), maintenance window and its service menu, dialog mode;
 * - transactions: purchases of every kind, cash advance, giro, combined, authorisations, vouchers
 *   and points (on the saldo of its card), each with sequence number, references and receipts;
 *   credits (against a purchase it booked when referenced, up to what is left of it), reversals of
 *   a transaction booked in the period, reservations and pre-authorisations it holds until adjusted,
 *   cancelled or turned into a purchase (up to the amount held). A transaction first waits
 *   CARD_READ_MILLIS for the card: meanwhile the caller may cancel it or adjust its amount; under
 *   the value added services guide it reports the card's loyalty data and waits for that answer
 *   (up to LOYALTY_ANSWER_MILLIS). Without auto commit a purchase waits for Commit (an amount
 *   commits part of it; a refused Commit rolls it back, as the library takes it as the end) or
 *   Rollback, and is rolled back after the commit timeout (HoldCommit restarts it). Its decline
 *   rule: an amount above the card limit (CARD_LIMIT in minor units at exponent 2) is declined
 *   with result code 801;
 * - non-financial: init transaction, balance inquiry (its card's saldo), loyalty data, checkout
 *   start and finish, loyalty basket (item totals and a member discount), VAS result;
 * - dialog: dialogs and signature capture end with a timeout (no one stands at it), card commands
 *   go to the card in its reader, tickets go to its printer (which prints nothing).
 * Refusals (result codes): 50 cancelled by the caller, 704 a reference to a transaction it does not
 * hold, 705 wrong state, 707 its maintenance window is open, 709 a function it does not know,
 * 801 limit, 815 commit timeout, 818 cashback above the amount, 845 more than a purchase or
 * reservation leaves.
 */
package com.velneria.timapi.standin;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInTerminal implements Closeable {

    /** Amounts above this (minor units at exponent 2, i.e. 1000.00) are declined. */
    public static final long CARD_LIMIT = 100000;
    /** How long a transaction waits for the card. */
    private static final long CARD_READ_MILLIS = 150;
    /** How long it waits for the caller's answer to the card's loyalty data (value added services). */
    private static final long LOYALTY_ANSWER_MILLIS = 1000;
    /** The port the library's discovery broadcast goes to. */
    private static final int DISCOVERY_PORT = 33334;

    private static final byte[] HEADER = { 'S', 'I', 'X', 'm', 'l', 2 };
    private static final String NS = "xmlns:sixml=\"http://www.six-payment-services.com/\"";
    private static final String BRAND = "STAND-IN CARD";
    private static final String CARD_NUMBER = "XXXX XXXX XXXX 0001";
    private static final String AID = "A0000009990001";
    private static final String LOYALTY_NUMBER = "700001";
    private static final String LOCAL_CURRENCY = "CHF";
    private static final int ACQ_ID = 1;
    private static final String STAMP = "yyyyMMdd'T'HHmmssZ";
    /** Its DCC rates: units of each currency for one unit of the local currency. */
    private static final Map<String, BigDecimal> DCC_RATES = new LinkedHashMap<>();
    static {
        DCC_RATES.put("EUR", new BigDecimal("1.0512"));
        DCC_RATES.put("USD", new BigDecimal("1.1236"));
        DCC_RATES.put("GBP", new BigDecimal("0.8895"));
    }
    /** The transactions it reads a card for (what the library's transaction calls send). */
    private static final List<String> TRANSACTIONS = Arrays.asList("Purchase", "Credit", "Reversal",
            "PreAuthorization", "FinalizePurchase", "CashAdvance", "PurchaseForcedAcceptance", "PurchaseWithCashback",
            "PurchasePhoneAuthorized", "PurchasePhoneOrdered", "PurchaseMailOrdered", "Giro", "Combined",
            "AuthorizeCredit", "AuthorizeDeposit", "Reservation", "AdjustReservation", "CancelReservation",
            "PurchaseReservation", "PurchaseReservationPhoneAuthorized", "LoadVoucher", "CollectPoints");
    /** Those of them that are booked at once, without a commit (the library sends none). */
    private static final List<String> NO_COMMIT = Arrays.asList("Reversal", "PreAuthorization", "CashAdvance",
            "AuthorizeCredit", "AuthorizeDeposit", "Reservation", "AdjustReservation", "CancelReservation",
            "LoadVoucher", "CollectPoints");
    private static final int GUIDE_VALUE_ADDED_SERVICES = 512;

    private final String terminalId;
    private final ServerSocket server;
    private final DatagramSocket discovery;
    private final List<Socket> sessions = new ArrayList<>();
    private final ScheduledExecutorService cardReader = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "StandInTerminal-reader");
        t.setDaemon(true);
        return t;
    });

    /** Every transaction since the start; counters take the booked ones of a shift or period. */
    private final List<Trx> journal = new ArrayList<>();
    private final Map<String, BigDecimal> saldo = new LinkedHashMap<>();
    private final Map<String, String> settings = new LinkedHashMap<>();
    private Trx last;
    private long transSeq = 0;
    private long actSeq = 0;
    private long periodSeq = 1;
    private Date lastInit = new Date();
    private String softwareVersion = "1.0.0";
    private String downloadedVersion = null;
    private final String availableVersion = "1.1.0";
    private boolean readerOpen = true;
    private boolean cardInReader = false;
    private boolean maintenance = false;
    private boolean serviceMenu = false;
    private boolean checkout = false;

    private static class Trx {
        final String type;
        final long seq;
        final long shift;
        long period;
        final String currency;
        BigDecimal amount;
        BigDecimal other;
        BigDecimal tip;
        BigDecimal credited = BigDecimal.ZERO;
        /** The purchase it credits, or the reservation / pre-authorisation it turns into a purchase. */
        Trx original;
        /** "held" (reservation, pre-authorisation), "open" (awaiting commit), "booked", "reversed", "closed". */
        String state;
        boolean reconciled;
        long commitDeadline;
        String receipt;

        Trx(String type, long seq, long shift, String currency, BigDecimal amount) {
            this.type = type;
            this.seq = seq;
            this.shift = shift;
            this.currency = currency;
            this.amount = amount;
        }

        String acqTransRef() {
            return String.format("01%011d%d", ACQ_ID, seq);
        }

        /** What the card was charged (negative for a credit). */
        BigDecimal charged() {
            BigDecimal sum = tip == null ? amount : amount.add(tip);
            return type.equals("Credit") ? sum.negate() : sum;
        }
    }

    /** One connection: the options of its login and what it is doing. */
    private static class Session {
        final OutputStream out;
        boolean loggedIn = false;
        boolean autoCommit = true;
        long commitTimeoutMillis = 60000;
        int guides = 1;
        boolean activated = false;
        boolean dialog = false;
        String display = null;
        Trx uncommitted = null;
        Element reading = null;
        BigDecimal adjusted = null;
        boolean cancelled = false;
        String status = "";

        Session(OutputStream out) {
            this.out = out;
        }
    }

    /** A request it refuses, with the SIXml result code. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code) {
            this.code = code;
        }
    }

    /**
     * Starts listening on 127.0.0.1, and for the library's discovery broadcast.
     *
     * @param port the port, or 0 for any free port (see {@link #getPort()})
     * @param terminalId the terminal id it reports
     */
    public StandInTerminal(int port, String terminalId) throws IOException {
        this.terminalId = terminalId;
        settings.put("Language", "en");
        settings.put("DisplayBrightness", "80");
        settings.put("KeypadTones", "1");
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        discovery = new DatagramSocket(null);
        discovery.setReuseAddress(true);
        discovery.bind(new InetSocketAddress(InetAddress.getByName("255.255.255.255"), DISCOVERY_PORT));
        start(this::acceptLoop, "StandInTerminal-" + getPort());
        start(this::discoveryLoop, "StandInTerminal-discovery");
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
        discovery.close();
        cardReader.shutdownNow();
        synchronized (sessions) {
            for (Socket s : sessions) {
                s.close();
            }
        }
    }

    private static void start(Runnable loop, String name) {
        Thread t = new Thread(loop, name);
        t.setDaemon(true);
        t.start();
    }

    /** Answers "TerminalRequest" broadcasts for its terminal id with its address and port. */
    private void discoveryLoop() {
        byte[] buffer = new byte[512];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                discovery.receive(packet);
                String[] lines = new String(buffer, 0, packet.getLength(), StandardCharsets.ISO_8859_1).split("\r\n");
                if (lines.length >= 3 && lines[0].equals("SIXml") && lines[1].equals("TerminalRequest")
                        && Arrays.asList(lines).contains("TID: " + terminalId)) {
                    byte[] reply = ("SIXml\r\nTerminalInfo\r\nTID: " + terminalId + "\r\nIP: "
                            + server.getInetAddress().getHostAddress() + "\r\nPort: " + getPort() + "\r\n")
                            .getBytes(StandardCharsets.ISO_8859_1);
                    try (DatagramSocket answer = new DatagramSocket()) { // a socket bound to the broadcast address can't send
                        answer.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                }
            }
        } catch (IOException closed) {
            // stand-in closed
        }
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket socket = server.accept();
                synchronized (sessions) {
                    sessions.add(socket);
                }
                start(() -> serve(socket), "StandInTerminal-session");
            }
        } catch (IOException closed) {
            // server closed
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            Session session = new Session(s.getOutputStream());
            byte[] header = new byte[8];
            while (true) {
                in.readFully(header);
                if (!Arrays.equals(Arrays.copyOf(header, 6), HEADER)) {
                    return;
                }
                byte[] payload = new byte[((header[6] & 0xff) << 8) | (header[7] & 0xff)];
                in.readFully(payload);
                if (payload.length >= 2 && payload[0] == 1 && !receive(session, parse(payload))) {
                    return;
                }
            }
        } catch (Exception e) {
            // connection closed by the library, or a message it could not have sent
        } finally {
            synchronized (sessions) {
                sessions.remove(socket);
            }
        }
    }

    private static Element parse(byte[] payload) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(payload, 1, payload.length - 1)).getDocumentElement();
    }

    private static void send(Session session, String xml) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[9 + body.length];
        System.arraycopy(HEADER, 0, frame, 0, 6);
        frame[6] = (byte) ((body.length + 1) >> 8);
        frame[7] = (byte) (body.length + 1);
        frame[8] = 1;
        System.arraycopy(body, 0, frame, 9, body.length);
        synchronized (session.out) {
            session.out.write(frame);
            session.out.flush();
        }
    }

    /** Handles one message; false when the connection ends (a reboot). */
    private synchronized boolean receive(Session session, Element msg) throws IOException {
        String group = msg.getAttribute("FunctionGroup");
        String function = msg.getAttribute("Function");
        if (msg.getTagName().equals("sixml:Notification")) {
            notification(session, msg, function);
            return true;
        }
        if (!msg.getTagName().equals("sixml:Request")) {
            return true;
        }
        if (TRANSACTIONS.contains(function) && session.reading == null) {
            // the card is read first; the answer follows
            session.reading = msg;
            session.adjusted = null;
            session.cancelled = false;
            boolean loyalty = (session.guides & GUIDE_VALUE_ADDED_SERVICES) != 0;
            if (loyalty) {
                send(session, "<sixml:Notification " + NS + " FunctionGroup=\"Status\" Function=\"VasInfo\">"
                        + checkoutInformation() + "</sixml:Notification>");
            }
            cardReader.schedule(() -> cardRead(session, msg), loyalty ? LOYALTY_ANSWER_MILLIS : CARD_READ_MILLIS,
                    TimeUnit.MILLISECONDS);
            return true;
        }
        respond(session, msg, group, function);
        if (function.equals("Reboot")) {
            // it restarts with the downloaded software; the connection ends
            if (downloadedVersion != null) {
                softwareVersion = downloadedVersion;
                downloadedVersion = null;
            }
            return false;
        }
        return true;
    }

    /** The card is read: the transaction goes on, unless it was answered already. */
    private synchronized void cardRead(Session session, Element msg) {
        if (session.reading != msg) {
            return;
        }
        try {
            respond(session, msg, msg.getAttribute("FunctionGroup"), msg.getAttribute("Function"));
        } catch (IOException closed) {
            // connection gone
        } finally {
            session.reading = null;
        }
    }

    private void respond(Session session, Element msg, String group, String function) throws IOException {
        int resultCode = 0;
        String body;
        try {
            body = answer(session, msg, function);
        } catch (Refusal refusal) {
            resultCode = refusal.code;
            body = "";
        }
        String status = status(session);
        if (!status.equals(session.status)) {
            // the new status first, so that it holds when the answer arrives
            session.status = status;
            send(session, "<sixml:Notification " + NS + " FunctionGroup=\"Status\" Function=\"TerminalStatus\">"
                    + status + "</sixml:Notification>");
        }
        send(session, "<sixml:Response " + NS + " FunctionGroup=\"" + group + "\" Function=\"" + function
                + "\" SequenceNumber=\"" + msg.getAttribute("SequenceNumber") + "\" ResultCode=\"" + resultCode
                + "\">" + body + "</sixml:Response>");
    }

    private void notification(Session session, Element msg, String function) throws IOException {
        switch (function) {
            case "KeepAlive":
                send(session, "<sixml:Notification " + NS + " FunctionGroup=\"Status\" Function=\"KeepAlive\"/>");
                break;
            case "Cancel":
            case "AmtAdjustment":
                // the transaction waiting for the card goes on at once: cancelled, or with the new amount
                Element reading = session.reading;
                if (reading != null) {
                    session.cancelled = function.equals("Cancel");
                    session.adjusted = amount(child(msg, "sixml:Amount"));
                    cardReader.execute(() -> cardRead(session, reading));
                }
                break;
            case "HoldCommit":
                if (session.uncommitted != null) {
                    session.uncommitted.commitDeadline = System.currentTimeMillis() + session.commitTimeoutMillis;
                }
                break;
            default:
                // nothing else is sent to a terminal
        }
    }

    private String answer(Session session, Element msg, String function) throws Refusal {
        switch (function) {
            case "FeatureRequest":
                return features();
            case "SystemInformation":
                return systemInformation();
            case "ApplicationInformation":
                return applicationInformation();
            case "HardwareInformation":
                return hardwareInformation();
            case "Login":
                login(session, msg);
                return "";
            case "Logout":
                session.loggedIn = false;
                session.activated = false;
                return "";
            case "Activate":
                session.activated = true;
                return "<sixml:ActSeqCounter>" + (++actSeq) + "</sixml:ActSeqCounter>";
            case "Deactivate":
                session.activated = false;
                return counters("Shift", booked(t -> t.shift == actSeq));
            case "Balance":
                return balance();
            case "CounterRequest":
                String type = text(msg, "sixml:CounterType");
                return counters(type, booked("Shift".equals(type) ? t -> t.shift == actSeq : t -> t.period == periodSeq));
            case "Reconciliation":
                return reconciliation();
            case "Reconfig":
                // Nothing is fetched: a reconfiguration only moves the last init date to now and
                // prints the fixed configuration, whereas a real terminal loads its configuration
                // from its acquirers.
                lastInit = new Date();
                return printData(receipt("Merchant", receiptHeader("CONFIGURATION") + BRAND + " AID " + AID
                        + "\nCurrencies " + LOCAL_CURRENCY + " " + String.join(" ", DCC_RATES.keySet()) + "\n"));
            case "Reboot":
                session.loggedIn = false;
                session.activated = false;
                return "";
            case "SoftwareUpdate":
                if (!softwareVersion.equals(availableVersion)) {
                    downloadedVersion = availableVersion; // installed on the next reboot
                }
                return "<sixml:UpdateStatus>" + (downloadedVersion != null ? "RunningReboot" : "UpToDate")
                        + "</sixml:UpdateStatus>";
            case "ChangeSettings":
                for (Element setting : children(child(msg, "sixml:SettingsList"), "sixml:Setting")) {
                    settings.put(setting.getAttribute("SettingType"), setting.getTextContent().trim());
                }
                return "";
            case "DccRates":
                return dccRates();
            case "ReceiptRequest":
                return receiptRequest(text(msg, "sixml:ReceiptRequestType"));
            case "OpenReader":
            case "CloseReader":
                readerOpen = function.equals("OpenReader");
                return "";
            case "EjectCard":
                require(cardInReader);
                cardInReader = false;
                return "";
            case "OpenMaintenanceWindow":
            case "CloseMaintenanceWindow":
                require(maintenance != function.equals("OpenMaintenanceWindow"));
                maintenance = !maintenance;
                serviceMenu = false;
                return "";
            case "ActivateServiceMenu":
                require(maintenance);
                serviceMenu = true;
                return "";
            case "OpenDialogMode":
            case "CloseDialogMode":
                require(session.dialog != function.equals("OpenDialogMode"));
                session.dialog = !session.dialog;
                session.display = null;
                return "";
            case "ShowDialog":
                require(session.dialog);
                Element resource = child(msg, "sixml:ResourceData");
                session.display = resource == null ? "DIALOG" : "DIALOG " + resource.getAttribute("ResourceId");
                return "<sixml:ResourceInformation Reason=\"Timeout\"/>";
            case "ShowSignatureCapture":
                require(session.dialog);
                Element data = child(msg, "sixml:SignatureData");
                session.display = "SIGNATURE";
                return "<sixml:SignatureInformation Reason=\"Timeout\" ImageFileFormat=\""
                        + data.getAttribute("ImageFileFormat") + "\" ImageWidth=\"" + data.getAttribute("ImageWidth")
                        + "\" ImageHeight=\"" + data.getAttribute("ImageHeight") + "\"></sixml:SignatureInformation>";
            case "SendCardCommand":
                require(session.dialog);
                return cardCommands(child(msg, "sixml:CommandRequestList"));
            case "PrintOnTerminal":
                require(session.dialog && text(msg, "sixml:TicketData") != null);
                return "";
            case "Commit":
                return commit(session, child(msg, "sixml:Amount"));
            case "Rollback":
                expireCommit(session);
                require(session.uncommitted != null);
                rollback(session);
                return "";
            case "InitTransaction":
                require(session.activated && readerOpen);
                cardInReader = true;
                return cardData("");
            case "BalanceInquiry":
                require(session.activated && readerOpen);
                String text = receiptHeader("BALANCE INQUIRY") + BRAND + "\n" + CARD_NUMBER + "\nSaldo "
                        + LOCAL_CURRENCY + " " + saldo(LOCAL_CURRENCY).toPlainString() + "\n";
                return amountXml("sixml:AmountSaldo", LOCAL_CURRENCY, saldo(LOCAL_CURRENCY)) + cardData("")
                        + printData(receipt("Cardholder", text));
            case "LoyaltyData":
                require(readerOpen);
                Element loyalty = child(msg, "sixml:LoyaltyData");
                return cardData("<sixml:LoyaltyInformationList><sixml:LoyaltyInformation LoyaltyInfoType=\"Member\" LoyaltyFunctionType=\""
                        + (loyalty == null ? "" : escape(loyalty.getAttribute("LoyaltyFunctionType")))
                        + "\" LoyaltyNumber=\"" + LOYALTY_NUMBER + "\">" + hex(LOYALTY_NUMBER)
                        + "</sixml:LoyaltyInformation></sixml:LoyaltyInformationList>");
            case "StartCheckout":
                require(!checkout);
                checkout = true;
                return "";
            case "FinishCheckout":
                require(checkout);
                checkout = false;
                return checkoutInformation();
            case "ProvideLoyaltyBasket":
                return loyaltyBasket(child(msg, "sixml:LoyaltyBasket"));
            case "ProvideVasResult":
                return vasResult(child(msg, "sixml:VasInformationList"));
            default:
                if (!TRANSACTIONS.contains(function)) {
                    throw new Refusal(709); // unsupported request
                }
                return transaction(session, msg, function);
        }
    }

    private static void require(boolean rightState) throws Refusal {
        if (!rightState) {
            throw new Refusal(705); // wrong state
        }
    }

    private void login(Session session, Element msg) {
        session.loggedIn = true;
        for (Element option : children(child(msg, "sixml:ProtocolOptionList"), "sixml:ProtocolOption")) {
            String value = option.getTextContent().trim();
            switch (option.getAttribute("OptionType")) {
                case "sixml:AutoCommit":
                    session.autoCommit = !value.equals("0");
                    break;
                case "sixml:CommitTimeout":
                    session.commitTimeoutMillis = Long.parseLong(value) * 1000;
                    break;
                case "sixml:Guides":
                    session.guides = Integer.parseInt(value, 16);
                    break;
                default:
                    // the other options change nothing here
            }
        }
    }

    private String transaction(Session session, Element msg, String type) throws Refusal {
        require(session.activated && readerOpen);
        if (maintenance) {
            throw new Refusal(707); // busy: maintenance
        }
        expireCommit(session);
        require(session.uncommitted == null);
        if (session.cancelled) {
            throw new Refusal(50); // cancelled by the ECR
        }
        Element amountXml = child(msg, "sixml:Amount");
        BigDecimal value = session.adjusted != null ? session.adjusted : amountXml == null ? null : amount(amountXml);
        String currency = amountXml == null ? null : amountXml.getAttribute("Currency");
        Element data = child(msg, "sixml:TransactionData");
        Trx original = null;
        switch (type) {
            case "Reversal":
                original = find(data, "booked", null);
                original.state = "reversed";
                last = original;
                return "<sixml:TransactionInformation AcqId=\"" + ACQ_ID + "\" TransSeq=\"" + original.seq
                        + "\" TransRef=\"" + original.seq + "\" AcqTransRef=\"" + original.acqTransRef()
                        + "\" TimeStamp=\"" + now() + "\"/>"
                        + amountXml("sixml:Amount", original.currency, original.amount)
                        + printData(receipts(original, "REVERSAL"));
            case "Credit":
                if (data != null && data.hasAttribute("TransRef")) {
                    original = find(data, "booked", null);
                    if (value.compareTo(original.amount.subtract(original.credited)) > 0) {
                        throw new Refusal(845); // more than is left of the purchase
                    }
                }
                break;
            case "AdjustReservation":
            case "CancelReservation":
                original = find(data, "held", "Reservation");
                if (type.equals("CancelReservation")) {
                    original.state = "closed";
                    return transactionXml(original, type);
                }
                break;
            case "PurchaseReservation":
            case "PurchaseReservationPhoneAuthorized":
                original = find(data, "held", "Reservation");
                break;
            case "FinalizePurchase":
                original = find(data, "held", "PreAuthorization");
                break;
            default:
                // a transaction of its own
        }
        if (original != null && !type.equals("Credit") && value.compareTo(original.amount) > 0
                && !type.equals("AdjustReservation")) {
            throw new Refusal(845); // more than is held
        }
        if (value == null && original != null) {
            value = original.amount;
            currency = original.currency;
        }
        if (value.compareTo(BigDecimal.valueOf(CARD_LIMIT, 2)) > 0) {
            throw new Refusal(801); // limit exceeded
        }
        if (type.equals("AdjustReservation")) {
            original.amount = value;
            return transactionXml(original, type);
        }
        Trx trx = new Trx(type, ++transSeq, actSeq, currency, value);
        trx.other = amount(child(msg, "sixml:AmountOther"));
        trx.tip = amount(child(msg, "sixml:AmountTip"));
        if (trx.other != null && type.equals("PurchaseWithCashback") && trx.other.compareTo(value) > 0) {
            throw new Refusal(818); // cashback above the amount
        }
        trx.original = original;
        journal.add(trx);
        last = trx;
        if (type.equals("Reservation") || type.equals("PreAuthorization")) {
            trx.state = "held";
        } else if (session.autoCommit || NO_COMMIT.contains(type)) {
            book(trx);
        } else {
            trx.state = "open";
            trx.commitDeadline = System.currentTimeMillis() + session.commitTimeoutMillis;
            session.uncommitted = trx;
        }
        return transactionXml(trx, type);
    }

    /** The transaction that the request's TransactionData refers to, in the given state. */
    private Trx find(Element data, String state, String type) throws Refusal {
        for (Trx t : journal) {
            boolean named = data != null && (data.getAttribute("TransSeq").equals(String.valueOf(t.seq))
                    || data.getAttribute("TransRef").equals(String.valueOf(t.seq))
                    || data.getAttribute("AcqTransRef").equals(t.acqTransRef()));
            if (named && t.state.equals(state) && (type == null || t.type.equals(type))
                    && (!state.equals("booked") || t.period == periodSeq)) {
                return t;
            }
        }
        throw new Refusal(704); // unknown reference
    }

    private void book(Trx trx) {
        trx.state = "booked";
        trx.period = periodSeq;
        if (trx.type.equals("Credit") && trx.original != null) {
            trx.original.credited = trx.original.credited.add(trx.amount);
        } else if (trx.original != null) {
            trx.original.state = "closed";
        }
        if (trx.type.equals("LoadVoucher") || trx.type.equals("CollectPoints")) {
            saldo.put(trx.currency, saldo(trx.currency).add(trx.amount));
        }
    }

    /** An uncommitted transaction past its commit timeout is rolled back. */
    private void expireCommit(Session session) throws Refusal {
        if (session.uncommitted != null && System.currentTimeMillis() > session.uncommitted.commitDeadline) {
            rollback(session);
            throw new Refusal(815); // commit timeout
        }
    }

    /** The uncommitted transaction ends unbooked. */
    private void rollback(Session session) {
        session.uncommitted.state = "closed";
        session.uncommitted = null;
    }

    private String commit(Session session, Element amountXml) throws Refusal {
        expireCommit(session);
        require(session.uncommitted != null);
        Trx trx = session.uncommitted;
        if (amountXml != null) {
            BigDecimal value = amount(amountXml);
            if (value.compareTo(trx.amount) > 0) {
                rollback(session); // the library takes a refused commit as the transaction's end
                throw new Refusal(845); // a partial commit can't raise the amount
            }
            trx.amount = value;
            trx.receipt = receiptText(trx, trx.type.toUpperCase());
        }
        book(trx);
        session.uncommitted = null;
        return printData(receipt("Merchant", trx.receipt));
    }

    private String transactionXml(Trx trx, String type) {
        String title = type.replaceAll("([a-z])([A-Z])", "$1 $2").toUpperCase();
        // The auth code is computed from the sequence number alone, whereas a real terminal
        // receives it with the authorisation; for example, seq 2 gives 2 × 7919 = 15838, printed
        // as 015838.
        return "<sixml:TransactionInformation AcqId=\"" + ACQ_ID + "\" AuthCode=\""
                + String.format("%06d", trx.seq * 7919 % 1000000) + "\" TransSeq=\"" + trx.seq + "\" TransRef=\""
                + trx.seq + "\" TrmTransRef=\"" + escape(terminalId) + "-" + trx.seq + "\" AcqTransRef=\""
                + trx.acqTransRef() + "\" TimeStamp=\"" + now() + "\"/>"
                + amountXml("sixml:Amount", trx.currency, trx.amount)
                + (trx.other == null ? "" : amountXml("sixml:AmountOther", trx.currency, trx.other))
                + (trx.tip == null ? "" : amountXml("sixml:AmountTip", trx.currency, trx.tip))
                + (type.equals("LoadVoucher") || type.equals("CollectPoints")
                        ? amountXml("sixml:AmountSaldo", trx.currency, saldo(trx.currency)) : "")
                + cardData("") + printData(receipts(trx, title));
    }

    private String receipts(Trx trx, String title) {
        trx.receipt = receiptText(trx, title);
        return receipt("Cardholder", trx.receipt) + receipt("Merchant", trx.receipt);
    }

    private String receiptText(Trx trx, String title) {
        return receiptHeader(title) + BRAND + "\n" + CARD_NUMBER + "\n"
                + "Trx. seq-no. " + trx.seq + "\n"
                + (trx.other == null ? "" : "Cashback " + trx.currency + " " + trx.other.toPlainString() + "\n")
                + (trx.tip == null ? "" : "Tip " + trx.currency + " " + trx.tip.toPlainString() + "\n")
                + "Total " + trx.currency + " " + trx.amount.add(trx.tip == null ? BigDecimal.ZERO : trx.tip).toPlainString() + "\n";
    }

    private interface Filter {
        boolean take(Trx trx);
    }

    private List<Trx> booked(Filter filter) {
        List<Trx> list = new ArrayList<>();
        for (Trx t : journal) {
            if (t.state.equals("booked") && filter.take(t)) {
                list.add(t);
            }
        }
        return list;
    }

    /** Counters and merchant receipt of the period's bookings; then a new period begins. */
    private String balance() {
        List<Trx> trxs = booked(t -> t.period == periodSeq);
        String text = receiptHeader("BALANCE") + "Period " + periodSeq + "\n" + totalsText(trxs);
        String counters = counters("Balance", trxs);
        periodSeq++;
        return counters + printData(receipt("Merchant", text));
    }

    private String reconciliation() {
        List<Trx> trxs = booked(t -> !t.reconciled);
        for (Trx t : trxs) {
            t.reconciled = true;
        }
        return counters("Balance", trxs)
                + printData(receipt("Merchant", receiptHeader("RECONCILIATION") + totalsText(trxs)));
    }

    private static String totalsText(List<Trx> trxs) {
        StringBuilder text = new StringBuilder(BRAND + "\n");
        for (Map.Entry<String, List<Trx>> e : byCurrency(trxs).entrySet()) {
            text.append(e.getValue().size()).append("x ").append(e.getKey()).append(" ")
                    .append(sum(e.getValue()).toPlainString()).append("\n");
        }
        return trxs.isEmpty() ? text + "No transactions\n" : text.toString();
    }

    private static Map<String, List<Trx>> byCurrency(List<Trx> trxs) {
        Map<String, List<Trx>> map = new LinkedHashMap<>();
        for (Trx t : trxs) {
            map.computeIfAbsent(t.currency, c -> new ArrayList<>()).add(t);
        }
        return map;
    }

    private static BigDecimal sum(List<Trx> trxs) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Trx t : trxs) {
            sum = sum.add(t.charged());
        }
        return sum;
    }

    private String counters(String counterType, List<Trx> trxs) {
        StringBuilder totals = new StringBuilder();
        for (Map.Entry<String, List<Trx>> e : byCurrency(trxs).entrySet()) {
            BigDecimal sum = sum(e.getValue());
            int exponent = Math.max(sum.scale(), 0);
            totals.append("<sixml:Total Currency=\"").append(e.getKey()).append("\" Exponent=\"").append(exponent)
                    .append("\" Count=\"").append(e.getValue().size()).append("\" AmountSum=\"")
                    .append(sum.movePointRight(exponent).toPlainString()).append("\">");
            Map<String, List<Trx>> byType = new LinkedHashMap<>();
            for (Trx t : e.getValue()) {
                byType.computeIfAbsent(t.type, c -> new ArrayList<>()).add(t);
            }
            for (Map.Entry<String, List<Trx>> d : byType.entrySet()) {
                totals.append("<sixml:TrxDetail TransactionType=\"").append(d.getKey()).append("\" DccFlag=\"0\" Count=\"")
                        .append(d.getValue().size()).append("\" AmountSum=\"")
                        .append(sum(d.getValue()).abs().setScale(exponent, RoundingMode.UNNECESSARY).movePointRight(exponent).toPlainString())
                        .append("\"/>");
            }
            totals.append("</sixml:Total>");
        }
        return "<sixml:Counters CounterType=\"" + escape(counterType) + "\" ActSeqCounter=\"" + actSeq
                + "\" PeriodSeqCounter=\"" + periodSeq + "\">"
                + (trxs.isEmpty() ? "" : "<sixml:Counter BrandName=\"" + BRAND + "\" AcqId=\"" + ACQ_ID + "\" Count=\""
                        + trxs.size() + "\" CountDcc=\"0\" CountForeign=\"0\">" + totals + "</sixml:Counter>")
                + "</sixml:Counters>";
    }

    private String receiptRequest(String type) throws Refusal {
        if ("List".equals(type)) {
            StringBuilder text = new StringBuilder(receiptHeader("TRANSACTION LIST"));
            for (Trx t : journal) {
                if (t.period == periodSeq || t.state.equals("held") || t.state.equals("open")) {
                    text.append(t.seq).append(" ").append(t.type).append(" ").append(t.currency).append(" ")
                            .append(t.amount.toPlainString()).append(" ").append(t.state).append("\n");
                }
            }
            return printData(receipt("Merchant", text.toString())) + "<sixml:HasMoreReceipts>0</sixml:HasMoreReceipts>";
        }
        if (last == null) {
            throw new Refusal(704); // nothing to reprint
        }
        String copy = "*** DUPLICATE ***\n" + last.receipt;
        return printData(receipt("Cardholder", copy) + receipt("Merchant", copy))
                + "<sixml:HasMoreReceipts>0</sixml:HasMoreReceipts>";
    }

    /**
     * The rates come from the fixed table and never change during a run, whereas a real terminal's
     * rates come from its DCC provider.
     */
    private String dccRates() {
        StringBuilder text = new StringBuilder(receiptHeader("DCC RATES"));
        for (Map.Entry<String, BigDecimal> rate : DCC_RATES.entrySet()) {
            text.append("1 ").append(LOCAL_CURRENCY).append(" = ").append(rate.getValue().toPlainString()).append(" ")
                    .append(rate.getKey()).append("\n");
        }
        return printData(receipt("Merchant", text.toString()));
    }

    private String features() {
        return "<sixml:Features>"
                + feature("sixml:ProtocolLevel", "3")
                + feature("sixml:Guides", "FFF")                      // all guides
                + feature("sixml:FinancialTransactions", "7FEFFF")    // all but proceed
                + feature("sixml:NonFinancialTransactions", "3EFB")   // all but client identification
                + feature("sixml:AdminFunctions", "7FCFFF")           // all but transmit log, reader cleaning
                + feature("sixml:StatusFunctions", "3F")              // all but license changed
                + feature("sixml:DialogFunctions", "F")
                + feature("sixml:AutoCommit", "1")
                + feature("hw:Printer:Installed", "1")
                + feature("pay:Dcc", "1")
                + "</sixml:Features><sixml:TerminalId>" + escape(terminalId) + "</sixml:TerminalId>";
    }

    private static String feature(String type, String value) {
        return "<sixml:Feature FeatureType=\"" + type + "\">" + value + "</sixml:Feature>";
    }

    private String systemInformation() {
        String ip = server.getInetAddress().getHostAddress();
        // The mask is fixed, and the gateway and DNS are both its own listening address, whereas a
        // real terminal reports the network it is set up with.
        return "<sixml:NetworkInformation TerminalIp=\"" + ip + "\" TerminalIpMask=\"255.0.0.0\" TerminalIpGw=\""
                + ip + "\" TerminalIpDns=\"" + ip + "\"/>"
                + "<sixml:ConfigData><sixml:ReceiptHeader LineNum=\"1\">STAND-IN MERCHANT</sixml:ReceiptHeader>"
                + "<sixml:ReceiptHeader LineNum=\"2\">Terminal " + escape(terminalId) + "</sixml:ReceiptHeader>"
                + "<sixml:Language>" + escape(settings.get("Language")) + "</sixml:Language></sixml:ConfigData>";
    }

    private String applicationInformation() {
        StringBuilder currencies = new StringBuilder("<sixml:CurrencyItem CurrencyType=\"Local\">" + LOCAL_CURRENCY
                + "</sixml:CurrencyItem>");
        for (String currency : DCC_RATES.keySet()) {
            currencies.append("<sixml:CurrencyItem CurrencyType=\"Dcc\">").append(currency).append("</sixml:CurrencyItem>");
        }
        // One brand is always listed, with DCC available, whereas a real terminal lists the
        // brands, applications and currencies it was configured with.
        return "<sixml:BrandList><sixml:Brand BrandName=\"" + BRAND + "\" DccAvailable=\"1\" PaymentProtocol=\"ep2\" AcqId=\""
                + ACQ_ID + "\" LastInitDate=\"" + new SimpleDateFormat(STAMP).format(lastInit) + "\">"
                + "<sixml:Application Aid=\"" + AID + "\" ApplicationLabel=\"" + BRAND + "\"/>"
                + "<sixml:CurrencyList>" + currencies + "</sixml:CurrencyList></sixml:Brand></sixml:BrandList>";
    }

    private String hardwareInformation() {
        StringBuilder settingsXml = new StringBuilder();
        for (Map.Entry<String, String> s : settings.entrySet()) {
            settingsXml.append("<sixml:Setting SettingType=\"").append(escape(s.getKey())).append("\">")
                    .append(escape(s.getValue())).append("</sixml:Setting>");
        }
        // Serial numbers are built from the terminal id, so id T1 gives SNT1, SNT1-C and SNT1-L,
        // and the kernel version repeats the software version; a real terminal reports the values
        // of its own parts.
        String serial = "SN" + escape(terminalId);
        return "<sixml:HardwareList>"
                + "<sixml:Hardware HardwareType=\"Terminal\" SerialNumber=\"" + serial + "\" ProductVersion=\"STAND-IN\" FirmwareVersion=\""
                + softwareVersion + "\" SecurityStatus=\"Active\"/>"
                + "<sixml:Hardware HardwareType=\"ContactReader\" SerialNumber=\"" + serial + "-C\" SecurityStatus=\"Active\"/>"
                + "<sixml:Hardware HardwareType=\"ContactlessReader\" SerialNumber=\"" + serial + "-L\" SecurityStatus=\"Active\"/>"
                + "</sixml:HardwareList><sixml:KernelVersionList>"
                + "<sixml:KernelVersion KernelType=\"-1\">EMV " + softwareVersion + "</sixml:KernelVersion>"
                + "</sixml:KernelVersionList><sixml:SettingsList>" + settingsXml + "</sixml:SettingsList>";
    }

    private String status(Session session) {
        String display = session.display != null ? session.display
                : serviceMenu ? "SERVICE MENU" : maintenance ? "MAINTENANCE" : !readerOpen ? "CLOSED"
                : session.activated ? "WELCOME" : "SHIFT CLOSED";
        return "<sixml:DisplayContent><sixml:DisplayLine LineNum=\"1\">" + escape(display) + "</sixml:DisplayLine></sixml:DisplayContent>"
                + "<sixml:ConnectionStatus>" + (session.loggedIn ? "LoggedIn" : "LoggedOut") + "</sixml:ConnectionStatus>"
                + "<sixml:ManagementStatus>" + (session.dialog ? "Dialog" : session.activated ? "Open" : "Closed") + "</sixml:ManagementStatus>"
                + "<sixml:CardReaderStatus>" + (!readerOpen ? "CardReaderClosed" : cardInReader ? "CardInserted" : "CardReaderEmpty")
                + "</sixml:CardReaderStatus><sixml:TransactionStatus>Idle</sixml:TransactionStatus>"
                + "<sixml:SwUpdateAvailable>" + (softwareVersion.equals(availableVersion) || downloadedVersion != null ? "0" : "1")
                + "</sixml:SwUpdateAvailable><sixml:TerminalId>" + escape(terminalId) + "</sixml:TerminalId>";
    }

    private String cardCommands(Element list) {
        StringBuilder responses = new StringBuilder("<sixml:CommandResponseList>");
        for (Element command : children(list, "sixml:CommandRequest")) {
            // While a card is in, every command gets the same fixed answer, whatever it asks, and
            // with no card each gets a card-removal response; with a real card, the card answers
            // each command itself.
            responses.append("<sixml:CommandResponse OrderNumber=\"").append(command.getAttribute("OrderNumber"))
                    .append("\" ResponseType=\"").append(cardInReader ? "Positive" : "CardRemoval").append("\">")
                    .append(cardInReader ? "<sixml:CardResponse>9000</sixml:CardResponse>" : "")
                    .append("</sixml:CommandResponse>");
        }
        return responses + "</sixml:CommandResponseList>";
    }

    private String checkoutInformation() {
        return "<sixml:VasCheckoutInformation><sixml:LoyaltyInformationList><sixml:LoyaltyInformation LoyaltyInfoType=\"Member\" LoyaltyNumber=\""
                + LOYALTY_NUMBER + "\">" + hex(LOYALTY_NUMBER) + "</sixml:LoyaltyInformation></sixml:LoyaltyInformationList>"
                + "<sixml:ProvideBasketFlag>1</sixml:ProvideBasketFlag></sixml:VasCheckoutInformation>";
    }

    /** The basket with each item's total and its member discount of 5 %. */
    private String loyaltyBasket(Element basket) {
        StringBuilder items = new StringBuilder("<sixml:LoyaltyBasket>");
        for (Element item : children(basket, "sixml:LoyaltyItem")) {
            Element amountXml = child(item, "sixml:Amount");
            Element quantity = child(item, "sixml:ItemQuantity");
            items.append("<sixml:LoyaltyItem ItemId=\"").append(escape(item.getAttribute("ItemId")))
                    .append("\" ProdDescription=\"").append(escape(item.getAttribute("ProdDescription"))).append("\">");
            if (amountXml != null) {
                String currency = amountXml.getAttribute("Currency");
                BigDecimal total = amount(amountXml);
                if (quantity != null) {
                    items.append("<sixml:ItemQuantity ItemQuantityType=\"").append(escape(quantity.getAttribute("ItemQuantityType")))
                            .append("\" Exponent=\"").append(quantity.getAttribute("Exponent")).append("\">")
                            .append(quantity.getTextContent().trim()).append("</sixml:ItemQuantity>");
                    total = total.multiply(BigDecimal.valueOf(Long.parseLong(quantity.getTextContent().trim()),
                            quantity.hasAttribute("Exponent") ? Integer.parseInt(quantity.getAttribute("Exponent")) : 0))
                            .setScale(total.scale(), RoundingMode.HALF_UP);
                }
                BigDecimal discount = total.multiply(new BigDecimal("0.05")).setScale(total.scale(), RoundingMode.HALF_UP);
                items.append(amountXml("sixml:Amount", currency, amount(amountXml)))
                        .append(amountXml("sixml:AmountTotal", currency, total))
                        .append("<sixml:LoyaltyDiscountList><sixml:LoyaltyDiscount Currency=\"").append(escape(currency))
                        .append("\" Exponent=\"").append(discount.scale()).append("\" DiscountDescription=\"MEMBER 5%\">")
                        .append(discount.movePointRight(discount.scale()).toPlainString())
                        .append("</sixml:LoyaltyDiscount></sixml:LoyaltyDiscountList>");
            }
            items.append("</sixml:LoyaltyItem>");
        }
        return items + "</sixml:LoyaltyBasket>";
    }

    /** Takes the ECR's VAS result and adds its own reference to the last transaction. */
    private String vasResult(Element list) {
        StringBuilder entries = new StringBuilder();
        for (Element info : children(list, "sixml:VasInformation")) {
            entries.append("<sixml:VasInformation VasInfoType=\"").append(escape(info.getAttribute("VasInfoType"))).append("\">")
                    .append(info.getTextContent().trim()).append("</sixml:VasInformation>");
        }
        if (last != null) {
            entries.append("<sixml:VasInformation VasInfoType=\"WOLTrxId\">").append(hex(String.valueOf(last.seq)))
                    .append("</sixml:VasInformation>");
        }
        return "<sixml:VasInformationList VasInfoListType=\"" + (list == null ? "" : escape(list.getAttribute("VasInfoListType")))
                + "\">" + entries + "</sixml:VasInformationList>";
    }

    private static String cardData(String inner) {
        // Every answer names the same fixed brand, card number and application, whatever card was
        // presented, whereas a real terminal reports the card it read.
        return "<sixml:CardData BrandName=\"" + BRAND + "\" CardNumberPrintable=\"" + CARD_NUMBER + "\" Aid=\"" + AID
                + "\">" + inner + "</sixml:CardData>";
    }

    private BigDecimal saldo(String currency) {
        return saldo.getOrDefault(currency, BigDecimal.ZERO);
    }

    private String receiptHeader(String title) {
        return "Terminal " + terminalId + "\n" + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()) + "\n" + title + "\n";
    }

    private static String printData(String receipts) {
        return "<sixml:PrintData>" + receipts + "</sixml:PrintData>";
    }

    private static String receipt(String recipient, String text) {
        return "<sixml:Receipt Recipient=\"" + recipient + "\">" + escape(text) + "</sixml:Receipt>";
    }

    private static String now() {
        return new SimpleDateFormat(STAMP).format(new Date());
    }

    /** An amount element's value (minor units at its exponent), or null without the element. */
    private static BigDecimal amount(Element amount) {
        if (amount == null) {
            return null;
        }
        return BigDecimal.valueOf(Long.parseLong(amount.getTextContent().trim()), Integer.parseInt(amount.getAttribute("Exponent")));
    }

    private static String amountXml(String name, String currency, BigDecimal value) {
        return "<" + name + " Currency=\"" + escape(currency) + "\" Exponent=\"" + value.scale() + "\">"
                + value.movePointRight(value.scale()).toPlainString() + "</" + name + ">";
    }

    /** The first direct child of that name, or null. */
    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static String text(Element parent, String name) {
        Element child = child(parent, name);
        return child == null ? null : child.getTextContent().trim();
    }

    private static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default:
                    if (c > 0x7e) {
                        sb.append("&#").append((int) c).append(';');
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}

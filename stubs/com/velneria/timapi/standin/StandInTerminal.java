/*
 * Stand-in for the payment terminal that com.velneria.timapi drives (a device that can't be had
 * here). A small TCP server on 127.0.0.1 that speaks the library's SIXml framing ("SIXml", 0x02,
 * 2-byte length, then 0x01 and the XML) and answers what the library sends, from the request and
 * its own state:
 * - Status/FeatureRequest: its feature list (protocol level, retail guide, purchase/commit/rollback,
 *   login/activate/deactivate/balance, auto commit) and its terminal id;
 * - Admin/Login (takes the AutoCommit option, on by default), Logout, Activate (counts activations), Deactivate;
 * - FinTransaction/Purchase: echoes the amount with the card it holds, a transaction sequence
 *   number and cardholder and merchant receipts; booked at once under auto commit, else on Commit
 *   (Rollback drops it). Its decline rule: an amount above the card limit (CARD_LIMIT in minor
 *   units at exponent 2) is declined with result code 801 (limit exceeded);
 * - Admin/Balance: counters and a merchant receipt built from the purchases booked since the last
 *   balance, which then starts a new period;
 * - Status/KeepAlive notifications are answered with a KeepAlive notification.
 * Any other request gets result code 709 (unsupported request).
 */
package com.velneria.timapi.standin;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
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

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StandInTerminal implements Closeable {

    /** Purchases above this amount (minor units at exponent 2, i.e. 1000.00) are declined. */
    public static final long CARD_LIMIT = 100000;

    private static final byte[] HEADER = { 'S', 'I', 'X', 'm', 'l', 2 };
    private static final String NS = "xmlns:sixml=\"http://www.six-payment-services.com/\"";
    private static final String BRAND = "STAND-IN CARD";
    private static final String CARD_NUMBER = "XXXX XXXX XXXX 0001";
    private static final int ACQ_ID = 1;

    private final String terminalId;
    private final ServerSocket server;
    private final List<Socket> sessions = new ArrayList<>();

    /** Booked purchases of the current balance period. */
    private final List<Purchase> booked = new ArrayList<>();
    private long transSeq = 0;
    private long actSeq = 0;
    private long periodSeq = 1;

    private static class Purchase {
        final long transSeq;
        final String currency;
        final BigDecimal amount;

        Purchase(long transSeq, String currency, BigDecimal amount) {
            this.transSeq = transSeq;
            this.currency = currency;
            this.amount = amount;
        }
    }

    /** State of one connection: the options of its login and the purchase awaiting commit. */
    private static class Session {
        boolean autoCommit = true;
        boolean activated = false;
        Purchase uncommitted = null;
    }

    /**
     * Starts listening on 127.0.0.1.
     *
     * @param port the port, or 0 for any free port (see {@link #getPort()})
     * @param terminalId the terminal id it reports
     */
    public StandInTerminal(int port, String terminalId) throws IOException {
        this.terminalId = terminalId;
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "StandInTerminal-" + getPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (sessions) {
            for (Socket s : sessions) {
                s.close();
            }
        }
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket socket = server.accept();
                synchronized (sessions) {
                    sessions.add(socket);
                }
                Thread t = new Thread(() -> serve(socket), "StandInTerminal-session");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
            // server closed
        }
    }

    private void serve(Socket socket) {
        Session session = new Session();
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] header = new byte[8];
            while (true) {
                in.readFully(header);
                if (!Arrays.equals(Arrays.copyOf(header, 6), HEADER)) {
                    return;
                }
                byte[] payload = new byte[((header[6] & 0xff) << 8) | (header[7] & 0xff)];
                in.readFully(payload);
                if (payload.length < 2 || payload[0] != 1) {
                    continue;
                }
                String reply = answer(session, parse(payload));
                if (reply != null) {
                    send(out, reply);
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

    private static void send(OutputStream out, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[9 + body.length];
        System.arraycopy(HEADER, 0, frame, 0, 6);
        frame[6] = (byte) ((body.length + 1) >> 8);
        frame[7] = (byte) (body.length + 1);
        frame[8] = 1;
        System.arraycopy(body, 0, frame, 9, body.length);
        out.write(frame);
        out.flush();
    }

    private synchronized String answer(Session session, Element msg) {
        String group = msg.getAttribute("FunctionGroup");
        String function = msg.getAttribute("Function");
        if (msg.getTagName().equals("sixml:Notification")) {
            if (group.equals("Status") && function.equals("KeepAlive")) {
                return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><sixml:Notification " + NS
                        + " FunctionGroup=\"Status\" Function=\"KeepAlive\"/>";
            }
            return null;
        }
        if (!msg.getTagName().equals("sixml:Request")) {
            return null;
        }
        int resultCode = 0;
        String body = "";
        switch (group + "/" + function) {
            case "Status/FeatureRequest":
                body = features();
                break;
            case "Admin/Login":
                // auto commit is on unless the login turns it off
                session.autoCommit = !"0".equals(protocolOption(msg, "sixml:AutoCommit"));
                break;
            case "Admin/Logout":
                session.activated = false;
                break;
            case "Admin/Activate":
                session.activated = true;
                body = "<sixml:ActSeqCounter>" + (++actSeq) + "</sixml:ActSeqCounter>";
                break;
            case "Admin/Deactivate":
                session.activated = false;
                break;
            case "Admin/Balance":
                body = balance();
                break;
            case "FinTransaction/Purchase":
                if (!session.activated || session.uncommitted != null) {
                    resultCode = 705; // wrong state
                    break;
                }
                Element amount = child(msg, "sixml:Amount");
                String currency = amount.getAttribute("Currency");
                int exponent = Integer.parseInt(amount.getAttribute("Exponent"));
                BigDecimal value = BigDecimal.valueOf(Long.parseLong(amount.getTextContent().trim()), exponent);
                if (value.compareTo(BigDecimal.valueOf(CARD_LIMIT, 2)) > 0) {
                    resultCode = 801; // limit exceeded
                    break;
                }
                Purchase purchase = new Purchase(++transSeq, currency, value);
                if (session.autoCommit) {
                    booked.add(purchase);
                } else {
                    session.uncommitted = purchase;
                }
                body = purchase(purchase, exponent);
                break;
            case "FinTransaction/Commit":
                if (session.uncommitted == null) {
                    resultCode = 705;
                    break;
                }
                booked.add(session.uncommitted);
                session.uncommitted = null;
                break;
            case "FinTransaction/Rollback":
                session.uncommitted = null;
                break;
            default:
                resultCode = 709; // unsupported request
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><sixml:Response " + NS
                + " FunctionGroup=\"" + group + "\" Function=\"" + function
                + "\" SequenceNumber=\"" + msg.getAttribute("SequenceNumber")
                + "\" ResultCode=\"" + resultCode + "\">" + body + "</sixml:Response>";
    }

    private String features() {
        return "<sixml:Features>"
                + feature("sixml:ProtocolLevel", "3")
                + feature("sixml:Guides", "1")                        // retail
                + feature("sixml:FinancialTransactions", "61")        // purchase, commit, rollback
                + feature("sixml:AdminFunctions", "263")              // login, logout, activate, deactivate, balance
                + feature("sixml:StatusFunctions", "21")              // feature request, keep-alive
                + feature("sixml:AutoCommit", "1")
                + "</sixml:Features><sixml:TerminalId>" + escape(terminalId) + "</sixml:TerminalId>";
    }

    private static String feature(String type, String value) {
        return "<sixml:Feature FeatureType=\"" + type + "\">" + value + "</sixml:Feature>";
    }

    private String purchase(Purchase p, int exponent) {
        String now = new SimpleDateFormat("yyyyMMdd'T'HHmmssZ").format(new Date());
        String authCode = String.format("%06d", p.transSeq * 7919 % 1000000);
        String text = receiptHeader("PURCHASE")
                + BRAND + "\n" + CARD_NUMBER + "\n"
                + "Trx. seq-no. " + p.transSeq + "\n"
                + "Auth. code " + authCode + "\n"
                + "Total " + p.currency + " " + p.amount.toPlainString() + "\n";
        return "<sixml:TransactionInformation AcqId=\"" + ACQ_ID + "\" AuthCode=\"" + authCode
                + "\" TransSeq=\"" + p.transSeq + "\" TimeStamp=\"" + now + "\"/>"
                + "<sixml:Amount Currency=\"" + escape(p.currency) + "\" Exponent=\"" + exponent + "\">"
                + p.amount.movePointRight(exponent).toPlainString() + "</sixml:Amount>"
                + "<sixml:CardData BrandName=\"" + BRAND + "\" CardNumberPrintable=\"" + CARD_NUMBER + "\"/>"
                + "<sixml:PrintData>"
                + receipt("Cardholder", text)
                + receipt("Merchant", text)
                + "</sixml:PrintData>";
    }

    /** Counters and receipt of the booked purchases; then a new period begins. */
    private String balance() {
        Map<String, List<Purchase>> byCurrency = new LinkedHashMap<>();
        for (Purchase p : booked) {
            byCurrency.computeIfAbsent(p.currency, c -> new ArrayList<>()).add(p);
        }
        StringBuilder totals = new StringBuilder();
        StringBuilder text = new StringBuilder(receiptHeader("BALANCE"))
                .append("Period ").append(periodSeq).append("\n").append(BRAND).append("\n");
        for (Map.Entry<String, List<Purchase>> e : byCurrency.entrySet()) {
            BigDecimal sum = BigDecimal.ZERO;
            for (Purchase p : e.getValue()) {
                sum = sum.add(p.amount);
            }
            int exponent = Math.max(sum.scale(), 0);
            String count = String.valueOf(e.getValue().size());
            String minor = sum.movePointRight(exponent).toPlainString();
            totals.append("<sixml:Total Currency=\"").append(escape(e.getKey())).append("\" Exponent=\"").append(exponent)
                    .append("\" Count=\"").append(count).append("\" AmountSum=\"").append(minor).append("\">")
                    .append("<sixml:TrxDetail TransactionType=\"Purchase\" DccFlag=\"0\" Count=\"").append(count)
                    .append("\" AmountSum=\"").append(minor).append("\"/></sixml:Total>");
            text.append("Purchase ").append(count).append("x ").append(e.getKey()).append(" ")
                    .append(sum.toPlainString()).append("\n");
        }
        if (booked.isEmpty()) {
            text.append("No transactions\n");
        }
        String counters = "<sixml:Counters CounterType=\"Balance\" ActSeqCounter=\"" + actSeq
                + "\" PeriodSeqCounter=\"" + periodSeq + "\">"
                + (booked.isEmpty() ? "" : "<sixml:Counter BrandName=\"" + BRAND + "\" AcqId=\"" + ACQ_ID
                        + "\" Count=\"" + booked.size() + "\" CountDcc=\"0\" CountForeign=\"0\">" + totals + "</sixml:Counter>")
                + "</sixml:Counters>";
        booked.clear();
        periodSeq++;
        return counters + "<sixml:PrintData>" + receipt("Merchant", text.toString()) + "</sixml:PrintData>";
    }

    private String receiptHeader(String title) {
        return "Terminal " + terminalId + "\n"
                + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()) + "\n"
                + title + "\n";
    }

    private static String receipt(String recipient, String text) {
        return "<sixml:Receipt Recipient=\"" + recipient + "\">" + escape(text) + "</sixml:Receipt>";
    }

    private static Element child(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        if (list.getLength() == 0) {
            throw new IllegalArgumentException("missing " + name);
        }
        return (Element) list.item(0);
    }

    private static String protocolOption(Element msg, String type) {
        NodeList options = msg.getElementsByTagName("sixml:ProtocolOption");
        for (int i = 0; i < options.getLength(); i++) {
            Element option = (Element) options.item(i);
            if (option.getAttribute("OptionType").equals(type)) {
                return option.getTextContent().trim();
            }
        }
        return null;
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

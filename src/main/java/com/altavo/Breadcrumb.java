/*
 * Keeps a timestamped breadcrumb log and a store of per-user work sessions, and sends receipts to
 * printers. leaveBreadcrumb formats each record, passes it to Crashlytics and Logcat, and queues
 * it for a background thread. That thread appends queued records to one file per day under the
 * app's files directory and deletes files older than five days. Sessions live as a serialized list
 * in a private file named from the login preferences, and every read, update and pause rewrite
 * goes through getSessionList and writeSession2File. The logger drops records until a constructed
 * instance has set the shared context, which the session code also needs.
 */
package com.altavo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.PrinterInstance;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Breadcrumb {
    /**
     * Queue of formatted records waiting for the writer thread; it stays null until the first
     * leaveBreadcrumb call that finds a context, and that null is what triggers the one-time
     * setup.
     */
    static ArrayList<String> breadCrumbCollection;
    static Context co;
    /**
     * Creation time of the queue, appended to every later record, so each line also carries the
     * time the queue was set up.
     */
    static String dteflatBreadCrumb ="";
    static Thread writeBreadcrumThread;
    static HashMap<String, Session> dummyTotSession =new HashMap<>();
    static HashMap<String, String> dummyTotSessionRuhepause =new HashMap<String, String>();
    static ArrayList<TextView> dummyTotSessionRuhepauseTextViews =new ArrayList<>();

    /**
     * Preferences key under which the writer stores the path of the current day's log file.
     */
    static final String BREADCRUMBDESTINATION = "BREADCRUMBDESTINATION";
    static SharedPreferences.Editor sharedPrefsEditor;
    static SimpleDateFormat bcDate;
    static SimpleDateFormat bcDateFile;
    static boolean isDebuggable;
    /**
     * While this is true, every record is also written to Logcat, whatever the emulator check
     * found.
     */
    static boolean debuggablemanually =true;
    /**
     * Appender for the current day's file, used only by the writer thread; set to null when a new
     * day's file is created so that the next write opens that file.
     */
    static BufferedWriter bcBufferedWriter=null;
    /**
     * Encoding printText uses to turn text into bytes; with this value the text is encoded as GBK.
     */
    private String charsetName = "gbk";

    /**
     * Stores the editor only when one is given, so a null argument keeps an earlier one. The
     * shared context comes from MyApp, not from the argument, which is used only to read the
     * network operator name.
     */
    public Breadcrumb(Context coo, SharedPreferences.Editor edt) {
        if (edt !=null)
            sharedPrefsEditor =edt;
        if (coo != null) {
            co = MyApp.getContext();
            try {
                TelephonyManager manager = (TelephonyManager) coo.getSystemService(Context.TELEPHONY_SERVICE);
                String carrierName = manager.getNetworkOperatorName();
                // The emulator reports "Android" as its network operator
                isDebuggable = "Android".equals(carrierName);
            } catch (Exception e) {
                ;
            }
        }
    }
    /**
     * Synchronized on the class, the same lock the writer thread takes to read the queue. Setup
     * runs on the first call that has a context; while co is still null, getFilesDir throws, the
     * record is dropped and setup is tried again on the next call.
     */
    public synchronized static void leaveBreadcrumb(String input) {

        if (breadCrumbCollection == null) {
            String path = "";
            try {
                path = co.getFilesDir() + "/Log/";
            } catch (Exception ex) {
                return;
            }

            try {
                // Empties and removes the public Documents log folder on each setup; any error,
                // including NoSuchFieldError from the storage constants, is ignored so that
                // logging still starts.
                String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + Constants.MTCHISTORY + "/Log/";
                File dir = new File(filePath);
                String[] children = dir.list();
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        new File(dir, children[i]).delete();
                    }
                }
                dir.delete();
            } catch (Exception | NoSuchFieldError e) {
                ;
            }


            // The formats are created once: the day format names the log file and the millisecond
            // format prefixes each record.
            if (bcDateFile == null || bcDate == null) {
                bcDateFile = new SimpleDateFormat("yyyy-MM-dd");
                bcDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                File f =null;
                try {
                    f = new File(path);
                    f.mkdirs();
                } catch (Exception e) {
                    Log.e("MTC", e.getLocalizedMessage());
                }
            }
            // The queue is shared with the writer thread. The writer reads the head and removes it
            // under the same class monitor that guards the additions made in this method.
            breadCrumbCollection = new ArrayList<String>(1000);
            Date now = new Date();
            dteflatBreadCrumb = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(now);
            String bc = "A=BreadcrumbCreation->" + dteflatBreadCrumb;
            String data =  bcDate.format(new Date()) +" "+ bc +"\n";
            breadCrumbCollection.add(data);
        }


        // Starts a new writer whenever the old one is gone or has died, for example after an
        // interruption ended its loop, so queued records keep draining.
        if (writeBreadcrumThread==null || writeBreadcrumThread.isAlive()==false || writeBreadcrumThread.isInterrupted()==true){
            writeBreadcrumThread=new Thread(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("mtc_breadcrumb");
                    writeBreadCrumb();
                }
            });
            writeBreadcrumThread.start();
            writeBreadcrumThread.setPriority(Thread.NORM_PRIORITY);
        }

        // A record reads "<yyyy-MM-dd HH:mm:ss.SSS> <input> <yyyy/MM/dd HH:mm:ss>" plus a newline;
        // the last part is the queue's creation time.
        final String data =  bcDate.format(new Date()) +" "+ input+" "+dteflatBreadCrumb+"\n";

        try {
            FirebaseCrashlytics.getInstance().log(data);
        } catch (Exception e){}



        if (isDebuggable || debuggablemanually){
            Log.e("MTC", data);

        }

        try {
            breadCrumbCollection.add(data);
        } catch (Exception e) {}
    }

    /**
     * Runs on the mtc_breadcrumb thread and returns only when interrupted. It polls once a second
     * while the queue is empty, takes the head record under the class lock, and appends it to the
     * file for the current day.
     */
    static private void writeBreadCrumb() {
        String path = co.getFilesDir() + "/Log/";

        while (true){
            String data = null;

            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            boolean isEmpty;
            synchronized (Breadcrumb.class) {
                isEmpty = breadCrumbCollection.size()==0;
            }
            if (isEmpty){
                try { Thread.sleep(1000); } catch (InterruptedException e) { return;}
                continue;
            }

            try {
                synchronized (Breadcrumb.class) {
                    // Read and removed under the class lock, so this cannot interleave with an add
                    // in leaveBreadcrumb.
                    data = breadCrumbCollection.get(0);
                    data = breadCrumbCollection.remove(0);
                }
            } catch (Exception ex) {continue;}

            try {
                // The day format gives names such as LogFile-yyyy-MM-dd.txt, so when the date
                // changes the exists check fails and a new file is started.
                File file = new File(path + "LogFile-" + bcDateFile.format(new Date()) + ".txt");
                if (file.exists() == false) {
                    if (sharedPrefsEditor != null) {
                        sharedPrefsEditor.putString(BREADCRUMBDESTINATION, path + "LogFile-" + bcDateFile.format(new Date()) + ".txt");
                        sharedPrefsEditor.commit();
                    }
                    // Dropping the appender makes the code below open it again on the new file;
                    // otherwise records would keep going to the previous day's file.
                    bcBufferedWriter = null;
                    file.createNewFile();
                    File fdir = new File(path);
                    String[] filelist = fdir.list();
                    // Delete log files older than five days
                    for (int i = 0; i < filelist.length; i++) {
                        String bd = path + filelist[i];
                        File fg = new File(bd);
                        long filedate = fg.lastModified();
                        long currntime = new Date().getTime();

                        long datediff = currntime - filedate;
                        // 60*60*1000*24*5 is 432,000,000 ms, which is five days and still fits in
                        // an int. The file just created has a fresh timestamp, so it is kept.
                        if (datediff > (60 * 60 * 1000 * 24 * 5)) {
                            new File(bd).delete();
                        }
                    }
                }
                if (bcBufferedWriter == null) {
                    FileWriter fw = new FileWriter(file, true);
                    bcBufferedWriter = new BufferedWriter(fw);
                }
                if (data != null)
                    bcBufferedWriter.write(data);
                else {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("INPUTISNULL"));
                    continue;
                }
                // Flushes only once the queue has drained, so a burst of records is written
                // together. The size is read without the lock, so a record added meanwhile waits
                // for a later flush.
                if (breadCrumbCollection.size()==0)
                    bcBufferedWriter.flush();
            } catch (IOException e) {
                if (e.getMessage()!=null)
                    Log.e("MTC",e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(new Throwable("BREADWRITECRASH"));
            }
        }
    }
    /**
     * Linear search by session number over a fresh read of the file; returns null when no session
     * matches.
     */
    public Session getSessionByString(String whichone){

        ArrayList<Session> all = getSessionList();

        for (int i=0; i< all.size(); i++){
            Session tmp = all.get(i);
            if (tmp.sessionnumber.equals(whichone)){
                return tmp;
            }
        }
        return null;
    }
    /**
     * Returns null while no user is logged in. Index 0 is served from Constants.session0 once it
     * is cached, while other indexes reread the file on each call. An index out of range leaves a
     * breadcrumb and returns null, for example index 3 when the file holds 2 sessions.
     */
    public Session getSession(int whichone){


        if (Constants.isUserLoggedIn() == false)
            return null;

        if (whichone ==0)
            if (Constants.session0 != null){
                return Constants.session0;
            }

        ArrayList<Session> all = getSessionList();
        if (all.size()>whichone){
            if (whichone ==0)
                Constants.session0 = all.get(whichone);
            return all.get(whichone);
        }else{
            leaveBreadcrumb("A=Session_notfound1->"+whichone+" "+all.size());
            return null;
        }
    }
    public Session getSession(String whichone){

        ArrayList<Session> all = getSessionList();

        for (int i=0; i< all.size(); i++){
            Session session = all.get(i);
            if (session.sessionnumber.equals(whichone)){
                return session;
            }
        }
        // An unknown number falls back to the first session instead of null.
        return getSession(0);
    }
    /**
     * Never returns null: a failure to open or deserialize the file leaves the empty list, and a
     * deserialize error is also reported to Crashlytics. Each call reads the whole file and leaves
     * several breadcrumbs.
     */
    public ArrayList<Session> getSessionList() {

        ArrayList<Session> all = new ArrayList<Session>();

        String name="";
        try {
            name = getSessionsFileName();
            leaveBreadcrumb("I=UPGRADE->"+name);
            FileInputStream fis = co.openFileInput(name);
            ObjectInputStream ois = new ObjectInputStream(fis);
            try {
                all = (ArrayList<Session>) ois.readObject();
                leaveBreadcrumb("I=UPGRADE_SessionsNumbers->"+all.size());
            }catch (Exception e){
                leaveBreadcrumb("I=UPGRADE_Crash->"+name+" err->"+e.getLocalizedMessage());
                FirebaseCrashlytics.getInstance().recordException(new Throwable("I=UPGRADE_Crash->"+name+" err->"+e.getLocalizedMessage()));
            }
            ois.close();
            fis.close();


            leaveBreadcrumb("A=GETSESSION allOK->"+name);
            leaveBreadcrumb("I=UPGRADE_Read->"+name);
        } catch (Exception e) {
            leaveBreadcrumb("A=GETSESSION notfound!->"+(e.getMessage()!=null?e.getMessage():"?"));
            leaveBreadcrumb("I=UPGRADE_NotFound->"+name);
        }
        return all;
    }
    /**
     * Changes the caller's list: expired sessions are removed from it before it replaces the file
     * contents.
     */
    public void writeSession2File(ArrayList<Session> all) {


        // Walks from the end so that a removal does not shift the indexes still to be visited.
        for (int i=all.size(); i!=0 ; i--){
            Session session =all.get(i-1);
            if (session.expired){
                all.remove(i-1);
            }
        }



        try {
            String name = getSessionsFileName();

            // MODE_PRIVATE overwrites the file, so it then holds exactly this list without the
            // expired sessions.
            FileOutputStream fos = co.openFileOutput(name, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(all);
            oos.flush();
            oos.close();
            fos.flush();
            fos.close();
        } catch (Exception e) { e.printStackTrace();

        }

        // Cleared if every session was expired and removed, because the list is then empty.
        Constants.session0 = all.isEmpty() ? null : all.get(0);
    }
    /**
     * Replaces the stored session that has the same number, or inserts it, then rewrites the file.
     * The pause strings hold ';'-separated start and end timestamps with one type per pair. Counts
     * that do not match are only reported to Crashlytics, and the write still goes ahead.
     */
    public void updateSessionsFile(Session session) {

        if (session.pauses.isEmpty()==false || session.pausesTypes.isEmpty()==false ) {
            String[] pauses = session.pauses.split(";");
            String[] pausesTypes = session.pausesTypes.split(";");

            if (Constants.isUserinPause()) {
                // During an open pause its end is still missing, so 2 types expect 3 timestamps: 3
                // + 1 = 2 * 2.
                if (pauses.length + 1 != pausesTypes.length * 2) {
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("PAUSES1->" + session.pauses + " - " + session.pausesTypes));
                }
            } else {
                {
                    // With no open pause, 2 types need exactly 4 timestamps.
                    if (pauses.length != pausesTypes.length * 2) {
                        FirebaseCrashlytics.getInstance().recordException(new Throwable("PAUSES2->" + session.pauses + " - " + session.pausesTypes));
                    }
                }
            }
        }

        ArrayList<Session> all = getSessionList();
        int pointer = all.size();
        // An empty list gets the session added and then overwritten at index 0. A session number
        // that is not found is added at index 0, where the newest session goes.
        if (all.size() == 0) {
            all.add(session);
        } else
            for (int i = 0; i < all.size(); i++) {
                Session tmpSession = all.get(i);
                if (tmpSession.sessionnumber.equals(session.sessionnumber)) {
                    pointer = i;
                    break;
                }
            }
        if (pointer == all.size())
            all.add(0, session);
        else
            all.set(pointer, session);

        writeSession2File(all);
    }

    /**
     * Builds a name such as LoginSessions_<logindatabase>_<loginId>. The prefix is LoginSessions1
     * when v3CMandatory is "Y", and the id defaults to "0". Needs the editor set by the
     * constructor.
     */
    public String getSessionsFileName(){
        String name1 ="";
        SharedPreferences pref = co.getSharedPreferences("LOGINDETAILS", 0);
        if (Constants.v3CMandatory().equals("Y"))
            name1 ="LoginSessions1";
        else
            name1 ="LoginSessions";
        name1=name1+"_"+pref.getString("logindatabase","")+"_"+pref.getString("loginId","0");



        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(co);
        boolean SHIFTMIGRATED = defaultPref.getBoolean("SHIFTMIGRATED" + name1, false);
        // The flag is read from the default preferences but written through the shared editor, and
        // it is set before migrateSessions runs.
        if (SHIFTMIGRATED ==false) {
            sharedPrefsEditor.putBoolean("SHIFTMIGRATED" + name1, true);
            sharedPrefsEditor.commit();
            migrateSessions(name1);
        }
        leaveBreadcrumb("I=SessionFileName->" + name1);
        return name1;
    }
    public void migrateSessions(String fname) {

    }






    /**
     * Sends the same bitmap to each connected printer: the SDK printer on a new background thread
     * and the socket printer on the calling thread. Either, both or neither may print.
     */
    public void printNaepflinContinue( final Bitmap thisBitmap){
        if (Constants.mPrinterNaepfli!=null && GlobalContantsNaepfli.ISCONNECTED) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Constants.mPrinterNaepfli.printImage(thisBitmap, PrinterConstants.PAlign.START, 0, false);
                        leaveBreadcrumb("A=Printing is successfull");
                    } catch (Exception e) {
                        leaveBreadcrumb("A=Printing CH failed->" + (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "?"));
                    }

                }
            }).start();
        }

        boolean isGenericConnected = Constants.mPrinterGenericSocket !=null && Constants.mPrinterGenericSocket.isConnected() ? true : false;
        if (isGenericConnected) {
            int mImgHeight = 0;
            try {
                // Converted at the configured receipt width, with a height of 0 passed through.
                byte[] bytes = PrintPicture.POS_PrintBMP(thisBitmap, getReceiptWidth(), mImgHeight);
                Constants.mPrinterGenericSocket.getOutputStream().write(bytes);
                leaveBreadcrumb("A=Printing is successfull");
            } catch (Exception e) {
                leaveBreadcrumb("A=Printing Generic failed->"+(e.getLocalizedMessage()!=null ?e.getLocalizedMessage():"?"));
            }
        }
    }

    /**
     * A white-label RECEIPTWIDTH value wins, then the saved preference; with neither, 600 is saved
     * and returned. Any parse error also gives 600: "576" returns 576, but "abc" returns 600.
     */
    public int getReceiptWidth() {
        try {
            String receiptWidthWL = getWLReceiptWidth();
            if (receiptWidthWL != null) {
                return Integer.parseInt(receiptWidthWL);
            } else {
                String getVal = PreferenceManager.getDefaultSharedPreferences(co).getString("receiptWidth", null);
                int ret;
                if (getVal == null) {
                    ret = getDefaultWidth();
                    setReceiptWidth(ret);
                } else {
                    ret = Integer.parseInt(getVal);
                }
                return ret;
            }
        } catch (Exception e) {
            return 600;
        }
    }
    private int getDefaultWidth() {
        return 600;
    }
    private String getWLReceiptWidth() {
        if (FareEngine.whiteLabelling ==null){
            return null;
        }
        String whiteLabellingReceiptWidth = FareEngine.whiteLabelling.get("RECEIPTWIDTH");
        if (whiteLabellingReceiptWidth==null)
            return null;
        return whiteLabellingReceiptWidth;
    }
    private void setReceiptWidth(int w){
        sharedPrefsEditor.putString("receiptWidth", w +"");
        sharedPrefsEditor.commit();
    }
    /**
     * Besides returning the folder name, copies a white-label MTCHISTORY value into
     * Constants.MTCHISTORY, which leaveBreadcrumb uses to find the public log folder.
     */
    public String mtchistory() {
        if (FareEngine.whiteLabelling ==null){
            return "mtchistory";
        }
        String whiteLabellingMTCHISTORY = FareEngine.whiteLabelling.get("MTCHISTORY");
        if (whiteLabellingMTCHISTORY==null)
            return "mtchistory";
        try {
            Constants.MTCHISTORY =whiteLabellingMTCHISTORY;
        }catch (Exception ex){

        }
        return whiteLabellingMTCHISTORY;
    }
    /**
     * Needs a dialog that is already shown and has all three buttons, because getButton returns
     * null for a button that does not exist.
     */
    public void setAlertButtonColors(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(co.getResources().getColor(R.color.darkgreen, co.getTheme()));
    }


    /**
     * Walks the pauses as start/end pairs with one type per pair and keeps each complete pair. A
     * pair shorter than the minimum pause time has type ACP renamed to PPA. Returns early when
     * there are no pauses or the minimum is 0, and returns false in every path.
     */
    public boolean removeTooShortPauses(Session session) {




        if (session.pauses.equals(""))
            return false;
        int timetocheck = Constants.getPauseMinTime();
        if (timetocheck==0)
            return false;
        String[] pauses = session.pauses.split(";");
        String[] types = session.pausesTypes.split(";");

        String finalPauses="";
        String finalPausesTypes="";

        // Example: start 0 and end 240000 ms give 4 minutes; with a 5-minute minimum the pair is
        // kept and ACP becomes PPA.
        for (int i=0; i< pauses.length; i=i+2){

            String d1 = pauses[i];
            long difference=0;
            String d2="";
            long p1;
            try {
                d2 = pauses[i + 1];

                p1 = Long.parseLong(d2);
            } catch (Exception e1){
                // With an odd count, the last start has no end and is left out of the rewritten
                // strings.
                continue;


            }
            long p2 = Long.parseLong(d1);

            long difference1 = p1 - p2;

            // Integer division truncates, so 4 minutes 59 seconds counts as 4.
            difference = difference1 /(1000 * 60);


            if (difference < timetocheck ){
                try {
                    String s =types[i/2];
                    if (s.equals("ACP")) {
                        s = "PPA";
                    }
                    finalPauses = finalPauses + d1+ ";" + d2 + ";";
                    finalPausesTypes = finalPausesTypes + s + ";";
                    leaveBreadcrumb("I=ACP->PPA "+d1 + "-" + d2);
                }
                catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("4:"+pauses+" - "+types));
                }
            }else if (difference >= timetocheck){
                try {
                    String s =types[i/2];
                    finalPauses = finalPauses + d1+ ";" + d2 + ";";
                    finalPausesTypes = finalPausesTypes + s + ";";
                }
                catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(new Throwable("5:"+pauses+" - "+types));
                }
            }
        }

        session.pauses = finalPauses;
        session.pausesTypes=finalPausesTypes;
        return false;
    }


    /**
     * Serializes with Gson and parses the result into an org.json object; returns null if that
     * parse fails.
     */
    public static JSONObject toJson(Session session) {

        Gson gson = new Gson();
        String jsonSession = gson.toJson(session);

        JSONObject jsonContact = null;
        try {
            jsonContact = new JSONObject(jsonSession);
        } catch (JSONException e) {
        }
        return jsonContact;
    }

    /**
     * Packs the bitmap at one bit per pixel, most significant bit first, with each non-white pixel
     * set to 1. Each row is 0x16, a length byte tmp, left/8 zero bytes, width/8 image bytes, then
     * 0x15 and 0x01, which makes tmp+4 bytes per row and matches the buffer size. Width 384 with
     * left 0 gives 48 image bytes and 52-byte rows. Columns past the last full group of 8 are not
     * sent.
     */
    public static byte[] bitmap2PrinterBytes(Bitmap needPrintBitmap, int setLeft) {
        int width = needPrintBitmap.getWidth();
        int height = needPrintBitmap.getHeight();
        int left = setLeft;
        int tmp = width / 8 + left / 8;
        byte[] data = new byte[(tmp + 4) * height];
        int k = 0;
        int[] p = new int[8];
        byte result;
        byte[] d = new byte[width / 8];
        for (int i = 0; i < height; i++) {
            for(int j = 0; j < width / 8; j++) {
                for (int j2 = 0; j2 < 8; j2++) {
                    if (needPrintBitmap.getPixel(j * 8 + j2, i) == Color.WHITE) {
                        p[j2] = 0;
                    } else { p[j2] = 1;}
                }
                result = (byte) (p[0] * 128 + p[1] * 64 + p[2] * 32 + p[3] * 16
                        + p[4] * 8 + p[5] * 4 + p[6] * 2 + p[7]);
                d[j] = result;
            }
            // k points at the last byte written, so only the first row writes at index 0 and later
            // rows pre-increment.
            if (i == 0) {  data[k] = 0x16;  } else { data[k += 1] = 0x16;   }
            // Only the low 8 bits of tmp fit into this byte.
            data[k += 1] = (byte) tmp;
            for (int m = 0; m < left / 8; m++) { data[k += 1] = 0;  }
            for (int n = 0; n < width / 8; n++) { data[k += 1] = d[n]; }
            data[k += 1] = 0x15;
            data[k += 1] = 01;
        }
        return data;
    }
    /**
     * A code page outside the list falls back to 437; passing 1252 sends "CODEPAGE 1252\r\n".
     */
    public void selectCodePageTSPL(int codepage) {
        switch (codepage) {
            case 437:
            case 850:
            case 852:
            case 860:
            case 863:
            case 865:
            case 1250:
            case 1252:
            case 1253:
            case 1254:
                break;
            default:
                codepage = 437;
        }
        final String TSPL_COMMAND = "CODEPAGE ";
        String command = TSPL_COMMAND + codepage + "\r\n";
        printText(command);
    }
    public int printText(String strText) {
        byte[] data = null;

        try {
            data = charsetName != "" ? strText.getBytes(charsetName) : strText.getBytes();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sendBytesData(data);
    }
    /**
     * Writes to the socket printer in 512-byte chunks with a 20 ms pause after each chunk, then
     * writes the remainder; 1200 bytes go out as 512, 512 and 176. Returns 0 in every path, and
     * IOExceptions are dropped.
     */
    public int sendBytesData(final byte[] bgPrintData) {
        int ret = 0;
        final int socketBufLen = 512;

        int cycleTimes = bgPrintData.length / socketBufLen;
        byte[] mSocketBuf = new byte[socketBufLen];
        // A length that is an exact multiple, such as 1024, leaves a zero-length remainder, which
        // is still written.
        byte[] mSocketTmpBuf = new byte[bgPrintData.length - socketBufLen * cycleTimes];

        try {
            if (cycleTimes >= 1) {
                for (int times = 0; times <= cycleTimes - 1; times++) {
                    System.arraycopy(bgPrintData, times * socketBufLen, mSocketBuf, 0,
                            socketBufLen);
                    Constants.mPrinterGenericSocket.getOutputStream().write(mSocketBuf);
                    try { Thread.sleep(20); } catch (InterruptedException e) { e.printStackTrace(); }
                }
                System.arraycopy(bgPrintData, socketBufLen * cycleTimes, mSocketTmpBuf, 0,
                        bgPrintData.length - socketBufLen * cycleTimes);
                Constants.mPrinterGenericSocket.getOutputStream().write(mSocketTmpBuf);
            } else {
                // Only this short path checks the socket for null.
                if (Constants.mPrinterGenericSocket !=null)
                    Constants.mPrinterGenericSocket.getOutputStream().write(bgPrintData);
            }
        } catch (IOException e) {
        }
        return ret;
    }
}

/*
 * Decides from stored user preferences whether a printer is set up, and handles a receipt's files
 * through the receipt's URLs. Printing always ends in a failure event on the bus. The image is
 * downloaded into one fixed cache file, and the PDF into a cache file named after the transaction.
 * Downloads use the shared OkHttp client on a thread of their own and report to a listener; with
 * no URL they report an error at once. The PDF can then be offered to apps that accept ACTION_SEND
 * of application/pdf, with one pager page and button per app, and is handed over through a
 * FileProvider content URI.
 */
package com.fenvevo.merchant.print;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.print.event.ReceiptImageDownloadFailedEvent;
import com.fenvevo.merchant.print.event.ReceiptPrintingFailedEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The receipts of the merchant's printer: whether one is set up (the user preferences
 * printer_address and printer_auto_print), printing, the receipt's image kept ready in the cache,
 * and the receipt as a PDF to share. A receipt's files come from its URLs (receipt_urls of the
 * receipt screen: "image", "pdf"); a transaction of the past has none here.
 */
public final class ReceiptPrinterHelper {

    /**
     * Name of the single cached image in the app's cache directory: each new image download
     * overwrites it, and clearCache deletes it.
     */
    private static final String CACHED_IMAGE = "receipt_image";

    private ReceiptPrinterHelper() {
    }

    public static boolean isPrintingEnabled() {
        return isPrinterSelected();
    }

    public static boolean isPrinterSelected() {
        // Any stored address counts as a selected printer; only a missing key, which reads back as
        // null, means there is none.
        return CoreState.Instance().getUserPreferences().getKV("printer_address", null) != null;
    }

    public static boolean isAutoPrintingEnabled() {
        // parseBoolean is true only for "true" in any letter case, and a missing key falls back to
        // "false", so auto printing is off unless it was stored as true.
        return Boolean.parseBoolean(CoreState.Instance().getUserPreferences().getKV("printer_auto_print", "false"));
    }

    /** No printer driver comes with the SDK: a print fails, saying why. */
    public static void printReceiptForUrls(Activity activity, Map<String, String> receiptUrls) {
        // The event always reports a failure. The reason is NO_RECEIPT when there is no URL map at
        // all, and NO_PRINTER otherwise, whatever the map holds.
        CoreState.getBus().post(new ReceiptPrintingFailedEvent(receiptUrls == null
                ? ReceiptPrintingFailedEvent.Reason.NO_RECEIPT : ReceiptPrintingFailedEvent.Reason.NO_PRINTER));
    }

    public static void printReceiptForTransactionCode(Activity activity, String transactionCode) {
        // A transaction code gives no receipt URLs here, so this always reports NO_RECEIPT.
        CoreState.getBus().post(new ReceiptPrintingFailedEvent(ReceiptPrintingFailedEvent.Reason.NO_RECEIPT));
    }

    /** Downloads the receipt's image into the cache, so that a print later is quick. */
    public static void cacheReceiptImageForUrls(Activity activity, Map<String, String> receiptUrls) {
        // A null map or a missing "image" entry gives a null URL, which download turns into an
        // immediate onError on the caller's thread.
        download(receiptUrls == null ? null : receiptUrls.get("image"), cacheFile(CACHED_IMAGE), new ReceiptDownloaderListener() {
            // On success there is nothing more to do: the image already sits in the cache file,
            // ready for a later print.
            @Override
            public void onComplete(File downloadedFile) {
            }

            @Override
            public void onError(Exception e) {
                // The failure event is built without the exception, so its listeners learn only
                // that the image is not cached.
                CoreState.getBus().post(new ReceiptImageDownloadFailedEvent());
            }
        });
    }

    public static void cacheReceiptImageForTransactionCode(Activity activity, String transactionCode) {
        CoreState.getBus().post(new ReceiptImageDownloadFailedEvent());
    }

    public static void clearCache() {
        // The result of delete is ignored, so clearing when nothing is cached just returns false
        // and changes nothing.
        cacheFile(CACHED_IMAGE).delete();
    }

    public static void downloadReceiptAsPdfForUrls(String transactionCode, Map<String, String> receiptUrls,
                                                   ReceiptDownloaderListener listener) {
        // The file is named after the transaction; for example, code T42 becomes T42.pdf in the
        // cache directory. The listener hears on the download thread, or on the caller's thread
        // when there is no "pdf" URL.
        download(receiptUrls == null ? null : receiptUrls.get("pdf"), cacheFile(transactionCode + ".pdf"), listener);
    }

    public static void downloadReceiptAsPdfForTxCode(String transactionCode, ReceiptDownloaderListener listener) {
        // Reports the failure on the caller's thread before returning, with the code in the
        // message; no download is tried.
        listener.onError(new IOException("No receipt address for " + transactionCode));
    }

    /** The apps that take a PDF to send. */
    public static List<ActivityInfo> listSupportingActivities(Context context) {
        List<ActivityInfo> activities = new ArrayList<>();
        // A share intent with no stream is enough to match apps by action and MIME type; flags 0
        // adds no extra match filtering.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(shareIntent(null), 0)) {
            activities.add(info.activityInfo);
        }
        return activities;
    }

    /** One page for each app, whose button sends it the receipt. */
    public static PagerAdapter createAdapter(FragmentManager fragmentManager, final List<ActivityInfo> activities,
                                             final File receipt) {
        // The view that instantiateItem returns also serves as the page's key. That is why
        // isViewFromObject compares by identity and destroyItem removes that same view.
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return activities.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final ActivityInfo target = activities.get(position);
                final Context context = container.getContext();
                Button button = new Button(context);
                button.setText(target.loadLabel(context.getPackageManager()));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The explicit class name sends the intent to the tapped app only, with
                        // the receipt attached and readable by that app.
                        context.startActivity(shareIntent(receipt).setClassName(target.packageName, target.name));
                    }
                });
                container.addView(button);
                return button;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
    }

    private static Intent shareIntent(File receipt) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("application/pdf");
        // With a null file the intent carries only the content type, which is what
        // listSupportingActivities queries with.
        if (receipt != null) {
            Context context = CoreState.Instance().getContext();
            // getUriForFile throws IllegalArgumentException unless the file lies under a path that
            // the provider with this authority (package name plus ".fileprovider") declares. The
            // read grant lets the receiving app open the content URI.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", receipt))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    private static File cacheFile(String name) {
        // Files go into the app's cache directory, which the system may clear when storage runs
        // low.
        return new File(CoreState.Instance().getContext().getCacheDir(), name);
    }

    /** On a thread of its own; the listener hears on it. */
    private static void download(final String url, final File file, final ReceiptDownloaderListener listener) {
        // Without a URL no thread is started: the listener gets the error on the calling thread
        // before download returns.
        if (url == null) {
            listener.onError(new IOException("No receipt address"));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the response, and its body with it, on every path out
                // of this block.
                try (Response response = CoreState.Instance().get(OkHttpClient.class)
                        .newCall(new Request.Builder().url(url).build()).execute()) {
                    // A non-2xx status becomes an IOException, so the catch below reports it like
                    // a network failure, for example "HTTP 404 for" followed by the URL.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8192-byte chunks until read returns -1 at the end of the
                        // stream. The file is written from its start, not appended to.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // Called only after the inner block has closed both streams, so the file is
                    // complete when the listener sees it.
                    listener.onComplete(file);
                } catch (IOException e) {
                    listener.onError(e);
                }
            }
        }, "receipt-download").start();
    }
}

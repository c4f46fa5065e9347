/*
 * Keeps one shared instance that watches registered text fields and records typing rhythm. For
 * each field it notes the milliseconds between single-character edits, plus marker entries for
 * autofill, clipboard paste, focus edits and multi-character typing. Once a field loses focus,
 * through its own listener or through onFieldFocusChanged, the gathered deltas and flags go into a
 * TypingBatch. That batch is uploaded as type "ts", and then the field is unregistered and state
 * reset. The delta list, clock and flags are shared by all fields rather than kept per field.
 * setup must run before trackField, which reads settings.
 */
package lib.android.paypal.com.magnessdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.android.paypal.com.magnessdk.network.Constants;
import lib.android.paypal.com.magnessdk.network.DataSink;
import lib.android.paypal.com.magnessdk.network.NetworkContext;
import lib.android.paypal.com.magnessdk.network.TextEventUploader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TextInputCollector extends BaseCollector {
    private static TextInputCollector instance = null;
    // returned by commonPrefixLength when both texts are equal
    private final int noChange = -1000000;
    private final String emptyString = "";
    private NetworkContext networkContext;
    private MagnesSettings settings;
    private Handler handler;
    private Context context = null;
    private InputFlags flags = null;
    /**
     * Field name to field; a name must be present for its watcher and focus callbacks to record
     * anything.
     */
    private HashMap<String, EditText> fieldsByName = new HashMap();
    /**
     * Interval strings and marker constants, in the order the edits happened.
     */
    private List<String> pendingDeltas = new ArrayList();
    /**
     * UNSET_TIME means the next timed edit only starts the clock and records nothing.
     */
    private long lastEventTime = Constants.UNSET_TIME;
    /**
     * Set after a deletion so the following interval is stored negative.
     */
    private boolean negateNextDelta = false;
    /**
     * Set when beforeTextChanged sees autofill-like replacement; the next change is then not
     * timed.
     */
    private boolean pasteInProgress = false;
    /**
     * True while a tracked field holds focus; multi-character insertions during that time count as
     * focus edits.
     */
    private boolean focusPending = false;

    TextInputCollector() {
        // The flags object is a process-wide singleton, so every field writes to the same flags.
        this.flags = TextInputCollector.InputFlags.getInstance();
        this.fieldsByName = new HashMap();
    }

    /**
     * Returns the index of the first differing character, or noChange when both are the same
     * object or have equal content. Example: "abc" vs "abxd" gives 2; "ab" vs "abc" gives 2; a
     * null argument gives 0.
     */
    private int commonPrefixLength(CharSequence first, CharSequence second) {
        if (first == second) {
            return this.noChange;
        }
        int index = 0;
        if (first != null && second != null) {
            for (; index < first.length() && index < second.length() && first.charAt(index) == second.charAt(index); ++index) {
            }

            if (index >= second.length() && index >= first.length()) {
                return this.noChange;
            }
        }

        return index;
    }

    /**
     * The first field registered under a name is kept; later calls with that name are ignored.
     */
    private void registerField(String fieldName, EditText field) {
        if (this.fieldsByName.get(fieldName) == null) {
            this.fieldsByName.put(fieldName, field);
        }

    }

    /**
     * Gaining focus only sets focusPending; losing it sends and clears everything collected for
     * the field.
     */
    private void onFocusChanged(String fieldName, String source, boolean hasFocus) {
        if (!hasFocus) {
            this.focusPending = false;
            this.flushField(fieldName, source);
        } else {
            this.focusPending = true;
        }

    }

    /**
     * Picks the payload format for "ts" and uploads when a payload was built; any exception is
     * printed and swallowed, so the batch is dropped.
     */
    private void sendBatch(TextInputCollector.TypingBatch batch) {
        try {
            JSONArray events = batch.toJson();
            JSONObject payload;
            if (this.useAlternateFormat("ts")) {
                payload = buildAlternatePayload(batch.source, events, "ts");
            } else {
                payload = buildPayload(batch.source, events, "ts");
            }

            if (payload != null) {
                (new TextEventUploader(payload, this.settings, this.handler)).send();
            }

        } catch (Exception e) {
            System.out.println(Constants.ERROR_MESSAGE);
        }
    }

    @Override
    JSONObject getData() {
        // Always null here; typing data leaves through sendBatch instead.
        return null;
    }

    @Override
    JSONObject collect(MagnesSettings settings, NetworkContext networkContext, DataSink sink) {
        return null;
    }

    @Override
    void configure(int value, MagnesSettings settings) {
    }

    static synchronized TextInputCollector getInstance() {
        if (instance == null) {
            instance = new TextInputCollector();
        }

        return instance;
    }

    private void unregisterField(String fieldName) {
        if (this.fieldsByName.get(fieldName) != null) {
            this.fieldsByName.remove(fieldName);
        }

    }

    private void flushField(String fieldName, String source) {
        boolean hasFlags;
        // Only the five reported flags are checked here.
        if (!this.flags.keystroke && !this.flags.clipboardPaste && !this.flags.focusEdit && !this.flags.autofill && !this.flags.deletion) {
            hasFlags = false;
        } else {
            hasFlags = true;
        }

        // Sends when there are deltas or any of those flags is set; otherwise nothing is uploaded,
        // but the field is still unregistered below.
        if (this.pendingDeltas.size() != 0 || hasFlags) {
            JSONObject flagsJson = new JSONObject();

            try {
                flagsJson.put(Constants.KEYSTROKE, this.flags.keystroke);
                flagsJson.put(Constants.CLIPBOARD_PASTE, this.flags.clipboardPaste);
                flagsJson.put(Constants.FOCUS_EDIT, this.flags.focusEdit);
                flagsJson.put(Constants.AUTOFILL, this.flags.autofill);
                flagsJson.put(Constants.DELETION, this.flags.deletion);
            } catch (Exception e) {
            }

            // TypingBatch copies the list into an array, so resetState clearing the list
            // afterwards does not empty the batch.
            this.sendBatch(new TextInputCollector.TypingBatch(fieldName, this.pendingDeltas, flagsJson, source));
        }

        // After a flush the field must be tracked again to collect more input.
        this.unregisterField(fieldName);
        this.resetState();
    }

    private Boolean isRegistered(String fieldName) {
        return this.fieldsByName.get(fieldName) != null;
    }

    /**
     * Returns the text inserted at the first point of difference. Example: "abc" to "abxd" gives
     * "xd". A deletion "abc" to "ab" gives "" (substring(2) of "ab"). A null previous returns
     * current unchanged.
     */
    private String diffSuffix(String previous, String current) {
        if (previous == null) {
            return current;
        } else if (current == null) {
            return previous;
        } else {
            int prefixLength = this.commonPrefixLength(previous, current);
            if (prefixLength == this.noChange) {
                return "";
            } else {
                previous = current.substring(prefixLength);
                return previous;
            }
        }
    }

    /**
     * Sets the keystroke flag. The first call only stamps the clock; later calls append the
     * elapsed milliseconds, negated once after a deletion. Example: keys at 1000 and 1180 give
     * "180"; if the second was a deletion, "-180". Zero intervals are dropped.
     */
    private void recordInterval() {
        this.flags.keystroke = true;
        if (this.lastEventTime == Constants.UNSET_TIME) {
            this.lastEventTime = System.currentTimeMillis();
        } else {
            long now = System.currentTimeMillis();
            long elapsed = now - this.lastEventTime;
            this.lastEventTime = now;
            // now is reused as the value to store.
            now = elapsed;
            if (this.negateNextDelta) {
                now = elapsed * -1L;
                this.negateNextDelta = false;
            }

            if (now != 0L) {
                this.pendingDeltas.add(String.valueOf(now));
            }

        }
    }

    private String readClipboard() {
        // Reads the first clip item's text, or "" when the clipboard is empty or holds no text;
        // uses the context saved by trackField.
        ClipboardManager clipboardManager = (ClipboardManager) this.context.getSystemService("clipboard");
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip != null) {
            ClipData.Item item = clip.getItemAt(0);
            if (item != null && item.getText() != null) {
                return item.getText().toString();
            }
        }
        return "";
    }

    /**
     * Clears the five reported flags, the delta list and the clock so the next field starts fresh.
     */
    private void resetState() {
        this.flags.keystroke = false;
        this.flags.clipboardPaste = false;
        this.flags.focusEdit = false;
        this.flags.autofill = false;
        this.flags.deletion = false;
        this.pendingDeltas.clear();
        this.lastEventTime = Constants.UNSET_TIME;
    }

    void trackField(EditText field, String fieldName, String source, Context context, boolean manualFocus) {
        this.context = context;
        // Nothing is attached unless collection of "ts" is enabled for this source and
        // configuration.
        if (this.isCollectionEnabled(this.networkContext, this.settings.getMagnesSource(), collectionConfig, "ts", this.settings.getContext())) {
            this.registerField(fieldName, field);
            field.addTextChangedListener(new TextWatcher() {
                // Text as it was just before the current edit, kept per watcher and used by
                // diffSuffix.
                String previousText = "";

                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                    if (TextInputCollector.this.isRegistered(fieldName)) {
                        if (text != null) {
                            this.previousText = text.toString();
                            // Replacing more characters than are inserted, by more than one, is
                            // marked as autofill. Example: count 5, after 1 gives 4.
                            // pasteInProgress then stops the next change from being timed.
                            if (count - after > 1) {
                                TextInputCollector.this.pendingDeltas.add(Constants.AUTOFILL);
                                TextInputCollector.this.lastEventTime = System.currentTimeMillis();
                                TextInputCollector.this.flags.autofill = true;
                                TextInputCollector.this.pasteInProgress = true;
                            }

                        }
                    }
                }

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    if (TextInputCollector.this.isRegistered(fieldName)) {
                        if (text != null) {
                            String inserted = TextInputCollector.this.diffSuffix(this.previousText, text.toString());
                            String clipboardText;
                            if (text.length() != 0) {
                                // Read and cleared together so only one change is skipped.
                                boolean replacing = TextInputCollector.this.pasteInProgress;
                                TextInputCollector.this.pasteInProgress = false;
                                clipboardText = TextInputCollector.this.readClipboard();
                                // A multi-character insertion equal to the clipboard text counts
                                // as a paste. Example: pasting "1234" into an empty field gives
                                // count 4 and inserted "1234".
                                if (count > 1 && inserted.equals(clipboardText)) {
                                    TextInputCollector.this.pendingDeltas.add(Constants.CLIPBOARD_PASTE);
                                    TextInputCollector.this.lastEventTime = System.currentTimeMillis();
                                    TextInputCollector.this.flags.clipboardPaste = true;
                                } else if (inserted.length() > 1) {
                                    // Other insertions longer than one character are marked as
                                    // focus edits while the field has focus, or as typed
                                    // characters otherwise.
                                    if (TextInputCollector.this.focusPending) {
                                        TextInputCollector.this.pendingDeltas.add(Constants.FOCUS_EDIT);
                                        TextInputCollector.this.lastEventTime = System.currentTimeMillis();
                                        TextInputCollector.this.flags.focusEdit = true;
                                    } else if (text != TextInputCollector.this.emptyString) {
                                        TextInputCollector.this.pendingDeltas.add(Constants.TYPED_CHAR);
                                        TextInputCollector.this.flags.typedChar = true;
                                    }
                                } else if (!replacing) {
                                    if (before > count) {
                                        TextInputCollector.this.flags.deletion = true;
                                        TextInputCollector.this.negateNextDelta = true;
                                    }

                                    TextInputCollector.this.recordInterval();
                                }
                            } else if (TextInputCollector.this.pasteInProgress) {
                                TextInputCollector.this.pasteInProgress = false;
                            } else {
                                TextInputCollector.this.lastEventTime = System.currentTimeMillis();
                            }

                        }
                    }
                }
            });
            if (!manualFocus) {
                // With manualFocus the caller must report focus through onFieldFocusChanged
                // instead.
                field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (TextInputCollector.this.isRegistered(fieldName)) {
                            TextInputCollector.this.onFocusChanged(fieldName, source, hasFocus);
                        }
                    }
                });
            }

        }
    }

    /**
     * Entry point for callers that tracked a field with manualFocus set.
     */
    void onFieldFocusChanged(EditText field, String fieldName, String source, boolean hasFocus) {
        if (this.isRegistered(fieldName)) {
            this.onFocusChanged(fieldName, source, hasFocus);
        }
    }

    /**
     * Must be called before trackField, which dereferences settings.
     */
    void setup(NetworkContext networkContext, MagnesSettings settings, Handler handler) {
        this.networkContext = networkContext;
        this.settings = settings;
        this.handler = handler;
    }

    /**
     * Single shared set of flags: the text watcher sets them and flushField reports and clears
     * them.
     */
    static class InputFlags {
        private static TextInputCollector.InputFlags instance = null;
        boolean keystroke = false;
        boolean clipboardPaste = false;
        boolean autofill = false;
        boolean focusEdit = false;
        boolean typedChar = false;
        boolean deletion = false;

        private InputFlags() {
        }

        static synchronized TextInputCollector.InputFlags getInstance() {
            if (instance == null) {
                instance = new TextInputCollector.InputFlags();
            }

            return instance;
        }
    }

    /**
     * Snapshot of one field's deltas, flags and source at flush time.
     */
    class TypingBatch {
        String fieldName;
        String[] deltas;
        JSONObject flagsJson;
        String source;

        TypingBatch(String fieldName, List<String> deltaList, JSONObject flagsJson, String source) {
            String[] deltaArray = this.toArray(deltaList);
            this.fieldName = fieldName;
            this.deltas = deltaArray;
            this.flagsJson = flagsJson;
            this.source = source;
        }

        private String[] toArray(List<String> list) {
            String[] result = new String[list.size()];

            for (int i = 0; i < list.size(); ++i) {
                result[i] = list.get(i);
            }

            return result;
        }

        /**
         * Builds a one-element array holding deltas, flags and field name. On API 19 and later the
         * String array is wrapped with the JSONArray(Object) constructor, which exists from that
         * level; on older levels the raw array is stored.
         */
        JSONArray toJson() throws JSONException {
            JSONObject entry = new JSONObject();
            if (Build.VERSION.SDK_INT >= 19) {
                entry.put(Constants.DELTAS, new JSONArray(this.deltas));
            } else {
                entry.put(Constants.DELTAS, this.deltas);
            }

            entry.put(Constants.FLAGS, this.flagsJson);
            entry.put(Constants.FIELD_NAME, this.fieldName);
            JSONArray result = new JSONArray();
            result.put(entry);
            return result;
        }
    }
}

/*
 * An exception that carries a list of error entries, each holding a description, a message and
 * stack-trace text, and converts them to and from Android Bundles. The add methods all create an
 * ErrorEntry and append it to entries in order. toBundle writes the entries as a parcelable list
 * under KEY_DETAIL and also as separate bundles keyed KEY_DETAIL plus an index. The Bundle
 * constructor reads the list form first and falls back to the indexed keys only when the list is
 * absent or empty.
 */
package app.modem.dsl;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class XdslException extends Exception {
    private static final long serialVersionUID = 5031258662217637034L;

    /**
     * Bundle keys shared by the writers (toBundle, toBundleList) and the readers (the Bundle and
     * List constructors); both sides must use these same strings.
     */
    public static final String KEY_MESSAGE = "Key2Message";
    public static final String KEY_DETAIL = "Key2Detail";
    public static final String KEY_TITLE = "Key2Title";
    public static final String KEY_SCRIPTION = "Key2Scription";
    public static final String KEY_STACK_TRACE = "Key2StackTrace";
    public static final String KEY_INTENT = "KeyInIntent";

    /**
     * One error record with final fields.
     */
    public static class ErrorEntry {
        public final String description;
        public final String message;
        public final String stackTrace;

        /**
         * Flattens the stack into one line per frame, giving file, class, method and line number
         * separated by spaces, with each line ending in CRLF. message is copied from getMessage,
         * so unlike the other constructor it can be null here.
         */
        public ErrorEntry(String description, Exception e) {
            this.description = description == null ? "" : description;
            if (e != null) {
                this.message = e.getMessage();
                StackTraceElement[] trace = e.getStackTrace();
                StringBuilder str = new StringBuilder("");
                for (int j = 0; j < trace.length; j++) {
                    str.append(trace[j].getFileName() + " ");
                    str.append(trace[j].getClassName() + " ");
                    str.append(trace[j].getMethodName() + " ");
                    str.append(trace[j].getLineNumber());
                    str.append("\r\n");
                }
                this.stackTrace = str.toString();
            } else {
                this.stackTrace = "";
                this.message = "";
            }
        }

        /**
         * Null arguments become empty strings, so entries built this way always have non-null
         * fields.
         */
        public ErrorEntry(String description, String message, String stackTrace) {
            this.description = description == null ? "" : description;
            this.message = message == null ? "" : message;
            this.stackTrace = stackTrace == null ? "" : stackTrace;
        }

        /**
         * Produces three CRLF-terminated lines: description, then message, then stackTrace. A
         * stack trace built from an exception already ends in CRLF, so a blank line follows it.
         */
        @Override
        public String toString() {
            StringBuilder str = new StringBuilder();
            str.append(description + "\r\n");
            str.append(message + "\r\n");
            str.append(stackTrace + "\r\n");
            return str.toString();
        }

    }

    /**
     * Kept in insertion order; that order supplies the index used in the KEY_DETAIL keys.
     */
    ArrayList<ErrorEntry> entries = new ArrayList<ErrorEntry>();

    public XdslException() {
    }

    /**
     * A null bundle yields an exception with no entries.
     */
    public XdslException(Bundle data) {
        if (data == null) {
            return;
        }
        ArrayList<Bundle> tmp = data.getParcelableArrayList(KEY_DETAIL);
        if (tmp != null && tmp.size() > 0) {
            // If the first list element is null, the whole list is skipped. Because the list is
            // non-empty, the indexed fallback below does not run either, so the result has no
            // entries.
            if (tmp.get(0) != null) {
                for (Bundle i : tmp) {
                    if (i != null) {
                        addEntry(i.getString(KEY_SCRIPTION), i.getString(KEY_MESSAGE),
                                i.getString(KEY_STACK_TRACE));
                    }
                }
            }
        }
        // 列表为空时按 KEY_DETAIL + 序号 逐个读取
        if (tmp == null || tmp.size() == 0) {
            Bundle detail;
            // Reads KEY_DETAIL0, KEY_DETAIL1 and so on until the first missing index, up to 10000
            // entries. Example: if Key2Detail0 and Key2Detail1 exist and Key2Detail2 does not, two
            // entries are added.
            for (int j = 0; j < 10000; j++)
                if ((detail = data.getBundle(KEY_DETAIL + j)) != null) {
                    addEntry(detail.getString(KEY_SCRIPTION), detail.getString(KEY_MESSAGE),
                            detail.getString(KEY_STACK_TRACE));
                } else {
                    break;
                }
        }
    }

    public XdslException(String description, Exception e) {
        addException(description, e);
    }

    public XdslException(String description, String message) {
        addEntry(description, message, null);
    }

    /**
     * Follows the same rules as the list branch of the Bundle constructor, including skipping
     * everything when the first element is null.
     */
    public XdslException(List<Bundle> list) {
        if (list != null && list.size() > 0) {
            if (list.get(0) != null) {
                for (Bundle i : list) {
                    if (i != null) {
                        addEntry(i.getString(KEY_SCRIPTION), i.getString(KEY_MESSAGE),
                                i.getString(KEY_STACK_TRACE));
                    }
                }
            }
        }

    }

    /**
     * Writes each entry in two forms, so a reader that takes either the list or the indexed keys
     * gets the same data. A null message can only come from the Exception constructor, and in that
     * case the key is simply left out.
     */
    public Bundle toBundle(String title) {
        Bundle result = new Bundle();
        result.putString(KEY_TITLE, title);
        result.putParcelableArrayList(KEY_DETAIL, toBundleList());
        for (int j = 0; j < entries.size(); j++) {
            Bundle i = new Bundle();
            if (entries.get(j).description != null) {
                i.putString(KEY_SCRIPTION, entries.get(j).description);
            }
            if (entries.get(j).message != null) {
                i.putString(KEY_MESSAGE, entries.get(j).message);
            }
            if (entries.get(j).stackTrace != null) {
                i.putString(KEY_STACK_TRACE, entries.get(j).stackTrace);
            }
            result.putBundle(KEY_DETAIL + j, i);
        }
        return result;
    }

    /**
     * Returns a new list, so callers can read the entries but cannot add to or remove from this
     * exception's list.
     */
    public ArrayList<ErrorEntry> getEntries() {
        ArrayList<ErrorEntry> result = new ArrayList<ErrorEntry>();
        result.addAll(entries);
        return result;
    }

    public void addException(String description, Exception e) {
        entries.add(new ErrorEntry(description, e));
    }

    public void addMessage(String description, String message) {
        addEntry(description, message, null);
    }

    public void addEntry(String description, String message, String stackTrace) {
        entries.add(new ErrorEntry(description, message, stackTrace));
    }

    /**
     * Builds one bundle per entry in order, using the same three keys that the constructors read
     * back.
     */
    public ArrayList<Bundle> toBundleList() {
        ArrayList<Bundle> list = new ArrayList<Bundle>();
        for (ErrorEntry i : entries) {
            Bundle t = new Bundle();
            if (i.description != null) {
                t.putString(KEY_SCRIPTION, i.description);
            }
            if (i.message != null) {
                t.putString(KEY_MESSAGE, i.message);
            }
            if (i.stackTrace != null) {
                t.putString(KEY_STACK_TRACE, i.stackTrace);
            }
            list.add(t);
        }
        return list;
    }

    public void addDescription(String description) {
        addEntry(description, null, null);
    }
}

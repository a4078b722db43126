/*
 * Sends broadcast intents carrying text, and optionally a key code, to be appended by whatever
 * receiver handles the action. Every method throws NullPointerException for a null context before
 * building its intent.
 */
package app.elrorex;

import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

public final class KeyInjector {
    private static final String TAG = "KeyInjector";

    /**
     * Also throws NullPointerException for null text. The text travels in the "content" extra of
     * an ordered broadcast that requires no receiver permission.
     */
    @Deprecated
    public static void sendText(Context context, String str) {
        if (context == null) {
            throw null;
        }
        if (str == null) {
            throw null;
        }
        Intent intent = new Intent("com.ralvivan.intent.action.AppendTextIntoEditText");
        intent.putExtra("content", str);
        context.sendOrderedBroadcast(intent, null) ;
    }

    /**
     * At least one of text and key code must be non-null, otherwise IllegalArgumentException is
     * thrown. Text goes in the "context" extra; a key code also sets the "isAppendKeyCodeNeeded"
     * flag.
     */
    public static void appendText(Context context, String str, Integer num) {
        if (context == null) {
            throw null;
        }
        if (str != null || num != null) {
            Intent intent = new Intent("com.ralvivan.intent.action.AppendText");
            if (str != null) {
                intent.putExtra("context", str);
            }
            if (num != null) {
                intent.putExtra("isAppendKeyCodeNeeded", true);
                intent.putExtra("keyCodeAppend", num);
            }
            context.sendBroadcast(intent) ;
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Builds the same intent as appendText but delivers it only to the given user. userHandle must
     * be non-null whenever a payload is given, because its toString is called first.
     */
    public static void appendTextAsUser(Context context, String str, Integer num, UserHandle userHandle) {
        if (context == null) {
            throw null;
        }
        if (str != null || num != null) {
            Intent intent = new Intent("com.ralvivan.intent.action.AppendText");
            if (str != null) {
                intent.putExtra("context", str);
            }
            if (num != null) {
                intent.putExtra("isAppendKeyCodeNeeded", true);
                intent.putExtra("keyCodeAppend", num);
            }
            String str2 = "发送焦点输入，" + userHandle.toString() + "intent->" + intent.toString();
            context.sendBroadcastAsUser(intent, userHandle) ;
            return;
        }
        throw new IllegalArgumentException();
    }
}

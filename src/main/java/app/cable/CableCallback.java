/*
 * Holds the two result codes that CableAnalyzer passes to its callback, plus a matching
 * four-argument callback method.
 */
package app.cable;

public interface CableCallback
{
    public static final int CODE_FUNCTION_RESULT = 171;
    public static final int CODE_LIGHT_CONTROL = 172;


    void ICableCallback(int code, int arg1, int arg2, Object obj);
}

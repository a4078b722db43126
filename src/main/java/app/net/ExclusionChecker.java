/*
 * Decides whether a requested device test is blocked by one already running. checkExclusion asks
 * an ExclusionSource for the set of conflicting device functions and turns that set into a label.
 * ExclusionSourceImpl builds the set by asking the SystemOper singleton which current functions
 * collide with one fixed function, so the answer reflects device state at the moment of the call.
 */
package app.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import app.device.system.SystemOper;

import java.util.Set;

public class ExclusionChecker {

    public final static int MSG_EXCLUSION_START = 70912;
    public final static int MSG_EXCLUSION_STOP = 70913;
    String tag = "CheckExclusionUtil";
    Context context;
    ProgressDialog progressDialog;
    Handler handler;

    public ExclusionChecker() {

    }

    public ExclusionChecker(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 被排除测试类型的来源。
     */
    public interface ExclusionSource {



        Set<SystemOper.DeviceFunction> getTypes();



        /**
         * 被排除的测试类型。
         */
        final class ExclusionSourceImpl implements ExclusionSource {

            private final SystemOper.DeviceFunction type;

            public ExclusionSourceImpl(SystemOper.DeviceFunction type) {
                this.type = type;
            }

            @Override
            public Set<SystemOper.DeviceFunction> getTypes() {
                // SystemOper is queried again on every call and nothing is cached, so two calls
                // may return different sets.
                return SystemOper.getInstance().checkCurrentFunctionsCollisionWith(type);
            }

        }
    }

    /**
     * 判断被排除测试类型。
     *
     * @param test         用户想做的测试
     * @param exclusionSource 被需要排除的测试（源头）
     */
    public String checkExclusion(SystemOper.DeviceFunction test, ExclusionSource exclusionSource) {
        final Set<SystemOper.DeviceFunction> exclusions = exclusionSource.getTypes();
        if (exclusions.isEmpty()) {// 如果避免测试项为空，就return没被排除
            return "";
        } else if (exclusions.contains(SystemOper.DeviceFunction.Onu)) {// 如果避免测试项包括此类
            return "ONU";
        }
        // A non-empty set without Onu also ends here, so callers get "" both when nothing
        // conflicts and when only other functions conflict.
        return "";
    }

}

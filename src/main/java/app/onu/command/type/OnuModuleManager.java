package app.onu.command.type;

import android.content.Context;

import onu.executor.CommandExecutor;
import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuOperations;
import onu.command.OnuAdapter;
import app.onu.command2.OnuCommandController;
import app.onu.cmd.EgOnuController;
import app.onu.command3.EgOnuDevice;
import app.onu.config.PowerControllerFactory;
import core.device.module.onu.connection.session.OnuSession;
import onu.device.OnuState;

import com.ralvivan.support.openapi.onu.OnuConst;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Holds the command items and the module picked for the ONU type; the executor is created lazily
 * from the session.
 */
public class OnuModuleManager {
    private ArrayList<OnuDefaults> items = new ArrayList<>();
    private OnuOperations module;
    private OnuSession session;
    private CommandExecutor invoker;

    /**
     * TypeB and TypeBBosa share one implementation; any other unlisted type throws
     * IllegalStateException.
     */
    public OnuModuleManager(Context context, OnuConst.OnuType type, PowerControllerFactory.PowerController powerController) {
        switch (type){
            case TypeA:
                module = new OnuAdapter(context,powerController);
                break;
            case TypeB:
            case TypeBBosa:
                module = new OnuCommandController(context,powerController);
                break;
            case TypeC:
                module = new EgOnuController(context,powerController);
                break;
            case TypeCSmart:
                module = new EgOnuDevice(context, powerController);
                break;
            default:
                throw new IllegalStateException("不识别的模块类型，请联系厂家更新SDK");
        }
        module.registerCommand(this);
    }

    public OnuDefaults findItem(int id) {
        for (OnuDefaults item : items) {
            // Matches on id and returns the first hit, or null when nothing matches.
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public OnuOperations getModule() {
        return module;
    }

    /**
     * Returns null when defaults is null or its PON mask lacks the current PON bit; throws
     * IllegalStateException if no session is set.
     */
    public <V> V invoke(OnuDefaults defaults, Object... args) throws IOException, InterruptedException {
        if (defaults != null) {
            OnuConst.PonType ponType = OnuState.getInstance().getPonType();
            int ponTag;
            // ponMask is a bit mask: GPON tests bit 16 (0x10000), EPON bit 17 (0x20000); mask 0x30000
            // runs on both.
            switch (ponType){
                case GPON:
                    ponTag = 65536;
                    break;
                case EPON:
                    ponTag = 131072;
                    break;
                default:
                    throw new InvalidParameterException("未知的ONU状态");
            }
            // only run the item if it supports the current PON type
            if ((ponTag & defaults.ponMask) > 0) {
                if (session ==null) {
                    throw new IllegalStateException("ONU未连接成功");
                } else if (invoker == null) {
                    // Built from the current session and reused on later calls until a new
                    // session is set.
                    invoker = new CommandExecutor(session);
                }
                return invoker.execute(defaults, args);
            }
        }
        return null;
    }

    public void addItem(OnuDefaults defaults) {
        items.add(defaults);
    }

    public void setSession(OnuSession session){
        if (this.session != session) {
            invoker = null;
        }
        this.session = session;
    }
    public OnuSession getSession() {
        return session;
    }
}

/*
 * Registers a command that runs "tcapi show Sys" on the device and turns its output into a
 * DeviceInfo holding the extend version and, where one can be recognized, an operator name.
 * registerCommand adds a ResultMessages entry to the manager, keyed by the
 * EG_GET_DEVICE_INFO_EXTENDVER ordinal, with this object as its config. The manager can then build
 * the command text and pass the reply to parse.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;

/** 获取ONU扩展版本信息的命令 */
class DeviceExtendVersionCmd implements OnuCommand {
  /** 注册命令 注册获取设备信息命令 */
  @Override
  public void registerCommand(OnuModuleManager mOnuModuleManager) {
    if (mOnuModuleManager != null) {
      OnuDefaults mOnuDefaults = new ResultMessages();
      mOnuDefaults.id = CommandId.EG_GET_DEVICE_INFO_EXTENDVER.ordinal();
      mOnuDefaults.name = CommandId.EG_GET_DEVICE_INFO_EXTENDVER.toString();
      mOnuDefaults.ponMask = 0x30000;
      mOnuDefaults.timeout = 17 * 1000;
      mOnuDefaults.config = this;
      mOnuModuleManager.addItem(mOnuDefaults);
    }
  }

  /** 拼接获取ONU信息的命令 */
  @Override
  public String buildCommand(Object... cmdArgs) {
    return "tcapi show Sys";
  }

  /** 解析获取ONU信息的返回值 */
  @Override
  public <V> V parse(String data) throws ParseException {
    DeviceInfo mDeviceInfo = new DeviceInfo();
    if (TextUtils.isEmpty(data)) {
      throw new ParseException("命令没有返回", 0);
    }
    // Scans the CRLF-separated lines only up to the first ExtendVersion= line. The label lets the
    // no-operator branch leave the loop too, so no later line is ever read.
    String_LOOP: for (String str : data.split("\r\n")) {
      if (TextUtils.isEmpty(str)) {
        continue;
      }
      if (str.contains("ExtendVersion=")) {
        String extendVersion = ParseUtil.splitValueOrEmpty(str, "=");

        mDeviceInfo.extendVersion = extendVersion;
        AreaCodeInfo.Operator m;
        // The operator is chosen by the first marker found in the value, tested in CMCC, CTCC,
        // CUCC order; e.g. "V1.0_CTCC" gives CTCC. With no marker, extendVersion is still set but
        // operator is never assigned.
        if (extendVersion.contains("CMCC")) {
          m = AreaCodeInfo.Operator.CMCC;
        } else if (extendVersion.contains("CTCC")) {
          m = (AreaCodeInfo.Operator.CTCC);
        } else if (extendVersion.contains("CUCC")) {
          m = (AreaCodeInfo.Operator.CUCC);
        } else {
          break String_LOOP;
        }
        mDeviceInfo.operator = m.name();
        break;
      } else {
        continue;
      }
    }
    // A reply with no ExtendVersion= line gives a DeviceInfo with nothing assigned, not an error;
    // only null or empty data throws.
    return (V) (mDeviceInfo);
  }
}

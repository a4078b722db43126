/*
 * Keeps a static bitmask of enabled modules and answers whether a given module is enabled by
 * testing one bit of it. It also saves, finds, loads and deletes an encrypted JSON config file in
 * a data directory chosen by product model. Saving serializes a FunctionInfo to JSON, encrypts it
 * with TripleDesCodec and writes the text; loading reads the first matching regular file and
 * reverses those steps. The bitmask is set only by reloadConfig, so isHaveModule returns false
 * until reloadConfig has stored a nonzero value. Every file method except loadFromExternalStorage
 * depends on getDataDir, which throws for unsupported models.
 */
package app.auth;

import android.os.Environment;

import app.device.FunctionRegisterManager;
import com.ralvivan.support.util.SenterLog;

import b.d.v.j.codec.TripleDesCodec;
import net.renvatec.model.FunctionInfo;
import app.device.system.DeviceFiles;
import app.device.system.SystemOper;

import com.ralvivan.support.openapi.StModuleManager;
import com.ralvivan.support.util.CommandRunner;
import com.ralvivan.support.util.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * 授权模块管理器,负责授权文件的读写以及功能模块的判断.
 */
public final class AuthModuleManager implements StModuleManager.IStModuleManager {

    /**
     * Shared by every instance and by the static helpers; 0 means no module is enabled, and
     * isHaveModule returns false at once for 0.
     */
    private static long functionCodes = 0;
    /**
     * Used as the exact file name when saving, checking or deleting, and as the start of a regex
     * when loading, so the saved file also matches the load pattern with zero extra characters.
     */
    private static final String AUTH_FILE_PREFIX = "senterauth_";

    /**
     * Each constant is a single power-of-two bit, so ANDing one with functionCodes isolates
     * exactly one bit; isHaveModule maps each module type to one of them.
     */
    private class ModuleFlags {
        private static final long FLAG_1 = 1;
        private static final long FLAG_2 = 2;
        private static final long FLAG_4 = 4;
        private static final long FLAG_8 = 8;
        private static final long FLAG_16 = 16;
        private static final long FLAG_32 = 32;
        private static final long FLAG_64 = 64;
        private static final long FLAG_2048 = 2048;
        private static final long FLAG_4096 = 4096;
        private static final long FLAG_8192 = 8192;
        private static final long FLAG_32768 = 32768;
        private static final long FLAG_16384 = 16384;
        private static final long FLAG_65536 = 65536;
        private static final long FLAG_131072 = 131072;
        private static final long FLAG_1048576 = 1048576;
        private static final long FLAG_4194304 = 4194304;
        private static final long FLAG_16777216 = 16777216;
        private static final long FLAG_8388608 = 8388608;
        private static final long FLAG_536870912 = 536870912;
    }

    /**
     * 从指定目录中加载授权信息,以加密方式存储.如果未找到,返回null,如果发生异常,返回null
     *
     * @param dir               查找文件的目录
     * @param fileNameRegexPath 匹配文件名的正则表达方式字符串
     */
    private static FunctionInfo loadConfig(String dir, String fileNameRegexPath) {
        FileInputStream in = null;
        File file = null;
        // listFiles returns null when the directory is missing or unreadable; the filter uses
        // matches(), so the whole file name must fit the pattern.
        File[] files = new File(dir).listFiles(new PatternFileFilter(fileNameRegexPath));

        if (files == null) {
            return null;
        }

        try {
            // Only the first regular file found is opened and directories are skipped; listFiles
            // gives no fixed order, so with several matches the file read is not fixed.
            for (File f : files) {
                if (f.isDirectory()) {
                    continue;
                } else {
                    file = f;
                }
                in = new FileInputStream(file);
                break;
            }

            // Null here means nothing was opened: the array was empty or held only directories.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[1024];
            int len;
            StringBuilder jsonString = new StringBuilder();
            // Reads the whole file in 1024-byte chunks, e.g. a 2500-byte file takes reads of 1024,
            // 1024 and 452 bytes before read returns -1.
            while ((len = in.read(buffer)) != -1) {
                jsonString.append(new String(buffer, 0, len));
            }
            // Nulled after closing so the finally block does not close the stream a second time.
            in.close();
            in = null;
            String jsonStr =  TripleDesCodec.decrypt(jsonString.toString());
            SenterLog.error("test", "读取的配置数据-->"+jsonStr);
            return JsonUtils.fromJson(jsonStr, FunctionInfo.class);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 按产品型号获取配置文件所在目录
     */
    private static String getDataDir() {
        SystemOper.ProductModel productModel = SystemOper.getInstance().getProductModel();

        // Four model variants share one directory and one other model uses a different one.
        switch (productModel) {
            case ST327:
            case ST327A:
            case ST327V2:
            case ST327V3:
                return DeviceFiles.path("/data2");
            case ST317:
                return DeviceFiles.path("/data/widevine");
            // Thrown outside any try in callers such as loadDefaultConfig, so the exception
            // reaches their callers.
            default:
                throw new UnsupportedOperationException(productModel.name() + "不支持");
        }
    }

    private static boolean hasFunction(long functionCode) {
        // True when the bits share any set bit, e.g. functionCode 8 and functionCodes 12 give 8 &
        // 12 = 8, which is above 0.
        return (functionCode & functionCodes) > 0;
    }

    /**
     * Overwrites (append false) the file named by the prefix alone; any exception, including an
     * unsupported model from getDataDir, returns false.
     */
    public static boolean saveConfig(FunctionInfo config) {
        FileOutputStream out = null;
        try {
            File file = new File(getDataDir() + "/" + AUTH_FILE_PREFIX);
            out = new FileOutputStream(file, false);
            out.write(TripleDesCodec.encrypt(JsonUtils.toJson(config)).getBytes("UTF-8"));
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                    out = null;
                }
            } catch (IOException e) {
            }
        }
        // Runs only after a successful write and close, giving all users read and write permission
        // on the file through a shell command.
        CommandRunner.run("chmod 666 " + getDataDir() + "/" + AUTH_FILE_PREFIX);
        return true;
    }

    public static boolean authFileExists() {
        File file = new File(getDataDir() + "/" + AUTH_FILE_PREFIX);
        // Checks only the exact prefix name, not the pattern that loadDefaultConfig accepts.
        return file.exists() && !file.isDirectory();
    }

    public static FunctionInfo loadDefaultConfig() {
        // The regex accepts the prefix followed by any run of non-whitespace characters, including
        // none.
        return loadConfig(getDataDir(), AUTH_FILE_PREFIX + "\\S{0,}");
    }

    public static FunctionInfo loadFromExternalStorage() {
        // Uses the external storage root, which does not depend on the product model, so
        // getDataDir is not consulted here.
        return loadConfig(Environment.getExternalStorageDirectory().getPath(), AUTH_FILE_PREFIX + "\\S{0,}");
    }

    public static boolean deleteConfig() {
        // Returns File.delete's result, which is false when no file exists.
        return new File(getDataDir() + "/" + AUTH_FILE_PREFIX).delete();
    }

    @Override
    public long getFunctionsCode() {
        return functionCodes;
    }

    @Override
    public boolean isHaveModule(StModuleManager.IStModuleManager.STModuleType module) {
        long code = 0;
        if(functionCodes==0L){
            return false;
        }
        switch (module) {
            case H:
                code = ModuleFlags.FLAG_8;
                break;
            case N:
                code = ModuleFlags.FLAG_8388608;
                break;
            case X:
                code = ModuleFlags.FLAG_16;
                break;

            case G:
                code = ModuleFlags.FLAG_4;
                break;

            case G1577:
                code = ModuleFlags.FLAG_1048576;
                break;

            case A:
                code = ModuleFlags.FLAG_1;
                break;
            case B:
                code = ModuleFlags.FLAG_2;
                break;

            case S:
                code = ModuleFlags.FLAG_32;
                break;

            case Q:
                code = ModuleFlags.FLAG_64;
                break;

            case D:
                code = ModuleFlags.FLAG_2048;
                break;

            case O:
                code = ModuleFlags.FLAG_4096;
                break;

            case F:
                code = ModuleFlags.FLAG_8192;
                break;
            case W:
                code = ModuleFlags.FLAG_32768;
                break;
            case E:
                code = ModuleFlags.FLAG_16384;
                break;

            case T:
                code = ModuleFlags.FLAG_65536;
                break;
            case OSimulation:
                code = ModuleFlags.FLAG_16777216;
                break;

            case Zero:
                code = ModuleFlags.FLAG_131072;
                break;
            case Voip:
                code = ModuleFlags.FLAG_4194304;
                break;

            case P:
                code = ModuleFlags.FLAG_536870912;
                break;
            default:
                throw new UnsupportedOperationException("不能识别的型号");
        }
        return hasFunction(code);
    }


    /**
     * Compiles the pattern once and tests each name with matches(), so partial matches are
     * rejected.
     */
    private static class PatternFileFilter implements FilenameFilter {
        private Pattern pattern;

        PatternFileFilter(String pattern) {
            this.pattern = Pattern.compile(pattern);
        }

        @Override
        public boolean accept(File dir, String filename) {
            return pattern.matcher(filename).matches();
        }
    }

    @Override
    public void reloadConfig() throws IOException, InterruptedException {
        final FunctionRegisterManager functionRegisterManager = new FunctionRegisterManager();

        functionCodes = functionRegisterManager.getTimeout();
    }
}

/*
 * Controls the device's network interfaces by running ifconfig, route and ndc commands and by
 * reading and writing system properties, with the behaviour chosen per product model reported by
 * SystemOper. Three nested controllers hold the per-interface reads: the Ethernet one parses
 * ifconfig and route output for eth0, the Wi-Fi one reads the eth0 and dhcpConfig property groups,
 * and the PPP one reads ppp0 properties. The public static entry points are synchronized on the
 * class, so static configuration, DNS changes, dialing, DHCP and eth0 power-up made through them
 * run one at a time. Static configuration, DHCP and dialing are handed to NetConfigurator,
 * NetworkConfigurator and PppoeDialer, while the controllers' eth0 and ppp0 gateway changes go
 * through setGatewayForInterface.
 */
package app.netcard;

import android.os.SystemClock;

import app.device.system.SystemOper;
import com.ralvivan.support.util.ParallelTasks;
import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.util.CommandRunner;
import app.net.NetworkUtil;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.List;

public class NetCardManager {
    private static final String TAG = "NCardManager";
    /**
     * The controllers have private constructors and no fields, so these package-visible instances
     * are the ones NetConfigHelper and the static methods here use.
     */
    static final PppController pppController = new PppController();
    static final WifiController wifiController = new WifiController();
    static final EthernetController ethController = new EthernetController();

    /**
     * The IP, mask, MAC and gateway getters rerun ifconfig or route on each call and parse the
     * text, returning an empty string when the field is absent; the DNS getters read properties
     * instead.
     */
    public static final class EthernetController {
        private EthernetController() {
        }

        /**
         * ST306B, ST307 and ST317 keep eth0 DNS in the eth0 property group, while ST327 reports
         * the global DNS property; any other model throws IllegalStateException.
         */
        public final String getDns1() {
            switch (SystemOper.getInstance().getProductModel()) {
                case ST306B:
                case ST307:
                case ST317:
                    return SystemPropertyUtil.netConfig.eth0Settings.getDns1();
                case ST327:
                    return getDefaultDns1();
                default:
                    throw new IllegalStateException();
            }
        }

        /**
         * Replaces eth0's default route; see setGatewayForInterface for the empty, invalid and
         * null-argument rules.
         */
        public final boolean setEthGateway(String gateway) {
            return setGatewayForInterface(NetInterface.Eth0, gateway);
        }

        // 命令无输出时返回true
        public boolean configureEth0(String ip, String mask) {
            // A mask needs an ip, both null is a no-op that reports success, and a non-null ip or
            // mask that is not IPv4 throws IllegalArgumentException before any command runs; a
            // null mask with a valid ip is passed through as null.
            if ((ip == null) && (mask != null)) {
                throw new IllegalArgumentException();
            }

            if (ip == null) {
                return true;
            }

            if (!NetworkUtil.isIpv4Address(ip)) {
                throw new IllegalArgumentException();
            }

            if ((mask != null) && (!NetworkUtil.isIpv4Address(mask))) {
                throw new IllegalArgumentException();
            }

            // This passes ip and mask to configureEth0, and any console output counts as a failure.
            List<String> outputList = BusyBox.Ifconfig.configureEth0(ip, mask);
            return (outputList.size() <= 0);
        }

        /**
         * Same model split as getDns1, for the second DNS server.
         */
        public final String getDns2() {
            switch (SystemOper.getInstance().getProductModel()) {
                case ST306B:
                case ST307:
                case ST317:
                    return SystemPropertyUtil.netConfig.eth0Settings.getDns2();
                case ST327:
                    return getDefaultDns2();
                default:
                    throw new IllegalStateException();
            }
        }

        public void bringDown() {
            BusyBox.Ifconfig.Eth0.bringDown();
        }

        public String getGateway() {
            return getDefaultGateway(NetInterface.Eth0);
        }

        public String getIp() {
            String ip = "";
            List<String> outputList = BusyBox.Ifconfig.getEth0Info();
            int size = outputList.size();
            String line;
            if (size > 0) {
                for (int index = 0; index < size; ++index) {
                    line = outputList.get(index).trim();
                    if (!line.startsWith("inet addr:")) {
                        continue;
                    }
                    // Splitting on single spaces leaves empty tokens where spaces are doubled;
                    // they never start with "addr:", so they are passed over.
                    String[] temp = line.split(" ");
                    for (int jndex = 0, len = temp.length; jndex < len; ++jndex) {
                        line = temp[jndex];
                        line = line.trim();
                        if (line.startsWith("addr:")) {
                            // 返回实例IP地址
                            ip = line.substring(temp[jndex].indexOf(':') + 1);
                        }
                    }
                    // 返回实例IP地址
                    return ip;
                }
            }
            return ip;
        }

        /**
         * Returns the trimmed text after the first "HWaddr" on the first output line containing
         * it, so "eth0  Link encap:Ethernet  HWaddr 00:11:22:33:44:55" gives "00:11:22:33:44:55";
         * anything printed after the MAC on that line would be kept too, and an empty string means
         * no line had the marker.
         */
        public String getMacAddress() {
            List<String> stringConsole = BusyBox.Ifconfig.getEth0Info();

            if (stringConsole.size() > 0) {
                for (String s : stringConsole) {
                    String[] temp = s.split("HWaddr");
                    if (temp.length > 1) {
                        // 根据HWaddr分离MAC地址
                        String macAddress = temp[1].trim();
                        return macAddress;
                    }
                }
            }
            return "";
        }

        public String getNetmask() {
            String mask = "";
            List<String> outputList = BusyBox.Ifconfig.getEth0Info();
            int size = outputList.size();
            String line;
            if (size > 0) {
                for (int index = 0; index < size; ++index) {
                    line = outputList.get(index).trim();
                    if (!line.startsWith("inet addr:")) {
                        continue;
                    }
                    String[] temp = line.split(" ");
                    for (int jndex = 0, len = temp.length; jndex < len; ++jndex) {
                        line = temp[jndex];
                        line = line.trim();
                        if (line.startsWith("Mask:")) {
                            mask = line.substring(temp[jndex].indexOf(':') + 1);
                        }
                    }
                    return mask;//返回子网掩码
                }
            }
            return mask;
        }

        /**
         * ensureNetworkReady calls this repeatedly while waiting for eth0 to report powered.
         */
        public void bringUp() {
            BusyBox.Ifconfig.Eth0.bringUp();
        }
    }

    /**
     * On ST306B, ST307 and ST317 the DNS calls here read and write the eth properties.
     * clearEth0Dns clears the eth DNS values on all four models.
     */
    public static final class WifiController {
        private WifiController() {
        }

        /**
         * Writes empty strings rather than leaving the values untouched; any model outside the
         * four throws IllegalStateException before writing.
         */
        public void clearEth0Dns() {
            switch (SystemOper.getInstance().getProductModel()) {
                case ST306B:
                case ST307:
                case ST317:
                case ST327:
                    SystemPropertyUtil.netConfig.eth0Settings.setDns1("");
                    SystemPropertyUtil.netConfig.eth0Settings.setDns2("");
                    return;

                default:
                    throw new IllegalStateException();
            }
        }

        /**
         * On any model other than ST306B, ST307 and ST317, ST327 included, the call returns
         * without writing and without an error.
         */
        @Deprecated
        public final void setWifiDns1(String dns1) {
            switch (SystemOper.getInstance().getProductModel()) {
                case ST306B:
                case ST307:
                case ST317:
                    SystemPropertyUtil.netConfig.eth0Settings.setDns1(dns1);
                    return;

                default:
                    return;
            }
        }

        /**
         * Unlike EthernetController.getDns1, ST327 reads the dhcpConfig eth0 group here rather
         * than the global DNS value.
         */
        public final String getDns1() {
            switch (SystemOper.getInstance().getProductModel()) {
                case ST306B:
                case ST307:
                case ST317:
                    return SystemPropertyUtil.netConfig.eth0Settings.getDns1();
                case ST327:
                    return SystemPropertyUtil.dhcpConfig.eth0Settings.getDns1();
                default:
                    throw new IllegalStateException();
            }
        }

        /**
         * Same silent no-op outside ST306B, ST307 and ST317 as setWifiDns1.
         */
        @Deprecated
        public final void setWifiDns2(String dns2) {
            switch (SystemOper.getInstance().getProductModel()) {
                case ST306B:
                case ST307:
                case ST317:
                    SystemPropertyUtil.netConfig.eth0Settings.setDns2(dns2);
                    return;

                default:
                    return;
            }
        }

        public final String getDns2() {
            switch (SystemOper.getInstance().getProductModel()) {
                case ST306B:
                case ST307:
                case ST317:
                    return SystemPropertyUtil.netConfig.eth0Settings.getDns2();
                case ST327:
                    return SystemPropertyUtil.dhcpConfig.eth0Settings.getDns2();
                default:
                    throw new IllegalStateException();
            }
        }

        /**
         * Only ST327 has an answer, read from the dhcpConfig eth0 group; every other model, listed
         * or not, throws IllegalStateException, so callers must check the model first.
         */
        public final String getIp() {
            switch (SystemOper.getInstance().getProductModel()) {
                case ST306B:
                case ST307:
                case ST317:
                    throw new IllegalStateException();
                case ST327:
                    return SystemPropertyUtil.dhcpConfig.eth0Settings.getIpAddress();
                default:
                    throw new IllegalStateException();
            }
        }

        /**
         * Same ST327-only rule as getIp.
         */
        public final String getNetmask() {
            switch (SystemOper.getInstance().getProductModel()) {
                case ST306B:
                case ST307:
                case ST317:
                    throw new IllegalStateException();
                case ST327:
                    return SystemPropertyUtil.dhcpConfig.eth0Settings.getNetmask();
                default:
                    throw new IllegalStateException();
            }
        }

        /**
         * Same ST327-only rule as getIp.
         */
        public final String getGateway() {
            switch (SystemOper.getInstance().getProductModel()) {
                case ST306B:
                case ST307:
                case ST317:
                    throw new IllegalStateException();
                case ST327:
                    return SystemPropertyUtil.dhcpConfig.eth0Settings.getGateway();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * Each getter reads a ppp0 property directly, with no model check and no command run.
     */
    public static final class PppController {
        private PppController() {
        }

        public final String getDns1() {
            return SystemPropertyUtil.netConfig.ppp0Settings.getDns1();
        }

        /**
         * Replaces ppp0's default route under the rules of setGatewayForInterface.
         */
        public final boolean setPppGateway(String gateway) {
            return setGatewayForInterface(NetInterface.Ppp0, gateway);
        }

        public final String getDns2() {
            return SystemPropertyUtil.netConfig.ppp0Settings.getDns2();
        }

        public final String getIp() {
            return SystemPropertyUtil.netConfig.ppp0Settings.getLocalIp();
        }

        /**
         * NetConfigHelper.getPppNetCfg reports this remote address as the gateway.
         */
        public final String getRemoteIp() {
            return SystemPropertyUtil.netConfig.ppp0Settings.getRemoteIp();
        }
    }

    /**
     * Returned by NetworkConfigurator.configure; NetConfigHelper.startDhcp reports anything other
     * than Success as error 272.
     */
    public enum DhcpResult {
        Error_Timeout,
        Success,
    }

    /**
     * NetConfigHelper.applyNetCfg maps these to callback codes: netmask 257, gateway 258, DNS1
     * 259, DNS2 260, while the IP check and the eth0 IP or mask failure fall to the default 256.
     */
    public enum NetCfgResult {
        Success,
        Error_ParameterCheck_InvalidIp,
        Error_ParameterCheck_InvalidNetmask,
        Error_ParameterCheck_InvalidGateway,
        Error_ParameterCheck_InvalidDns1,
        Error_ParameterCheck_InvalidDns2,
        Error_Process_Eth0IPAndOrNetmaskCannotSet,
        Error_Process_GatewayCannotSet,
        Error_Process_Dns1CannotSet,
        Error_Process_Dns2CannotSet,
    }

    /**
     * NetConfigHelper.startPppoeDial reports a failed dial with ordinal() as its error code, so
     * declaration order is part of that contract: EXIT_OK is 0 and EXIT_CONNECT_FAILED is 8, and
     * inserting or reordering constants changes the codes callers see.
     */
    public enum PppoeExitCode {
        EXIT_OK, EXIT_FATAL_ERROR, EXIT_OPTION_ERROR, EXIT_NOT_ROOT, EXIT_NO_KERNEL_SUPPORT, EXIT_USER_REQUEST, EXIT_LOCK_FAILED, EXIT_OPEN_FAILED, EXIT_CONNECT_FAILED, EXIT_PTYCMD_FAILED, EXIT_NEGOTIATION_FAILED, EXIT_PEER_AUTH_FAILED, EXIT_IDLE_TIMEOUT, EXIT_CONNECT_TIME, EXIT_CALLBACK, EXIT_PEER_DEAD, EXIT_HANGUP, EXIT_LOOPBACK, EXIT_INIT_FAILED, EXIT_AUTH_TOPEER_FAILED, EXIT_TRAFFIC_LIMIT, EXIT_CNID_AUTH_FAILED,
    }

    /**
     * Like the other synchronized static methods it locks NetCardManager.class, so it waits for
     * any other entry point here, such as ensureNetworkReady with its multi-second sleeps.
     */
    public static synchronized NetCfgResult setNetCfg(String ip, String netmask, String gateway, String dns1, String dns2) throws NetCardException {
        return NetConfigurator.setStaticConfig(ip, netmask, gateway, dns1, dns2);
    }

    /**
     * Delegates to the Ethernet controller, so it follows the same per-model rules and throws on
     * models other than the four listed there.
     */
    public static synchronized String getDns1() {
        return ethController.getDns1();
    }

    /**
     * A null list is ignored; each line is logged at error level under TAG.
     */
    private static void logLines(List<String> lines) {
        if (lines != null) {
            for (String line : lines) {
                SenterLog.error(TAG, line);
            }
        }
    }

    public static synchronized boolean setGateway(String gateway) {
        return NetConfigurator.setGateway(gateway);
    }

    public static synchronized boolean setDnsServers(String dns1, String dns2) {
        return NetConfigurator.setDnsServers(dns1, dns2);
    }

    public static final synchronized PppoeExitCode dialPppoe(String user, String pin) throws NetCardException, InterruptedException {
        return PppoeDialer.dial(user, pin);
    }

    public static synchronized String getDns2() {
        return ethController.getDns2();
    }

    public static synchronized String getGateway() {
        return ethController.getGateway();
    }

    /**
     * Null means keep and empty means clear: both null returns at once, an empty value skips the
     * IPv4 check, and any other invalid value throws IllegalArgumentException before anything is
     * written. On ST306B, ST307 and ST317 only the non-null values are stored in the global DNS
     * properties.
     */
    static synchronized void setDns(String dns1, String dns2) {
        if ((dns1 == null) && (dns2 == null)) {
            return;
        }

        if ((dns1 != null) && (!dns1.isEmpty()) && (!NetworkUtil.isIpv4Address(dns1))) {
            throw new IllegalArgumentException();
        }

        if ((dns2 != null) && (!dns2.isEmpty()) && (!NetworkUtil.isIpv4Address(dns2))) {
            throw new IllegalArgumentException();
        }

        switch (SystemOper.getInstance().getProductModel()) {
            case ST306B:
            case ST307:
            case ST317:
                if (dns1 != null) {
                    SystemPropertyUtil.netConfig.setDns1(dns1);
                }

                if (dns2 != null) {
                    SystemPropertyUtil.netConfig.setDns2(dns2);
                }

                return;

            case ST327:
                if (dns1 == null) {
                    dns1 = getDefaultDns1();
                }

                if (dns2 == null) {
                    dns2 = getDefaultDns2();
                }

                // The four resolver commands run in this order, before the property writes, and
                // their return values are not used.
                CommandRunner.run("ndc resolver setifdns eth0 \"\" " + dns1 + " " + dns2);
                CommandRunner.run("ndc resolver flushif eth0");
                CommandRunner.run("ndc resolver setdefaultif eth0");
                CommandRunner.run("ndc resolver flushdefaultif");

                // Final copies are needed because the anonymous Runnables may only capture final
                // locals, and dns1 and dns2 may have been reassigned above.
                final String dns1Final = dns1;
                final String dns2Final = dns2;
                // The five property writes are handed to ParallelTasks.runAll together, so no write
                // may depend on another's order.
                ParallelTasks.runAll(new Runnable() {
                    @Override
                    public void run() {
                        SystemPropertyUtil.netConfig.setDns1(dns1Final);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        SystemPropertyUtil.netConfig.setDns2(dns2Final);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // The recover flag is set at most once, and only while checkEth0Powered() is true.
                        if (NetworkSettings.isRecoverDns()) {
                            return;
                        }

                        if (!SystemOper.getInstance().checkEth0Powered()) {
                            return;
                        }

                        NetworkSettings.setRecoverDns(true);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        NetworkSettings.setPersistDns1(dns1Final);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        NetworkSettings.setPersistDns2(dns2Final);
                    }
                });

                return;
        }

        // Reached only by models outside the four cases, since every case returns.
        throw new IllegalStateException();
    }

    /**
     * Stops the network card on every model; only ST317 and ST327 also clear NetworkSettings and
     * then block for 2000 ms while holding the class lock.
     */
    public static synchronized void resetEthernet() {
        SystemOper systemOper = SystemOper.getInstance();
        systemOper.stopNetcard();

        SystemOper.ProductModel model = systemOper.getProductModel();
        if (model == SystemOper.ProductModel.ST317 || model == SystemOper.ProductModel.ST327) {
            NetworkSettings.clearAll();
            SystemClock.sleep(2000);
        }
    }

    /**
     * Returns at once when eth0 already reports powered. Models outside the four get one start
     * attempt and an immediate recheck; for the four, settings are cleared before starting and the
     * check is retried with waits, throwing NetCardException if eth0 is still unpowered after the
     * last one.
     */
    public static synchronized void ensureNetworkReady() throws NetCardException {
        SystemOper systemOper = SystemOper.getInstance();

        SystemOper.ProductModel model = systemOper.getProductModel();
        if (model != SystemOper.ProductModel.ST307 && model != SystemOper.ProductModel.ST306B
                && model != SystemOper.ProductModel.ST317 && model != SystemOper.ProductModel.ST327) {
            if (!systemOper.checkEth0Powered()) {
                systemOper.startNetcard();

                if (!systemOper.checkEth0Powered()) {
                    throw new NetCardException();
                }
            }
        } else if (!systemOper.checkEth0Powered()) {
            NetworkSettings.clearAll();
            systemOper.startNetcard();
            SystemClock.sleep(5000);

            // After the fixed five-second wait this polls at most three more times, one second
            // apart (i from 0 to 2), stopping early once powered.
            for (int i = 0; (i <= 2) && (!systemOper.checkEth0Powered()); ++i) {
                SystemClock.sleep(1000);
            }

            if (!systemOper.checkEth0Powered()) {
                // Up to four bringUp attempts, each followed by a 500 ms wait and a recover-DNS
                // flag write, stopping on the first powered check; at worst the method sleeps 5000
                // + 3 × 1000 + 4 × 500 = 10000 ms before throwing.
                for (int i = 0; i <= 3; ++i) {
                    ethController.bringUp();
                    SystemClock.sleep(500);
                    NetworkSettings.setRecoverDns(true);

                    if (systemOper.checkEth0Powered()) {
                        break;
                    }
                }
            }

            if (systemOper.checkEth0Powered()) {
                return;
            }

            throw new NetCardException();
        }
    }

    /**
     * Runs DHCP under the class lock; NetConfigHelper.startDhcp calls
     * NetworkConfigurator.configure directly instead, so that path does not take this lock.
     */
    public static final synchronized DhcpResult getDhcpResult() throws NetCardException, InterruptedException {
        return NetworkConfigurator.configure();
    }

    /**
     * Maps each interface to the device name that route and ifconfig print, which
     * getDefaultGateway compares and setGatewayForInterface passes to the route commands.
     */
    private static enum NetInterface {
        Eth0("eth0"),
        Wlan0("wlan0"),
        Ppp0("ppp0");

        private final String name;

        NetInterface(String name) {
            this.name = name;
        }

        private String getName() {
            return this.name;
        }
    }

    /**
     * Global DNS properties, used as the ST327 fallback in setDns and as the ST327 answer in
     * EthernetController.
     */
    static String getDefaultDns1() {
        return SystemPropertyUtil.netConfig.getDns1();
    }

    static String getDefaultDns2() {
        return SystemPropertyUtil.netConfig.getDns2();
    }

    private static String getDefaultGateway(NetInterface in) {
        String iName = in.getName();
        List<String> rst = BusyBox.getRouteOutput();
        int retListSize = rst.size();
        List<String> tmpArray = new ArrayList<String>();
        String defualtIp = "";
        if (retListSize > 0) {
            for (int i = 0; i < retListSize; ++i) {
                String s = rst.get(i);
                String[] arr = s.split(" ");
                // Reused for every line, so it must be cleared before collecting that line's
                // tokens.
                tmpArray.clear();
                if (arr.length > 0) {
                    for (int j = 0; j < arr.length; ++j) {
                        if ("".equals(arr[j]))
                            continue;
                        tmpArray.add(arr[j].trim());
                    }
                    if ("default".equals(tmpArray.get(0))) {
                        if (tmpArray.get(7).equals(iName)) {
                            defualtIp = tmpArray.get(1);
                        }
                    }
                }
            }
        }
        return defualtIp.trim();
    }

    /**
     * A null interface returns true without touching routes, and gw must not be null. An empty
     * gateway only deletes the interface's default route and returns true; a valid IPv4 gateway
     * deletes the old default route and returns whether adding the new one succeeded; anything
     * else throws IllegalArgumentException before any route change.
     */
    private static boolean setGatewayForInterface(NetInterface in, String gw) {
        if (in == null) {
            return true;
        }

        String iName = in.getName();
        if (gw.isEmpty() || NetworkUtil.isIpv4Address(gw)) {
            // Deleting first means the interface is left with no default route if the add then
            // fails.
            BusyBox.Route.deleteDefaultRoute(iName);
            if (gw.isEmpty()) {
                return true;
            } else {
                return BusyBox.Route.addDefaultRoute(gw, iName);
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Builds a new table on each call: lines are trimmed and split on runs of whitespace, only
     * lines with exactly eight fields are kept, and the header whose first field is Destination in
     * any case is skipped.
     */
    private static final RouteTable parseRouteTable() {
        List<String> stringConsole = BusyBox.getRouteOutput();
        RouteTable cachedRouteTable = new RouteTable();

        for (int i = 0; i < stringConsole.size(); ++i) {
            String line = stringConsole.get(i);
            if (line == null) {
                continue;
            }
            line = line.trim();
            String[] fields = line.split("\\s+");
            if (fields.length != 8) {
                continue;
            }
            if (fields[0].toUpperCase().equals("Destination".toUpperCase())) {
                continue;
            }

            String destination = fields[0];
            String gateway = fields[1];
            String genmask = fields[2];
            String flags = fields[3];
            String metric = fields[4];
            String ref = fields[5];
            String use = fields[6];
            String iface = fields[7];

            cachedRouteTable.addRoute(new RouteTable.RouteEntry(destination, gateway, genmask, flags, metric, ref, use, iface));
        }

        return cachedRouteTable;
    }

    /**
     * Holds entries in route-output order; the gateway lookups return the first matching default
     * route, so that order decides which gateway wins.
     */
    private static final class RouteTable {
        private final ArrayList<RouteEntry> routes = new ArrayList<RouteEntry>();

        private void addRoute(RouteEntry route) {
            this.routes.add(route);
        }

        /**
         * Returns the gateway of the first default route on rmnet0, ignoring case, whose gateway
         * is IPv4; null, not an empty string, when none matches.
         */
        public String getRmnetGateway() {
            for (int i = 0; i < this.routes.size(); ++i) {
                RouteEntry route = this.routes.get(i);
                if ((route.isDefaultRoute())
                        && ("rmnet0".equalsIgnoreCase(route.iface))
                        && (NetworkUtil.isIpv4Address(route.gateway))) {
                    return route.gateway;
                }
            }

            return null;
        }

        /**
         * Returns a copy, so callers cannot add or remove entries in this table.
         */
        public ArrayList<RouteEntry> getRoutes() {
            return new ArrayList<RouteEntry>(this.routes);
        }

        /**
         * Same first-match rule as getRmnetGateway, for wlan0.
         */
        public String getWlanGateway() {
            for (int i = 0; i < this.routes.size(); ++i) {
                RouteEntry route = this.routes.get(i);
                if ((route.isDefaultRoute())
                        && ("wlan0".equalsIgnoreCase(route.iface))
                        && (NetworkUtil.isIpv4Address(route.gateway))) {
                    return route.gateway;
                }
            }

            return null;
        }

        @Override
        public String toString() {
            return this.routes.toString();
        }

        public static final class RouteEntry {
            public final String destination;
            public final String gateway;
            public final String genmask;
            public final String iface;
            public final String flags;
            public final String metric;
            public final String ref;
            public final String use;

            /**
             * Every field is trimmed, so none of the arguments may be null.
             */
            private RouteEntry(String destination, String gateway, String genmask, String flags, String metric, String ref, String use, String iface) {
                this.destination = destination.trim();
                this.gateway = gateway.trim();
                this.genmask = genmask.trim();
                this.flags = flags.trim();
                this.metric = metric.trim();
                this.ref = ref.trim();
                this.use = use.trim();
                this.iface = iface.trim();
            }

            public String getIface() {
                return this.iface;
            }

            public boolean isDefaultRoute() {
                return "default".equalsIgnoreCase(this.destination);
            }

            @Override
            public String toString() {
                return "destination:" + this.destination + " gateway:" + this.gateway + " genmask:" + this.genmask + " flags:" + this.flags + " metric:" + this.metric + " ref:" + this.ref + " use:" + this.use + " iface:" + this.iface;
            }
        }
    }
}

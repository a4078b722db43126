/*
 * Keeps one shared instance per statistics table and hands it out by command string or by table
 * type. getTableByCommand creates a table on its first request for that command, using the row
 * list passed then. Later calls return the same instance and ignore any new list. getTable only
 * returns instances already created, so it gives null until the matching command has been
 * requested. reset drops every instance, so the next command lookup builds fresh tables.
 */
package broadcom.phy;

import java.util.List;
import java.util.Map;

public class DslStatsRegistry {
    public static final String ERROR_COMMAND = "BROADCOM_COMM_DSL_ERR";
    public static final String MODEM_CONDITION_COMMAND = "BROADCOM_COMM_DSL_MODEM_CONDITION";
    public static final String STATS_COMMAND = "adsl info --stats";
    public static final String BITS_COMMAND = "adsl info --Bits";
    public static final String WAN_COMMAND = "wan show";
    private static GeneralStatsTable generalTable;
    private static BitLoadingTable bitsTable;
    private static ErrorCountersTable errorTable;
    private static ConnectionStatusTable statusTable;
    private static AtmPvcTable pvcTable;

    /**
     * getTable has no case for idGetAtmVcIntf. The PVC table is reached only through
     * getTableByCommand with WAN_COMMAND.
     */
    public enum DslTableType {
        idDslBit,
        idDslParams,
        idDslConfig,
        idDslParamsErr,
        idGetAtmVcIntf
    }

    public static DslStatsTable getTable(DslTableType eType) {
        switch (eType) {
            case idDslConfig:
                return statusTable;
            case idDslParams:
                return generalTable;
            case idDslBit:
                return bitsTable;
            case idDslParamsErr:
                return errorTable;
            default:
                return null;
        }
    }

    /**
     * Commands match exactly and case-sensitively. An unknown command returns null and creates
     * nothing, and a null command throws NullPointerException at the first equals.
     */
    public static DslStatsTable getTableByCommand(String command, List<Map<String, Object>> rows) {
        if (command.equals(STATS_COMMAND)) {
            if (generalTable == null) {
                generalTable = new GeneralStatsTable(rows);
            }
            return generalTable;
        } else if (command.equals(ERROR_COMMAND)) {
            if (errorTable == null) {
                errorTable = new ErrorCountersTable(rows);
            }
            return errorTable;
        } else if (command.equals(MODEM_CONDITION_COMMAND)) {
            if (statusTable == null) {
                statusTable = new ConnectionStatusTable(rows);
            }
            return statusTable;
        } else if (command.equals(BITS_COMMAND)) {
            if (bitsTable == null) {
                bitsTable = new BitLoadingTable(rows);
            }
            return bitsTable;
        } else if (!command.equals(WAN_COMMAND)) {
            return null;
        } else {
            if (pvcTable == null) {
                pvcTable = new AtmPvcTable(rows);
            }
            return pvcTable;
        }
    }

    public static void reset() {
        pvcTable = null;
        bitsTable = null;
        generalTable = null;
        statusTable = null;
        errorTable = null;
    }
}

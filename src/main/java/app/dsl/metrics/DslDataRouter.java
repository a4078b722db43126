/*
 * Hands out one parser instance per device command, creating it on first request and keeping it in
 * a static field so later requests reuse it. forCommand is the only path that creates parsers.
 * forQuery maps a QueryType onto the same fields and returns null until forCommand has built that
 * parser. clearCache nulls every field, so the next forCommand call builds fresh instances. All
 * state is static and shared by every caller.
 */
package app.dsl.metrics;

import java.util.List;
import java.util.Map;

public class DslDataRouter {

    public static final String STATS_COMMAND = "adsl info --stats";
    public static final String BITS_COMMAND = "adsl info --Bits";
    public static final String WAN_SHOW_COMMAND = "wan show";
    public static final String QLN_COMMAND = "adsl info --QLN";
    public static final String HLOG_COMMAND = "adsl info --Hlog";
    public static final String PROFILE_COMMAND = "adsl profile --show";
    public static final String VENDOR_COMMAND = "adsl info --vendor";// DSLAM INFO
    public static final String SNR_COMMAND = "adsl info --SNR";
    public static final String PB_PARAMS_COMMAND = "adsl info --pbParams";
    /**
     * forCommand matches these two keys exactly like the command strings above, selecting the
     * condition parser and the error-counter parser.
     */
    public static final String MODEM_CONDITION_KEY = "BROADCOM_COMM_DSL_MODEM_CONDITION";
    public static final String DSL_ERR_KEY = "BROADCOM_COMM_DSL_ERR";

    /**
     * Each field holds the single parser for its command. It is null until forCommand creates it,
     * and null again after clearCache.
     */
    private static DslStatusParser statsCache;
    private static BitsTable bitsCache;
    private static ErrorCounters errorCache;
    private static OperStatusParser conditionCache;

    private static PvcParser wanCache;
    private static ProfileList profileCache;
    private static ToneBitsParser snrCache;
    private static DslamInfo dslamCache;
    private static VdslBandStatus pbCache;

    private static BitsDetailed hlogCache;
    private static ToneSnrParser qlnCache;

    /**
     * Each constant selects one cached parser in forQuery, and a constant without a case there
     * makes forQuery return null.
     */
    public enum QueryType {
        idDslBit,
        idDslParams,
        idDslConfig,
        idDslParamsErr,
        idGetAtmVcIntf,
        idGetDSLmode,
        idDslSNR,
        idGetDslam,
        idPbParams,
        idDslHlog,
    }

    /**
     * Each case reads the field that forCommand fills for the matching command; for example,
     * idDslSNR returns the parser created for SNR_COMMAND. The QLN parser has no QueryType and is
     * reachable only through forCommand.
     */
    public static BaseDslParser forQuery(QueryType query) {
        BaseDslParser parser = null;
        switch (query) {
            case idDslConfig:
                parser = conditionCache;
                break;
            case idDslParams:
                parser = statsCache;
                break;
            case idDslBit:
                parser = bitsCache;
                break;
            case idDslParamsErr:
                parser = errorCache;
                break;
            case idGetAtmVcIntf:
                parser = wanCache;
                break;
            case idGetDSLmode:
                parser = profileCache;
                break;
            case idDslSNR:
                parser = snrCache;
                break;
            case idGetDslam:
                parser = dslamCache;
                break;
            case idPbParams:
                parser = pbCache;
                break;
            case idDslHlog:
                parser = hlogCache;
                break;
        }
        return parser;
    }

    /**
     * Matches command with exact, case-sensitive equals, so spacing must match the constants. An
     * unknown command returns null, and a null command throws NullPointerException. The errors
     * list only reaches a parser when it is first created, so later calls keep the list from that
     * first call.
     */
    public static BaseDslParser forCommand(String command, List<Map<String, Object>> errors) {
        if (command.equals(STATS_COMMAND)) {
            if (statsCache == null)
                statsCache = new DslStatusParser(errors);
            return statsCache;
        }
        if (command.equals(DSL_ERR_KEY)) {
            if (errorCache == null)
                errorCache = new ErrorCounters(errors);
            return errorCache;
        }
        if (command.equals(MODEM_CONDITION_KEY)) {
            if (conditionCache == null)
                conditionCache = new OperStatusParser(errors);
            return conditionCache;
        }
        if (command.equals(BITS_COMMAND)) {
            if (bitsCache == null)
                bitsCache = new BitsTable(errors);
            return bitsCache;
        }
        if (command.equals(WAN_SHOW_COMMAND)) {
            if (wanCache == null)
                wanCache = new PvcParser(errors);
            return wanCache;
        }
        if (command.equals(VENDOR_COMMAND)) {
            if (dslamCache == null)
                dslamCache = new DslamInfo(errors);
            return dslamCache;
        }

        if (command.equals(SNR_COMMAND)) {
            if (snrCache == null)
                snrCache = new ToneBitsParser(errors);
            return snrCache;
        }

        if (command.equals(PB_PARAMS_COMMAND)) {
            if (pbCache == null)
                pbCache = new VdslBandStatus(errors);
            return pbCache;
        }

        if (command.equals(PROFILE_COMMAND)) {
            if (profileCache == null)
                profileCache = new ProfileList(errors);
            return profileCache;
        }

        // The Hlog command is served by BitsDetailed and QLN by ToneSnrParser, while SNR_COMMAND
        // builds a ToneBitsParser.
        if (command.equals(HLOG_COMMAND)) {
            if (hlogCache == null)
                hlogCache = new BitsDetailed(errors);
            return hlogCache;
        }

        if (command.equals(QLN_COMMAND)) {
            if (qlnCache == null)
                qlnCache = new ToneSnrParser(errors);
            return qlnCache;
        }

        return null;
    }

    /**
     * Drops every cached parser, QLN included. The next forCommand call builds a fresh one
     * with the errors list it receives.
     */
    public static void clearCache() {
        wanCache = null;
        bitsCache = null;
        statsCache = null;
        conditionCache = null;
        errorCache = null;
        dslamCache = null;
        profileCache = null;
        pbCache = null;
        snrCache = null;
        hlogCache = null;
        qlnCache = null;
    }
}

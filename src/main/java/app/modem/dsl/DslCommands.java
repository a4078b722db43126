/*
 * Gathers the DSL protocol vocabulary as nested types and static constants: bit-flag and
 * sequential enums with lookups from a numeric identify, string keys for parsed values, parallel
 * label and key arrays, and command fragments that are joined into full modem command lines.
 * Vendor names here must match the literals used when choosing a driver and when reading a login
 * banner. The only mutable member is the static currentMode.
 */
package app.modem.dsl;

/**
 * Has no instance state. currentMode starts at 0 and is shared by the whole process.
 */
public class DslCommands {
    /**
     * Each identify is a distinct power of two, doubling from 0x01 up to 0x1000, apart from
     * UnkownData at 0.
     */
    public enum DataKind {

        /**
         * Zero is also the fallback of fromIdentify, so a stored 0 and an unknown value read back
         * the same.
         */
        UnkownData(0x00),
        Time(0x01),
        Condtion(0x02),
        // Params
        Params(0x04),
        // ErrorStatistics
        ErrorStatistics(0x08),
        // ChannelBits
        ChannelBits(0x10),
        // Pvc
        Pvc(0x20),

        Report(0x40),
        PbParam(0x80),
        ModemMode(0x100),
        DsLAN(0x200),
        SNRinfo(0x400),
        HLOGinfo(0x800),
        QLNinfo(0x1000);


        /**
         * Linear scan for an exact match, so only single flags resolve. A combined value such as
         * 0x05 (Time 0x01 plus Params 0x04), or any unlisted number, returns UnkownData.
         */
        public static DataKind fromIdentify(long identify) {
            DataKind[] values = DataKind.values();
            for (int i = 0; i < values.length; i++) {
                if (values[i].getIdentify() == identify) {
                    return values[i];
                }
            }
            return UnkownData;
        }

        public long getIdentify() {
            return identify;
        }

        private long identify = 0;

        DataKind(long id) {
            identify = id;
        }
    }

    public enum AdslMode {
        KeyAimMode,
        Multimode,
        Adsl2PlusAuto;
    }


    /**
     * Also single-bit identifies, one per constant, running from 0x01 to 0x8000.
     */
    public enum AdslStandard {
        Eight_a(0x01),
        Eight_b(0x2),
        Eight_c(0x4),
        Eight_d(0x8),
        twelve_a(0x10),
        twelve_b(0x20),
        seventeen_a(0x40),
        thirty_a(0x80),
        VDSL2(0x100),
        AnnexM(0x200),
        AnnexL(0x400),
        ADSL2Add(0x800),
        ADSL2(0x1000),
        T_one_lite(0x2000),
        G_lite(0x4000),
        G_Dmt(0x8000);

        private long identify = 0;

        AdslStandard(long id) {
            identify = id;
        }

        /**
         * Unlike the other lookups, an unmatched value falls back to VDSL2 (0x100) rather than to
         * an unknown constant; e.g. 0x03 returns VDSL2.
         */
        public static AdslStandard fromIdentify(long identify) {
            AdslStandard[] values = AdslStandard.values();
            for (int i = 0; i < values.length; i++) {
                if (values[i].getIdentify() == identify) {
                    return values[i];
                }
            }
            return VDSL2;
        }

        public long getIdentify() {
            return identify;
        }
    }

    /**
     * String keys grouped by the kind of data they label. Several groups reuse the same text:
     * "name" appears in three groups, and "phy_name", "phy_up" and "phy_down" appear in both phy
     * groups, so a key alone does not tell which group it came from.
     */
    public static class DslKeys {
        public static class WanKeys {
            // WanEntryKeys
            public static class WanEntryKeys {
                public static final String NAME_KEY = "name";
                public static final String VPI_KEY = "VPI";
                public static final String VCI_KEY = "VCI";
                public static final String STATE_KEY = "state";
                public static final String IP_KEY = "ip";
            }
        }

        public static class AttenuationKeys {
            public static class AttenuationEntryKeys {
                public static final String NAME_KEY = "name";
                public static final String ATTENUATION_KEY = "BandAttenuation";
                public static final String SNR_KEY = "BandSNR";
                public static final String TX_POWER_KEY = "TxPower";
            }
        }

        public static class ParamLabels {
            /**
             * Display labels, 40 entries, that line up position for position with ATTRIBUTE_KEYS
             * and with the ordinals of AttributeId. For example, position 36 is "Profile" in both
             * arrays and idProfile has ordinal 36. Keep all three lists in the same order when
             * adding or removing an entry.
             */
            public static final String[] ATTRIBUTE_LABELS = new String[]{
                "Whip",
                "Annex Type",
                "Standard",
                "Trellis coding",
                "Conn Standard",
                "Max Down Rate",
                "ExpExchSeq",
                "Framing structure",

                "TxAttenuation(dB)",
                "Coding Gain",
                "TxBinAdjust",
                "RxBinAdjust",
                "TxStartBin",
                "TxEndBin",
                "RxStartBin",
                "RxEndBin",
                "Fast Retrain",
                "Esc Fast Retrain",
                "MaxBits/bin On Rx",
                "Bit Swap",
                "Dual Latency",
                "Pmode",
                "Pilot Request",

                "Last Failed Status",
                "Oper Status",
                "Startup Progress",
                "AC Mode item",
                "AC Ttr R Offset",
                "AC Pilot Request",
                "EC Fdm Mode",
                "Auto SRA",
                "AutoSRA Sec/CRC",
                "AutoSRA Sec/FEC",
                "AutoSRA UpShftPerd",
                "SRA Pwr Mgmt Mode",
                "AutoSRA DnShftPerd",
                "Profile",
                "Adv Capability",
                "UpstreamBitswap",
                "Memory Mode"
            };

            /**
             * Each key follows from its label: spaces become underscores, '/' becomes "-By-" and
             * the "(dB)" suffix is dropped. For example, "AutoSRA Sec/CRC" becomes
             * "AutoSRA_Sec-By-CRC".
             */
            public static final String[] ATTRIBUTE_KEYS = new String[]{
                "Whip",
                "Annex_Type",
                "Standard",
                "Trellis_coding",
                "Conn_Standard",
                "Max_Down_Rate",
                "ExpExchSeq",
                "Framing_structure",

                "TxAttenuation",
                "Coding_Gain",
                "TxBinAdjust",
                "RxBinAdjust",
                "TxStartBin",
                "TxEndBin",
                "RxStartBin",
                "RxEndBin",
                "Fast_Retrain",
                "Esc_Fast_Retrain",
                "MaxBits-By-bin_On_Rx",
                "Bit_Swap",

                "Dual_Latency",
                "Pmode",
                "Pilot_Request",
                "Last_Failed_Status",

                "Oper_Status",
                "Startup_Progress",
                "AC_Mode_item",
                "AC_Ttr_R_Offset",
                "AC_Pilot_Request",
                "EC_Fdm_Mode",
                "Auto_SRA",
                "AutoSRA_Sec-By-CRC",
                "AutoSRA_Sec-By-FEC",
                "AutoSRA_UpShftPerd",
                "SRA_Pwr_Mgmt_Mode",
                "AutoSRA_DnShftPerd",
                "Profile",
                "Adv_Capability",
                "UpstreamBitswap",
                "Memory_Mode"
            };

            /**
             * One label, paired with idActivedTimes at ordinal 0.
             */
            public static final String[] ACTIVED_TIMES_LABELS = new String[]{
                "ActivedTimes",
            };

            // ActivedTimesId
            public enum ActivedTimesId {
                idActivedTimes
            }

            // enum AttributeId
            public enum AttributeId {
                idWhip, // 0
                idAnnexType,
                idStandard,
                idTrelliscoding,
                idConnStandard,
                idMaxDownRate,
                idExpExchSeq,
                idFramingstructure,
                idTxAttenuation_dB,
                idCodingGain,
                idTxBinAdjust,

                idRxBinAdjust, // 11
                idTxStartBin,
                idTxEndBin,
                idRxStartBin,
                idRxEndBin,
                idFastRetrain,
                idEscFastRetrain,
                idMaxBits7binOnRx,
                idBitSwap,
                idDualLatency,
                idPmode,
                idPilotRequest,
                idLastFailedStatus,
                idOperStatus,
                idStartupProgress,
                idACModeitem,
                idACTtrROffset,
                idACPilotRequest,
                idECFdmMode,
                idAutoSRA,
                idAutoSRASec7CRC,
                idAutoSRASec7FEC,
                idAutoSRAUpShftPerd,
                idSRAPwrMgmtMode,
                idAutoSRADnShftPerd,
                idProfile,
                idAdvCapability,
                idUpstreamBitswap,
                /**
                 * Last constant, ordinal 39, paired with the final entries "Memory Mode" and
                 * "Memory_Mode".
                 */
                idMemoryMode
            }
        }

        public static class PhyRateKeys {
            // PhyRateEntryKeys
            public static class PhyRateEntryKeys {
                public static final String PHY_NAME_KEY = "phy_name";

                public static final String FAST_CHANNEL_RATE_KEY =
                        "NameVl_FastChannelRate";
                public static final String INTERLEAVED_RATE_KEY =
                        "NameVl_InterleavedRate";
                public static final String MAX_SPEED_KEY = "NameVl_MaxSpeed";

                public static final String BI_KEY = "NameVl_Bi";
                public static final String SNR_MARGIN_KEY = "NameVl_SnrMargin";
                public static final String LINE_ATTN_KEY = "NameVl_LineAttn";

                public static final String TX_POWER_KEY = "NameVl_TxPower";
                public static final String YWZL_KEY = "NameVl_YWZL";
                public static final String VDSL2_PROFILE_KEY =
                        "NameVl_VDSL2profile";

                /**
                 * Written "NAMEVL_" in capitals, unlike the "NameVl_" keys around it. String key
                 * comparison is case-sensitive, so use it exactly as written.
                 */
                public static final String LINK_MODE_KEY = "NAMEVL_LINKMODE";

                /**
                 * Unlike the "NameVl_" keys, these carry no prefix: "phy_up", the five
                 * "keyUpStream_Qos_" grades from Perfect to Unknown, and "phy_down".
                 */
                public static final String PHY_UP_KEY = "phy_up";
                public static final String QOS_PERFECT_KEY =
                        "keyUpStream_Qos_Perfect";
                public static final String QOS_GOOD_KEY = "keyUpStream_Qos_Good";
                public static final String QOS_NORMAL_KEY =
                        "keyUpStream_Qos_Normal";
                public static final String QOS_BAD_KEY = "keyUpStream_Qos_Bad";
                public static final String QOS_UNKNOWN_KEY =
                        "keyUpStream_Qos_Unknown";

                public static final String PHY_DOWN_KEY = "phy_down";
            }
        }

        public static class KeyValueKeys {
            public static class KeyValueEntryKeys {
                public static final String KEY_NAME = "KeyName";
                public static final String KEY_VALUE = "KeyValue";
            }
        }

        public static class PhyKeys {
            // PhyEntryKeys
            public static class PhyEntryKeys {
                public static final String PHY_NAME_KEY = "phy_name";
                /**
                 * Error-counter keys, all with the "NameVl_" prefix, together with the same name
                 * and direction keys as PhyRateEntryKeys.
                 */
                public static final String CRC_KEY = "NameVl_CRC";
                public static final String HEC_KEY = "NameVl_HEC";
                public static final String FEC_KEY = "NameVl_FEC";
                public static final String OCD_KEY = "NameVl_OCD";
                public static final String NCD_KEY = "NameVl_NCD";
                public static final String SFERR_KEY = "NameVl_SFERR";
                public static final String INP_KEY = "NameVl_INP";
                public static final String UAS_KEY = "NameVl_UAS";
                public static final String ES_KEY = "NameVl_ES";
                public static final String SES_KEY = "NameVl_SES";
                public static final String LOS_KEY = "NameVl_LOS";
                public static final String LOF_KEY = "NameVl_LOF";
                public static final String LCD_KEY = "NameVl_LCD";

                public static final String PHY_UP_KEY = "phy_up";
                public static final String PHY_DOWN_KEY = "phy_down";

            }
        }

        public static class StatsKeys {
            // FrequencyKeys
            public static class FrequencyKeys {
                public static final String NAME_KEY = "name";
                public static final String FREQUENCY_KEY = "Frequnce";
                public static final String VALUE_KEY = "Value";
            }
        }
    }

    /**
     * Identifies run 0 to 4 in sequence rather than as bit flags, so unlike DataKind they cannot
     * be combined.
     */
    public static enum ReportKind {
        UnkownReport(0x00),
        InitJustStart(0x01),
        InitError(0x02),
        InitSuccess(0x03),
        RunningError(0x04);

        private long identify = 0;

        /**
         * Static field declared inside the enum; it is not itself one of the ReportKind constants.
         */
        public static final String key2LongIdentifyInBundle0 = "EnumReportKinds";

        ReportKind(long id) {
            identify = id;
        }

        /**
         * Any unmatched value, e.g. 5, returns UnkownReport.
         */
        public static ReportKind fromIdentify(long identify) {
            ReportKind[] values = ReportKind.values();
            for (int i = 0; i < values.length; i++) {
                if (values[i].getIdentify() == identify) {
                    return values[i];
                }
            }
            return UnkownReport;
        }

        public long getIdentify() {
            return identify;
        }
    }

    public static enum ConnectionField {
        Name,
        Vci,
        Vpi,
        Username,
        Password;
    }

    /**
     * Has no identify field, so a constant is known only by name or ordinal; reordering the
     * constants changes any ordinal a caller stores.
     */
    public static enum DslOperation {
        UnknownOp,
        ChangeModemMode,
        ChangeModemPvc,
        Restorede,
        ChangeModemPtm,
        Delete6Pvc,
        ChangeModemPvcHaveRouteModeSwitch,
        ChangePvcIpoe;

        public static final String KEY = "EnumXdslOperations";
    }

    /**
     * Each of these strings is a whole command line that takes no argument.
     */
    public final static String GET_DSL_PARAMS_CMD = "get dsl params";
    public final static String GET_DSL_STATS_CMD = "get dsl stats cntrs";
    /**
     * The adsl info commands differ only in the option that follows, and that option keeps the
     * capitals shown, e.g. --Bits, --QLN, --SNR, --Hlog.
     */
    public final static String ADSL_BITS_CMD = "adsl info --Bits";
    public final static String ADSL_STATS_CMD = "adsl info --stats";
    public final static String ADSL_STATE_CMD = "adsl info --state";
    public final static String ADSL_PB_PARAMS_CMD = "adsl info --pbParams";
    public final static String ADSL_VENDOR_CMD = "adsl info --vendor";
    public final static String ADSL_QLN_CMD = "adsl info --QLN";
    public final static String ADSL_SNR_CMD = "adsl info --SNR";
    public final static String ADSL_HLOG_CMD = "adsl info --Hlog";

    /**
     * Ends with a space so a value can be appended directly. ADSL_CONFIGURE_MOD_CMD and
     * MODIFY_ATM_VC_INTF_CMD end the same way.
     */
    public final static String ADSL_CONFIGURE_PROFILE_CMD = "adsl configure --profile ";
    public final static String ADSL_CONFIGURE_MOD_CMD = "adsl configure --mod ";

    public final static String ADSL_PROFILE_SHOW_CMD = "adsl profile --show";
    public final static String ADSL_PROFILE_SAVE_CMD = "adsl profile --save";
    public final static String GET_DSL_CONFIG_CMD = "get dsl config";

    public final static String GET_DSL_ROUTE_CMD = "get dsl route";
    public final static String GET_ATM_VC_INTF_CMD = "get atm vc intf";
    public final static String MODIFY_ATM_VC_INTF_CMD =
            "modify atm vc intf ifname ";
    public final static String DELETE_ATM_SERVICE = "wan delete service atm";
    /**
     * The interface commands stop at "atm 0." and are completed by text appended after the dot.
     */
    public final static String DELETE_ATM_INTERFACE = "wan delete interface atm 0.";
    public final static String ADD_ATM_INTERFACE = "wan add interface atm 0.";


    public final static String ADD_ATM_SERVICE = "wan add service atm";


    /**
     * Option strings begin with a space so they can be concatenated straight onto a command.
     */
    public final static String IPOE_OPTIONS =
            " --protocol ipoe --nat enable --connid 0 --gatewayifname atm0 --dnsifname atm0";

    public final static String FIREWALL_NAT_SUFFIX =
            " --firewall enable --nat enable --connid 0";

    public final static String EOA_LLC_OPTIONS = " --linktype EoA --encap llc";

    // PPPoA mode
    public final static String DELETE_PPPOA_SERVICE = "wan delete service pppoa";
    /**
     * Same text as DELETE_ATM_INTERFACE and ADD_ATM_INTERFACE, held under separate names.
     */
    public final static String PPPOA_DELETE_INTERFACE = "wan delete interface atm 0.";
    public final static String PPPOA_ADD_INTERFACE = "wan add interface atm 0.";

    public final static String PPPOA_LLC_OPTIONS =
            " --linktype PPPoA  --encap llc";
    /**
     * The username and password prefixes each end in a space, so the value follows immediately.
     */
    public final static String PPPOA_USERNAME_PREFIX =
            " --protocol pppoa --username ";
    public final static String PPPOA_PASSWORD_PREFIX = " --password ";

    public final static String CHANGE_PVC_CMD = "changepvc";

    public final static String DELETE_PTM_SERVICE = "wan delete service ptm0";
    public final static String DELETE_PTM_INTERFACE =
            "wan delete interface ptm 0 --priority both";
    public final static String ADD_PTM_INTERFACE =
            "wan add interface ptm 0 --priority normal";
    public final static String VLAN_MUX_OPTION = " --vlanMux   enable";
    public final static String ADD_PTM_SERVICE = "wan add service ptm0/ --protocol bridge";
    /**
     * Ends in a space so the VLAN value can be appended directly.
     */
    public final static String VLAN_OPTION = "  --vlan ";

    public final static String WAN_SHOW_CMD = "wan show";

    public final static String MODEM_TYPE_KEY = "MODEM_TYPE";
    public final static String DSL_ERROR_KEY = "BROADCOM_COMM_DSL_ERR";
    public final static String DSL_CONDITION_KEY =
            "BROADCOM_COMM_DSL_MODEM_CONDITION";

    /**
     * The ALT_ commands have the same text as DELETE_ATM_SERVICE, DELETE_ATM_INTERFACE and
     * ADD_ATM_INTERFACE.
     */
    public final static String ALT_DELETE_ATM_SERVICE = "wan delete service atm";
    public final static String ALT_DELETE_ATM_INTERFACE = "wan delete interface atm 0.";
    public final static String ALT_ADD_ATM_INTERFACE = "wan add interface atm 0.";

    /**
     * Lower-case link type with no encapsulation option, unlike EOA_LLC_OPTIONS.
     */
    public final static String EOA_LOWER_OPTIONS = " --linktype eoa";

    public final static String ALT_ADD_ATM_SERVICE = "wan add service atm";
    public final static String BRIDGE_PROTOCOL_OPTION = " --protocol bridge";

    // Modes
    public static int currentMode;

    // Default IP address
    public final static String DEFAULT_HOST = "192.168.1.1";
    // Default User
    public final static String DEFAULT_USER = "admin";
    // Default Password
    public final static String DEFAULT_PASSWORD = "admin";
    // Default Telnet port
    public final static int DEFAULT_TELNET_PORT = 23;
    /**
     * ModemDriver.forVendor compares these names with equals, and
     * TelnetModemConnector.detectVendor writes the same literals, so the text must match exactly
     * in all three places.
     */
    public final static String VENDOR_CONEXANT = "Conexant";
    public final static String VENDOR_BROADCOM = "Broadcom";
    public final static String VENDOR_BROADCOM_VD = "Broadcom_VD";
    public final static String VENDOR_BROADCOM_VD_35B = "Broadcom_VD_35B";
    public final static String VENDOR_BROADCOM_VD_GFAST = "Broadcom_VD_Gfast";

    /**
     * Static final boolean constants are inlined into any code that reads them, so changing one
     * means recompiling those classes.
     */
    public final static boolean DISABLE_RELEASE = false;
    public final static boolean ENABLE_DEBUG = true;
    public final static boolean ENABLE_TRACE = true;

}

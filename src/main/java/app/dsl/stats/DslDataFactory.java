/*
 * Static registry holding one data holder per modem command, keyed by the exact command string.
 * getOrCreateSource creates each holder on first request and returns the same instance afterwards.
 * getSource lets other classes, such as the metric classes, fetch the config, params or stats
 * holder by request type without creating it. resetAll forgets every holder, so lookups return
 * null until the commands are requested again.
 */
package app.dsl.stats;

import java.util.List;
import java.util.Map;

/**
 *  用于维护各种命令的返回数据缓存
 */
public class DslDataFactory {
    public enum RequestType{
        idDslConfig,
        idDslParams,
        idDslStatsSntrs,
        idDslStatsFlrs,
        idGetAtmVcIntf
    }

    public static DataSource getSource(RequestType type){
        DataSource result = null;
        // Only three types are mapped; idDslStatsFlrs and idGetAtmVcIntf give null, as does any
        // holder not yet created.
        switch (type){
            case idDslConfig:
                result = configSource;
                break;
            case idDslParams:
                result = paramsSource;
                break;
            case idDslStatsSntrs:
                result = statsSource;
                break;
        }

        return result;
    }

    private static final String statsRequest = "get dsl stats cntrs";
    private static final String paramsRequest = "get dsl params";
    private static final String configRequest = "get dsl config";
    private static final String routeRequest = "get dsl route";
    private static final String atmVcRequest = "get atm vc intf";

    private static ParamsDataSource paramsSource;
    private static StatsDataSource statsSource;
    private static ConfigDataSource configSource;
    private static RouteDataSource routeSource;
    private static VcListParser atmVcSource;

    /**
     * sourceList is used only when a holder is first created; later calls return the existing
     * holder with its original list. An unknown command string gives null.
     */
    public static DataSource getOrCreateSource(String name, List<Map<String, Object>> sourceList){
        DataSource result;
        if(name.equals(paramsRequest)){
            if(paramsSource == null)
                paramsSource = new ParamsDataSource(sourceList);
            result = paramsSource;
        } else if(name.equals(statsRequest)){
            if(statsSource == null)
                statsSource = new StatsDataSource(sourceList);
            result = statsSource;
        } else if(name.equals(configRequest)){
            if(configSource == null)
                configSource = new ConfigDataSource(sourceList);
            result = configSource;
        } else if(name.equals(routeRequest)){
            if(routeSource == null)
                routeSource = new RouteDataSource(sourceList);
            result = routeSource;
        } else if(name.equals(atmVcRequest)){
            if(atmVcSource == null)
                atmVcSource = new VcListParser(sourceList);
            result = atmVcSource;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * After this call, getSource returns null and the VDSL2 and showtime checks answer false until
     * the holders are created again, and new holders start with no parsed data.
     */
    public static void resetAll(){
        routeSource = null;
        paramsSource = null;
        statsSource = null;
        configSource = null;
        atmVcSource = null;
    }
}

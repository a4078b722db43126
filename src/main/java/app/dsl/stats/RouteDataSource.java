/*
 * Builds route rows by delegating to the params holder. parseLines ignores its own lines and asks
 * that holder to parse its stored "get dsl params" lines into this sourceList, returning false if
 * the holder does not exist yet.
 */
package app.dsl.stats;

import java.util.List;
import java.util.Map;

/**
 *用于路由的解析
 */
public class RouteDataSource extends DataSource{

    public RouteDataSource(List<Map<String, Object>> sourceList){
        super(sourceList);
    }

    @Override
    public boolean parseLines(List<String> lines){
        ParamsDataSource currentParams = (ParamsDataSource)DslDataFactory.getSource(DslDataFactory.RequestType.idDslParams);
        if (currentParams == null)
            return false;
        return currentParams.loadRoutes(sourceList);
    }
}

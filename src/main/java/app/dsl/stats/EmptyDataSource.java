/*
 * Placeholder data holder whose parseLines stores nothing and always reports failure.
 */
package app.dsl.stats;

import java.util.List;

public class EmptyDataSource extends DataSource {

    public EmptyDataSource(){
        super();
    }

    @Override
    public boolean parseLines(List<String> lines){
        return false;
    }
}

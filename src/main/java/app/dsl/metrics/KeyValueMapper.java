/*
 * Turns entries of a wrapped value map into two-field rows, the key under KeyName and its value
 * under KeyValue.
 */
package app.dsl.metrics;

import java.util.HashMap;
import java.util.Map;

class KeyValueMapper {
    String keyField = "KeyName";
    String valueField = "KeyValue";
    Map<String, Object> data;
    public String disabledText = "Disabled";

    public KeyValueMapper(Map<String, Object> data) {
        this.data = data;
    }

    public Object getValue(String key) {
        // Absent keys and a null map give "-"; a key stored with null gives null.
        return (this.data != null && this.data.containsKey(key)) ? this.data.get(key) : "-";
    }

    public HashMap<String, Object> toKeyValue(String key) {
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put(keyField, key);
        row.put(valueField, getValue(key));
        return row;
    }

    /**
     * Builds the same row as toKeyValue for the given key.
     */
    public HashMap<String, Object> toKeyValueEntry(String nameKey) {
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put(keyField, nameKey);
        row.put(valueField, getValue(nameKey));
        return row;
    }

}

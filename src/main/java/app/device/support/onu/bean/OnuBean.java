package app.device.support.onu.bean;

import com.j256.ormlite.field.DatabaseField;

/**
 * <p>ONU配置表的公共字段：行号和是否出厂配置</p>
 */
public abstract class OnuBean {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "IS_FACTORY")
    private boolean factoryConfig;

    public boolean isFactoryConfig() {
        return factoryConfig;
    }
}

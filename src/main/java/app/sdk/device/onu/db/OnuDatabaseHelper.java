package app.sdk.device.onu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.sql.SQLException;

/**
 * <p>ONU配置数据库：区域码、设备信息、ITMS、LOID、TR069和WAN</p>
 */
public class OnuDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "onu.db";

    private static final int DATABASE_VERSION = 1;

    private static final Class<?>[] TABLES = {AreaCodeInfo.class, DeviceInfo.class, ItmsAuthInfo.class,
            LoidAuthInfo.class, Tr069Config.class, Wan.NetInfo.class, Wan.PPPoE.class, Wan.class};

    public OnuDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 只有第1版
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}

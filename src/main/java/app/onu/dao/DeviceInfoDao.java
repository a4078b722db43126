/*
 * Supplies the ORMLite Dao for DeviceInfo records with Integer ids, fetched from the inherited
 * databaseHelper in createDao; the constructor just passes the Context up to OrmBaseDao.
 */
package app.onu.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.sql.SQLException;

import app.sdk.device.onu.db.OrmBaseDao;

/**
 * 功能：存储光猫的设备信息 <br>
 */
public final class DeviceInfoDao extends OrmBaseDao<DeviceInfo, Integer> {
    public DeviceInfoDao(Context context) {
        super(context);
    }

    @Override
    public Dao<DeviceInfo, Integer> createDao() throws SQLException {
        return databaseHelper.getDao(DeviceInfo.class);
    }
}

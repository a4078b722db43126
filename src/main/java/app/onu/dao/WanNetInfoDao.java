/*
 * Supplies the ORMLite Dao for the nested Wan.NetInfo records with Integer ids, fetched from the
 * inherited databaseHelper in createDao; the constructor just passes the Context to OrmBaseDao.
 */
package app.onu.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import app.sdk.device.onu.db.OrmBaseDao;

public final class WanNetInfoDao extends OrmBaseDao<com.ralvivan.support.openapi.onu.bean.Wan.NetInfo, Integer> {
    public WanNetInfoDao(Context context) {
        super(context);
    }

    @Override
    public Dao<com.ralvivan.support.openapi.onu.bean.Wan.NetInfo, Integer> createDao() throws SQLException {
        return databaseHelper.getDao(com.ralvivan.support.openapi.onu.bean.Wan.NetInfo.class);
    }
}

/*
 * Supplies the ORMLite Dao for Wan records with Integer ids, fetched from the inherited
 * databaseHelper in createDao; the constructor just passes the Context up to OrmBaseDao.
 */
package app.onu.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import app.sdk.device.onu.db.OrmBaseDao;

/**
 * 功能：WAN <br>
 */
public final class WanDao extends OrmBaseDao<com.ralvivan.support.openapi.onu.bean.Wan, Integer> {
    public WanDao(Context context) {
        super(context);
    }

    @Override
    public Dao<com.ralvivan.support.openapi.onu.bean.Wan, Integer> createDao() throws SQLException {
        return databaseHelper.getDao(com.ralvivan.support.openapi.onu.bean.Wan.class);
    }
}

/*
 * Supplies the ORMLite Dao for Tr069Config records with Integer ids, fetched from the inherited
 * databaseHelper in createDao; the constructor just passes the Context to OrmBaseDao.
 */
package app.onu.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;

import java.sql.SQLException;

import app.sdk.device.onu.db.OrmBaseDao;

/**
 * 功能：TR069 <br>
 */
public final class Tr069Dao extends OrmBaseDao<Tr069Config, Integer> {
    public Tr069Dao(Context context) {
        super(context);
    }

    @Override
    public Dao<Tr069Config, Integer> createDao() throws SQLException {
        return databaseHelper.getDao(Tr069Config.class);
    }
}

/*
 * Supplies the ORMLite Dao for Wan.PPPoE dial-up records with Integer ids, fetched from the
 * inherited databaseHelper in createDao; the constructor just passes the Context to OrmBaseDao.
 */
package app.onu.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.sql.SQLException;

import app.sdk.device.onu.db.OrmBaseDao;

/**
 * 功能：WAN 拨号信息 Wan.PPPoE <br>
 */
public final class WanPppoeDao extends OrmBaseDao<Wan.PPPoE, Integer> {

    public WanPppoeDao(Context context) {
        super(context);
    }

    @Override
    public Dao<Wan.PPPoE, Integer> createDao() throws SQLException {
        return databaseHelper.getDao(Wan.PPPoE.class);
    }
}

/*
 * Supplies the ORMLite Dao for LoidAuthInfo records with Integer ids, fetched from the inherited
 * databaseHelper in createDao; the constructor just passes the Context up to OrmBaseDao.
 */
package app.onu.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.sql.SQLException;

import app.sdk.device.onu.db.OrmBaseDao;

/**
 * 功能：LOID认证信息表 <br>
 */
public final class LoidAuthDao extends OrmBaseDao<LoidAuthInfo, Integer> {
    public LoidAuthDao(Context context) {
        super(context);
    }

    @Override
    public Dao<LoidAuthInfo, Integer> createDao() throws SQLException {
        return databaseHelper.getDao(LoidAuthInfo.class);
    }
}

/*
 * Supplies the ORMLite Dao for ItmsAuthInfo records with Integer ids, fetched from the inherited
 * databaseHelper in createDao; the constructor just passes the Context up to OrmBaseDao.
 */
package app.onu.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;

import java.sql.SQLException;

import app.sdk.device.onu.db.OrmBaseDao;

/**
 * 功能：ITMS认证信息表 <br>
 */
public final class ItmsAuthDao extends OrmBaseDao<ItmsAuthInfo, Integer> {
    public ItmsAuthDao(Context context) {
        super(context);
    }

    @Override
    public Dao<ItmsAuthInfo, Integer> createDao() throws SQLException {
        return databaseHelper.getDao(ItmsAuthInfo.class);
    }
}

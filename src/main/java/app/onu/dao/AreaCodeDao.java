/*
 * Supplies the ORMLite Dao for AreaCodeInfo records with Integer ids: createDao asks the inherited
 * databaseHelper for it, and the constructor only hands the Context to OrmBaseDao.
 */
package app.onu.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import app.sdk.device.onu.db.OrmBaseDao;

/**
 * 功能：区号数据库操作单元 <br>
 */
public final class AreaCodeDao extends OrmBaseDao<com.ralvivan.support.openapi.onu.bean.AreaCodeInfo, Integer> {

    public AreaCodeDao(Context context) {
        super(context);
    }

    @Override
    public Dao<com.ralvivan.support.openapi.onu.bean.AreaCodeInfo, Integer> createDao() throws SQLException {
        return databaseHelper.getDao(com.ralvivan.support.openapi.onu.bean.AreaCodeInfo.class);
    }
}

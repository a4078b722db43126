package app.sdk.device.onu.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * <p>ONU配置表的数据库操作基类</p>
 */
public abstract class OrmBaseDao<T, ID> {

    protected OrmLiteSqliteOpenHelper databaseHelper;

    private Dao<T, ID> dao;

    public OrmBaseDao(Context context) {
        databaseHelper = OpenHelperManager.getHelper(context, OnuDatabaseHelper.class);
    }

    public abstract Dao<T, ID> createDao() throws SQLException;

    private Dao<T, ID> dao() throws SQLException {
        if (dao == null) {
            dao = createDao();
        }
        return dao;
    }

    /**
     * 查询全部
     */
    public List<T> queryAll() throws SQLException {
        return dao().queryForAll();
    }

    /**
     * 查询某列等于value的行
     */
    public List<T> queryForEq(String column, Object value) throws SQLException {
        return dao().queryForEq(column, value);
    }

    /**
     * 删除多行
     */
    public int delete(Collection<T> rows) throws SQLException {
        return dao().delete(rows);
    }

    /**
     * 删除一行
     */
    public int delete(T row) throws SQLException {
        return dao().delete(row);
    }

    /**
     * 新增或更新一行
     */
    public void createOrUpdate(T row) throws SQLException {
        dao().createOrUpdate(row);
    }

    /**
     * 查询各列等于对应值（null即为空）的第一行，没有时为null
     */
    public T queryForFirst(String[] columns, Object[] values) throws SQLException {
        Where<T, ID> where = dao().queryBuilder().where();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                where.and();
            }
            if (values[i] == null) {
                where.isNull(columns[i]);
            } else {
                where.eq(columns[i], new SelectArg(values[i]));
            }
        }
        return where.queryForFirst();
    }
}

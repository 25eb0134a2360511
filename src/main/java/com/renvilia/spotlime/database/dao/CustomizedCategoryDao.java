/*
 * Category rows are stored with ORMLite through this DAO, keyed by a String id rather than a
 * number. Each override passes straight through to the base implementation without touching any
 * other table.
 */
package com.renvilia.spotlime.database.dao;

import com.renvilia.spotlime.database.interfaces.CategoryDao;
import com.renvilia.spotlime.model.Category;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomizedCategoryDao extends BaseDaoImpl<Category, String> implements CategoryDao {

    private static final String LOG_TAG = CustomizedCategoryDao.class.getSimpleName();

    public CustomizedCategoryDao(ConnectionSource connectionSource)
            throws SQLException
    {
        super(connectionSource, Category.class);
    }

    /**
     * The base class checks the String id: if a row with that id already exists, that row is
     * returned and nothing is inserted.
     */
    @Override
    public Category createIfNotExists(Category category) throws SQLException {
        return super.createIfNotExists(category);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(Category category) throws SQLException {
        return super.createOrUpdate(category);
    }

    @Override
    public int delete(Category category) throws SQLException {
        return super.delete(category);
    }
}

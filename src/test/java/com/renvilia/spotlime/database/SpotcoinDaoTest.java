/*
 * Stores a pending spotcoin pocket in an in-memory SQLite database through the ORMLite DAO, marks
 * it confirmed and saves it again. The test then checks that one row remains, with its accrual
 * time intact and pending cleared.
 */
package com.renvilia.spotlime.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;
import com.renvilia.spotlime.database.interfaces.SpotcoinDao;
import com.renvilia.spotlime.model.SpotcoinLightPocket;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpotcoinDaoTest {

    @Test
    public void pendingAccrualIsStoredAndConfirmed() throws Exception {
        // A null path opens a database held only in memory, so each run starts with an empty
        // table.
        AndroidConnectionSource source = new AndroidConnectionSource(SQLiteDatabase.create(null));
        TableUtils.createTable(source, SpotcoinLightPocket.class);
        SpotcoinDao dao = DaoManager.createDao(source, SpotcoinLightPocket.class);

        DateTime accrued = new DateTime(2026, 12, 1, 20, 30);
        SpotcoinLightPocket pocket = new SpotcoinLightPocket(7, accrued, 50, "Jazz night", "Blue Note", true, 3, 11);
        dao.createIfNotExists(pocket);
        pocket.setPending(false);
        // createOrUpdate must update the existing row rather than add one, which countOf checks
        // below.
        dao.createOrUpdate(pocket);

        SpotcoinLightPocket stored = dao.queryForAll().get(0);
        assertEquals(1, dao.countOf());
        // Comparing millis checks that the stored date round-trips to the same instant, whatever
        // zone the DateTime carries.
        assertEquals(accrued.getMillis(), stored.getAccruedWhen().getMillis());
        assertFalse(stored.isPending());
    }
}

/*
 * Persists Seat rows through ORMLite together with the three Price rows and the Bonus row that a
 * seat refers to. Each save or delete first applies the same operation to the credit, original and
 * current prices and to the bonus through their own DAOs. Only then does it act on the seat row,
 * so the related rows are written before the seat that references them.
 */
package com.renvilia.spotlime.database.dao;

import com.renvilia.spotlime.database.interfaces.SeatDao;
import com.renvilia.spotlime.model.Bonus;
import com.renvilia.spotlime.model.Price;
import com.renvilia.spotlime.model.Seat;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomizedSeatDao extends BaseDaoImpl<Seat, Long> implements SeatDao {
	
	private static final String LOG_TAG = "CustomizedSeatDao";

    /**
     * Both helper DAOs are created once from the constructor's connection source and reused for
     * every call.
     */
    private final Dao<Bonus, Long> bonusDao;
    private final Dao<Price, Long> priceDao;

    public CustomizedSeatDao(ConnectionSource connectionSource) throws SQLException
    {
        super(connectionSource, Seat.class);

        this.bonusDao = DaoManager.createDao(connectionSource, Bonus.class);
        this.priceDao = DaoManager.createDao(connectionSource, Price.class);
    }

    @Override
    public Seat createIfNotExists(final Seat seat) throws SQLException {

        // Only the seat itself is null-checked here. Each price and the bonus is handed to its DAO
        // exactly as its getter returns it.
        if (seat != null)
        {
            priceDao.createIfNotExists(seat.getCreditPrice());
            priceDao.createIfNotExists(seat.getOriginalPrice());
            priceDao.createIfNotExists(seat.getPrice());

            bonusDao.createIfNotExists(seat.getBonuses());
        }

        return super.createIfNotExists(seat);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(final Seat seat) throws SQLException {

        if (seat != null)
        {
            // Because createOrUpdate is used, a price already stored under the same id is
            // overwritten with the seat's current values.
            priceDao.createOrUpdate(seat.getCreditPrice());
            priceDao.createOrUpdate(seat.getOriginalPrice());
            priceDao.createOrUpdate(seat.getPrice());

            if(seat.getBonuses() != null)
                bonusDao.createOrUpdate(seat.getBonuses());
            else {
                bonusDao.createIfNotExists(seat.getBonuses());

            }
        }

        // The seat row is written after its prices and bonus, so its foreign columns refer to rows
        // that are already saved.
        return super.createOrUpdate(seat);
    }

    @Override
    public int delete(final Seat seat) throws SQLException {

        // Prices and bonuses are removed together with the seat row. A seat without bonuses
        // still has its prices removed.
        if (seat != null)
        {
            priceDao.delete(seat.getCreditPrice());
            priceDao.delete(seat.getOriginalPrice());
            priceDao.delete(seat.getPrice());

            bonusDao.delete(seat.getBonuses());
        }

        // The seat row is deleted last, after the rows it points to.
        return super.delete(seat);
    }
}

/*
 * Stores reservations with their assigned bonus, transaction amount and seat. The save paths write
 * those three related rows before the reservation row so that it can reference them. Delete
 * removes the bonus and the amount before the reservation and leaves the seat row stored.
 */
package com.renvilia.spotlime.database.dao;

import com.renvilia.spotlime.database.interfaces.ReservationDao;
import com.renvilia.spotlime.model.Bonus;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.model.Price;
import com.renvilia.spotlime.model.Reservation;
import com.renvilia.spotlime.model.Seat;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomizedReservationDao extends BaseDaoImpl<Reservation, Long> implements ReservationDao {

    private static final String LOG_TAG = CustomizedReservationDao.class.getSimpleName();
    /**
     * All four helper DAOs are built from the constructor's connection source.
     */
    private final Dao<Bonus, Long> bonusDao;
    private final Dao<Seat, Long> seatDao;
    private final Dao<Price, Long> priceDao;
    private final Dao<Event, Long> eventDao;


    public CustomizedReservationDao(ConnectionSource connectionSource)
            throws SQLException
    {
        super(connectionSource, Reservation.class);
        bonusDao = DaoManager.createDao(connectionSource, Bonus.class);
        seatDao = DaoManager.createDao(connectionSource, Seat.class);
        priceDao = DaoManager.createDao(connectionSource, Price.class);
        eventDao = DaoManager.createDao(connectionSource, Event.class);
    }

    @Override
    public Reservation createIfNotExists(Reservation reservation) throws SQLException {
        if (reservation != null) {
            // Related rows are written only when a reservation is given; for null, the base class
            // alone decides the result.
            bonusDao.createIfNotExists(reservation.getAssignedBonuses());
            priceDao.createIfNotExists(reservation.getTransactionAmount());
            seatDao.createIfNotExists(reservation.getSeat());
        }
        return super.createIfNotExists(reservation);
    }

    @Override
    public CreateOrUpdateStatus createOrUpdate(Reservation reservation) throws SQLException {
        if (reservation != null) {
            bonusDao.createOrUpdate(reservation.getAssignedBonuses());
            priceDao.createOrUpdate(reservation.getTransactionAmount());
            // The seat uses create-if-not-exists even on this path, so an existing seat row keeps
            // its stored values while the bonus and amount are updated.
            seatDao.createIfNotExists(reservation.getSeat());
        }
        return super.createOrUpdate(reservation);
    }

    @Override
    public int delete(Reservation reservation) throws SQLException {
        // The bonus and the amount are each deleted only when present; the seat row is not deleted
        // with the reservation.
        if (reservation != null) {
            if (reservation.getAssignedBonuses() != null)
                bonusDao.delete(reservation.getAssignedBonuses());
            if (reservation.getTransactionAmount() != null)
                priceDao.delete(reservation.getTransactionAmount());
        }

        return super.delete(reservation);
    }
}

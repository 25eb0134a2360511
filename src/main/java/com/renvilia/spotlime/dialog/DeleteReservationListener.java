/*
 * Callback that ReservationDeleteDialog invokes after the user confirms deleting a reservation.
 */
package com.renvilia.spotlime.dialog;

public interface DeleteReservationListener {

    public abstract void doLaunchDeleteReservationTask();
}

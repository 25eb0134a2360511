/*
 * Looks up the reservations RecyclerView in a view tree and assigns it to the activity's field,
 * then clears that field on unbind; the one-argument constructor searches the window's decor view.
 */
package com.renvilia.spotlime.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvilia.R;

public class ReservationsActivity_ViewBinding implements Unbinder {
  private ReservationsActivity target;

  public ReservationsActivity_ViewBinding(ReservationsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReservationsActivity_ViewBinding(ReservationsActivity target, View source) {
    this.target = target;

    target.reservationRecyclerView = Utils.findRequiredViewAsType(source, R.id.reservations_recycler_view, "field 'reservationRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ReservationsActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first makes a second unbind() call hit the exception above.
    this.target = null;

    target.reservationRecyclerView = null;
  }
}

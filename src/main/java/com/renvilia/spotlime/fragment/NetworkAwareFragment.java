package com.renvilia.spotlime.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.renvilia.spotlime.activity.NetworkBindedActivity;
import com.renvilia.spotlime.activity.SpotlimeBaseUIActivity;
import com.renvilia.spotlime.network.service.ConnectivityUtils;

/**
 * Base fragment that reports connectivity to its host on every resume and hides the host's network
 * warning on stop.
 */
public abstract class NetworkAwareFragment
  extends Fragment
{
  private SpotlimeBaseUIActivity uiActivity;
  private NetworkBindedActivity networkActivity;

  @Override
  public void onResume ()
  {
    super.onResume ();
    checkNetwork ();
  }

  @Override
  public void onAttach (Activity uiActivity)
  {
    super.onAttach (uiActivity);
    // Each reference is reset on attach, and a host lacking an interface leaves that reference
    // null. With a null activity the previous references are kept.
    if (uiActivity != null)
    {
      if (uiActivity instanceof NetworkBindedActivity)
      {
        networkActivity = (NetworkBindedActivity) uiActivity;
      }
      else
      {
        networkActivity = null;
      }
      if (uiActivity instanceof SpotlimeBaseUIActivity)
      {
        this.uiActivity = (SpotlimeBaseUIActivity) uiActivity;
      }
      else
      {
        this.uiActivity = null;
      }
    }
  }

  @Override
  public void onStop ()
  {
    super.onStop ();
    // Hides the warning on stop, so it is not left shown after the fragment stops.
    hideNetworkWarning ();
  }

  /**
   * Returns true if {@link #uiActivity} has been successfully loaded
   * and mapped
   *
   * @return
   * @see #onAttach(Activity)
   */
  public boolean isUiAttached ()
  {
    return (uiActivity != null);
  }

  /**
   * Notifies {@link #uiActivity} that the network is available
   */
  protected void notifyOnline ()
  {
    // Without a SpotlimeBaseUIActivity host, these notifications do nothing.
    if (isUiAttached ())
    {
      uiActivity.doNotifyOnline();
    }
  }

  /**
   * Notifies {@link #uiActivity} that the network is unavailable
   */
  protected void notifyOffline ()
  {
    if (isUiAttached ())
    {
      uiActivity.doNotifyOffline();
    }
  }

  /**
   * Uses {@link ConnectivityUtils} to determine connectivity and notify
   * {@link #uiActivity}
   *
   * @see #notifyOffline()
   * @see #notifyOnline()
   */
  public void checkNetwork ()
  {
    // getActivity is null while detached; the check is skipped then.
    if (getActivity() != null)
    {
      boolean isConnected = ConnectivityUtils.isConnected (getActivity());
      if (isConnected)
      {
        notifyOnline ();
      }
      else
      {
        notifyOffline ();
      }
    }
  }

  /**
   * Hides the network warning dialog of {@link #uiActivity}
   */
  public void hideNetworkWarning ()
  {
    if (isUiAttached ())
    {
      uiActivity.doHideNetworkWarningDialog();
    }
  }
}

/*
 * Single-method callback; callers invoke closeFragment on whatever implements it.
 */
package com.renvilia.spotlime.fragment;

public interface FragmentCloseListener
{
  void closeFragment ();
}

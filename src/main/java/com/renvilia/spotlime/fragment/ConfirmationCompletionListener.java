/*
 * Single-method callback interface; callers invoke doMarkConfirmationAsCompleted on whatever
 * implements it.
 */
package com.renvilia.spotlime.fragment;

public interface ConfirmationCompletionListener
{
  void doMarkConfirmationAsCompleted ();
}

/*
 * Passes all four texts unchanged to the MessageDialog constructor and adds no behaviour of its
 * own.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class ExtendedMessageDialog extends MessageDialog
{
  public ExtendedMessageDialog(String title, String messageString, String description, String info, Context context)
  {
    super(title, messageString, description, info, context);
  }
}

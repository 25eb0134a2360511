/*
 * Fixes panel type 5: texts, a close icon and one button labelled by buttonLabel.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

public class SingleButtonDialog extends BaseDialog
{
  public SingleButtonDialog(String title, String messageString, String buttonLabel, Context context)
  {
    // Short form: description and info are null, so their views are hidden.
    this(title, messageString, null, null, buttonLabel, context);
  }

  public SingleButtonDialog(String title, String messageString, String description, String info, String buttonLabel, Context context)
  {
    super(context, title, messageString, description, info, buttonLabel, null, 5);
  }
}

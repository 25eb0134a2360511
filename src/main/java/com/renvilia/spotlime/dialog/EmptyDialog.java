/*
 * A message dialog created with no title, message or context, which only subclasses and this
 * package can construct.
 */
package com.renvilia.spotlime.dialog;

public class EmptyDialog extends MessageDialog2 {

    protected EmptyDialog() {
        super(null, null, null);
    }
}

/*
 * A progress dialog that the back key cannot dismiss, and neither can a tap outside it.
 */
package com.mitetor.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog shown while a payment or an order check runs.
 */
public class PayView extends ProgressDialog {

    public PayView(Context context) {
        super(context);
        setCancelable(false);
    }
}

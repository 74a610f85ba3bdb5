// Stand-in for the forked SweetAlert dialog (com.ontbee.legacyforks, not served here). It hands
// on to the served cn.pedant.SweetAlert.SweetAlertDialog 1.3: the alert types, show and
// dismissWithAnimation are the parent's; the setters the callers chain return this class, and the
// click listener is the fork's own type, called with this dialog.
package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.content.Context;

public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }

    @Override
    public SweetAlertDialog setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setContentText(String text) {
        super.setContentText(text);
        return this;
    }

    /** Null leaves the parent's default: confirming dismisses with animation. */
    public SweetAlertDialog setConfirmClickListener(final OnSweetClickListener listener) {
        super.setConfirmClickListener(listener == null ? null : new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(cn.pedant.SweetAlert.SweetAlertDialog dialog) {
                listener.onClick(SweetAlertDialog.this);
            }
        });
        return this;
    }
}

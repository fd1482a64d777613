package com.lf.view.tools;

import android.view.View;

/**
 * Click on a view of a dialog shown by DialogManager; idName is the dialog's tag.
 */
public interface DialogClickListener {

    void onDialogItemClick(View view, String idName);
}

/*
 * Holds at most one dialog per tag in a shared map. onShow first cancels any dialog under the same
 * tag, fills the layout's views, builds a title-less Dialog owned by the activity and stores it. A
 * dismiss listener drops the dialog from the map. onCancel removes and dismisses one tag; the two
 * onDestory methods dismiss every dialog, or only those owned by one activity.
 */
package com.lf.view.tools;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Shows custom-layout dialogs and keeps them by tag until they are cancelled.
 */
public class DialogManager {

    private static final DialogManager INSTANCE = new DialogManager();
    private final HashMap<String, Dialog> mDialogs = new HashMap<>();

    public static DialogManager getDialogManager() {
        return INSTANCE;
    }

    public void onShow(Activity activity, View layout, HashMap<Integer, String> idAndContents, String tag,
                       DialogClickListener listener) {
        onShow(activity, layout, idAndContents, tag, true, listener);
    }

    /** Fills each id's TextView with its content, routes clicks on those ids to listener, shows layout. */
    public void onShow(Activity activity, View layout, HashMap<Integer, String> idAndContents, final String tag,
                       boolean cancelable, final DialogClickListener listener) {
        // Cancelling comes before the activity check, so an old dialog with this tag is dismissed
        // even when no new one can be shown.
        onCancel(activity, tag);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (idAndContents != null) {
            for (Map.Entry<Integer, String> entry : idAndContents.entrySet()) {
                View view = layout.findViewById(entry.getKey());
                if (view == null) {
                    continue;
                }
                if (view instanceof TextView) {
                    ((TextView) view).setText(entry.getValue());
                }
                // Each listed id gets a click handler even when its view is not a TextView. The
                // tag passed to the listener is the one this dialog was shown with.
                view.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onDialogItemClick(v, tag);
                    }
                });
            }
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setOwnerActivity(activity);
        // The two-argument remove drops the entry only if it still maps to this dialog, so
        // dismissing an old dialog cannot remove a newer one stored under the same tag.
        dialog.setOnDismissListener(d -> mDialogs.remove(tag, dialog));
        mDialogs.put(tag, dialog);
        dialog.show();
    }

    public void onCancel(Activity activity, String tag) {
        dismiss(mDialogs.remove(tag));
    }

    public void onDestory() {
        // Iterating a copy keeps the loop independent of any removals the dismiss listener makes
        // in mDialogs.
        for (Dialog dialog : new HashMap<>(mDialogs).values()) {
            dismiss(dialog);
        }
        mDialogs.clear();
    }

    public void onDestory(Activity activity) {
        Iterator<Dialog> it = mDialogs.values().iterator();
        while (it.hasNext()) {
            Dialog dialog = it.next();
            if (dialog.getOwnerActivity() == activity) {
                // The entry is removed through the iterator before dismissing, so the listener's
                // remove finds nothing left to drop.
                it.remove();
                dismiss(dialog);
            }
        }
    }

    /**
     * Null dialogs and dialogs no longer showing are skipped, and a runtime error from dismissing
     * is swallowed.
     */
    private static void dismiss(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException e) {
            // the window is already gone
        }
    }
}

package com.sydania.news.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * The map settings (layers, overlays, map types) over the whole screen; a tap on the dimmed frame
 * around the list, or back, closes them and tells the dismiss listener.
 */
public class MapSettingsDialog extends Dialog {

    public MapSettingsDialog(Activity activity, View content, OnDismissListener onDismissListener) {
        // The translucent theme without a title bar lets the content fill the screen with the
        // activity showing through.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(content);
        setOnDismissListener(onDismissListener);
        // Only clicks landing on the content root close the dialog. Child views that handle their
        // own clicks keep them.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

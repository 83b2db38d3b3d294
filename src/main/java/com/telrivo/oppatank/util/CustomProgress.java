/*
 * Shows a full-screen, untitled light dialog as a blocking overlay: show() builds it, makes it
 * non-cancelable with no cancel listener, stretches its window to fill the parent both ways,
 * displays it and returns it so the caller can dismiss it later.
 */
package com.telrivo.oppatank.util;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

public class CustomProgress extends Dialog {
    public CustomProgress(Context context){
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }
    public static CustomProgress show(Context context){
        CustomProgress dialog = new CustomProgress(context);
        dialog.setCancelable(false);
        dialog.setOnCancelListener(null);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;
        lpWindow.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setLayout(lpWindow.width, lpWindow.height);
        dialog.show();
        return dialog;
    }
}

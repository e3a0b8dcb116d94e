package org.egret.runtime.component.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.egret.runtime.core.AndroidNativePlayer;

/**
 * Queues alert messages and shows them one at a time on the UI thread. Dismissing a dialog shows
 * the next queued message.
 */
public class EgretAlertDialog implements Runnable {

    private final ArrayList<String> msgList = new ArrayList<>();
    private AlertDialog curDlg = null;

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AndroidNativePlayer.getContext());
        builder.setMessage(msgList.get(0));
        // The message is removed once its dialog is built, so the list holds only messages not yet
        // shown.
        msgList.remove(0);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        curDlg = builder.show();
        curDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                curDlg = null;
                // Chains to the next message by posting this Runnable to the UI thread again.
                if(!msgList.isEmpty())
                    alertDlg();
            }
        });
    }

    public void showAlert(String msg) {
        boolean isFrist = false;
        synchronized (this) {
            msgList.add(msg);
            // A message added to an empty list while no dialog shows starts the display.
            // Otherwise the dismiss listener picks it up later.
            isFrist = 1 == msgList.size() && curDlg == null;
        }
        if(isFrist) {
            alertDlg();
        }
    }

    public void cleanup() {
        Activity activity = AndroidNativePlayer.getActivity();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The list is cleared before dismissing, so the dismiss listener finds it
                    // empty and opens no further dialog.
                    msgList.clear();
                    if (null != curDlg)
                        curDlg.dismiss();
                }
            });
        }
    }

    private void alertDlg() {
        Activity activity = AndroidNativePlayer.getActivity();
        if (null != activity) {
            activity.runOnUiThread(this);
        }
    }
}

/*
 * Queues alert messages and shows them one at a time as dialogs on the UI thread, each with a
 * single confirm button. showAlert appends to a shared list and, when the list was empty, posts
 * this Runnable through alertDlg. run builds a dialog for the head message, and its dismiss
 * listener removes that head and posts the next one. cleanup empties the queue and dismisses
 * whatever dialog is showing.
 */
package org.egret.runtime.component.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.egret.runtime.core.AndroidNativePlayer;

public class EgretAlertDialog implements Runnable {

    /**
     * Guarded by the instance lock, because showAlert may run on any thread while run and the
     * dismiss listener run on the UI thread.
     */
    private final ArrayList<String> msgList = new ArrayList<>();
    private AlertDialog curDlg = null;

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AndroidNativePlayer.getContext());
        synchronized (this) {
            builder.setMessage(msgList.get(0));
        }
        // The button only dismisses; moving on to the next message is left to the dismiss
        // listener, so closing by back press advances the queue too.
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        // curDlg is touched only on the UI thread (here, in the dismiss listener and in cleanup's
        // task), so it is kept outside the lock.
        curDlg = builder.show();
        curDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                curDlg = null;
                // The shown message stays first in the list until its dialog is dismissed, so the
                // list is empty only while no dialog shows.
                boolean hasNext;
                synchronized (EgretAlertDialog.this) {
                    if(!msgList.isEmpty())
                        msgList.remove(0);
                    hasNext = !msgList.isEmpty();
                }
                if(hasNext)
                    alertDlg();
            }
        });
    }

    public void showAlert(String msg) {
        boolean isFirst = false;
        synchronized (this) {
            msgList.add(msg);
            // Only the call that makes the list non-empty starts the chain; for three quick calls
            // the sizes are 1, 2, 3, so only the first posts a dialog and the rest wait for
            // dismissals.
            isFirst = 1 == msgList.size();
        }
        if(isFirst) {
            alertDlg();
        }
    }

    public void cleanup() {
        Activity activity = AndroidNativePlayer.getActivity();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (EgretAlertDialog.this) {
                        // Clearing before dismissing makes the dismiss listener find an empty
                        // list, so no further dialog is posted.
                        msgList.clear();
                    }
                    if (null != curDlg)
                        curDlg.dismiss();
                }
            });
        }
    }

    private void alertDlg() {
        Activity activity = AndroidNativePlayer.getActivity();
        if (null != activity) {
            // With no activity nothing is posted and the message stays at the head of the list.
            activity.runOnUiThread(this);
        }
    }
}

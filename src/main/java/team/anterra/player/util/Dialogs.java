/*
 * Builds alert dialogs, shows them at once, and forwards their button and dismiss events to a
 * listener. Both create overloads share the private builder, which sets the title, message,
 * confirm button and dismiss callback. The overload taking a ButtonListener also adds a cancel
 * button.
 */
package team.anterra.player.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialogs with a confirm button and an optional cancel button; they are shown at once.
 */
public class Dialogs {

    public interface SimpleButtonListener {
        void onConfirm();

        void onDismiss();
    }

    public interface ButtonListener extends SimpleButtonListener {
        void onCancel();
    }

    public static AlertDialog create(Context context, String title, String message, String positive, String negative, final ButtonListener listener) {
        AlertDialog.Builder builder = builder(context, title, message, positive, listener);
        // A click on either button also dismisses the dialog, so onCancel is followed by
        // onDismiss.
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });
        return builder.show();
    }

    public static AlertDialog create(Context context, String title, String message, String positive, SimpleButtonListener listener) {
        return builder(context, title, message, positive, listener).show();
    }

    private static AlertDialog.Builder builder(Context context, String title, String message, String positive, final SimpleButtonListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs however the dialog goes away: after onConfirm when the confirm
                        // button closed it, and also when it is cancelled with back.
                        listener.onDismiss();
                    }
                });
    }
}

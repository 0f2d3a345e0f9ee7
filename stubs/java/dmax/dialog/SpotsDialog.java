/*
 * Stand-in for the SpotsDialog loading dialog library (dmax.dialog), which no registry serves in a
 * version that has the Builder. Only the members the app calls: a plain AlertDialog that shows
 * the message and calls the cancel listener when it is cancelled.
 */
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SpotsDialog {

    public static class Builder {
        private Context context;
        private int themeId;
        private String message;
        private DialogInterface.OnCancelListener cancelListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTheme(int themeId) {
            this.themeId = themeId;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public AlertDialog build() {
            // Theme 0 gives the context's alert theme, not the library's spots style.
            return new AlertDialog.Builder(context, themeId)
                    .setMessage(message)
                    .setOnCancelListener(cancelListener)
                    .create();
        }
    }
}

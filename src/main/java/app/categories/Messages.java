/*
 * Shows an error as an alert dialog built on the given context, with an OK button that only closes
 * it.
 */
package app.categories;

import android.app.AlertDialog;
import android.content.Context;

class Messages {
    final Context context;

    Messages(Context context) {
        this.context = context;
    }

    void showError(String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}

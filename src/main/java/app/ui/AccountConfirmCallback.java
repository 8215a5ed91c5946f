/*
 * Handles the result of confirming an account. On success it stores the returned user and runs the
 * action that was waiting for login, or shows the home screen if there was none. Both paths clear
 * the loading flag, and a missing user or a failure shows a message instead.
 */
package app.ui;

import android.widget.TextView;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class AccountConfirmCallback implements JsonCallback, ErrorCallback {
    public final MainActivity activity;
    public final TextView messageView;

    public AccountConfirmCallback(MainActivity activity, TextView messageView) {
        this.activity = activity;
        this.messageView = messageView;
    }

    @Override
    public void onResult(JSONObject response) {
        activity.userLoading = false;
        activity.user = response.optJSONObject("user");
        if (activity.user == null) {
            messageView.setText("Não foi possível confirmar a conta.");
            return;
        }
        Runnable deferred = activity.pendingAfterLogin;
        // The pending action is cleared before it runs, so it runs at most once even if it leads
        // back here.
        activity.pendingAfterLogin = null;
        if (deferred == null) activity.showHome();
        else deferred.run();
    }

    @Override
    public void onError(Exception error) {
        activity.userLoading = false;
        // Server errors show the server's own message; any other exception is shown as a generic
        // connection failure.
        messageView.setText(error instanceof ApiException ? error.getMessage() : "Falha de conexão. Tente novamente.");
    }
}

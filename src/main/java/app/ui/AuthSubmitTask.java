/*
 * Checks the sign-in or sign-up form and, if it passes, starts an asynchronous authentication
 * request. Checks run in order, missing e-mail or password first and then the sign-up rules. The
 * first failure writes its message to errorView and stops. On success the keyboard is hidden,
 * accountVersion is bumped and userLoading is set before the request starts. The success and error
 * callbacks are both AccountConfirmCallback instances that write to the same errorView.
 */
package app.ui;

import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import tech.aircine.tv.MainActivity;

public final class AuthSubmitTask implements Runnable {
    public final MainActivity activity;
    public final EditText emailField;
    public final EditText passwordField;
    public final EditText nameField;
    public final EditText lastNameField;
    public final TextView errorView;
    public final boolean createAccount;
    public final EditText confirmField;
    public final CheckBox termsCheck;
    public final CheckBox keepSignedInCheck;

    public AuthSubmitTask(MainActivity activity, EditText emailField, EditText passwordField, EditText nameField, EditText lastNameField, TextView errorView, boolean createAccount, EditText confirmField, CheckBox termsCheck, CheckBox keepSignedInCheck) {
        this.activity = activity;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.nameField = nameField;
        this.lastNameField = lastNameField;
        this.errorView = errorView;
        this.createAccount = createAccount;
        this.confirmField = confirmField;
        this.termsCheck = termsCheck;
        this.keepSignedInCheck = keepSignedInCheck;
    }

    @Override
    public final void run() {
        // userLoading is set below before the request starts, so pressing submit again while it is
        // set does nothing.
        if (activity.userLoading) {
            return;
        }
        String email = emailField.getText().toString().trim();
        // The password is not trimmed, so leading and trailing spaces count toward its length and
        // toward the confirmation match.
        String pass = passwordField.getText().toString();
        String first = nameField.getText().toString().trim();
        String last = lastNameField.getText().toString().trim();
        if (email.isEmpty() || pass.isEmpty()) {
            errorView.setText("Informe e-mail e senha.");
            return;
        }
        // Sign-up needs first and last names of at least two characters after trimming, a password
        // of at least 8 characters that matches the confirmation, and the terms box checked. For
        // example, "Al" passes as a name and "A" fails.
        if (createAccount && (first.length() < 2 || last.length() < 2 || pass.length() < 8
                || !pass.equals(confirmField.getText().toString()) || !termsCheck.isChecked())) {
            errorView.setText("Preencha nome e sobrenome, confirme a senha de pelo menos 8 caracteres e aceite a política.");
            return;
        }
        InputMethodManager inputManager = activity.getSystemService(InputMethodManager.class);
        inputManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        activity.accountVersion++;
        activity.userLoading = true;
        errorView.setText(createAccount ? "Criando conta…" : "Entrando…");
        // A new account always gets a persistent session; a sign-in follows the keep-signed-in
        // box.
        boolean persistentSession = createAccount || keepSignedInCheck.isChecked();
        activity.runAsync(
                new AuthRequestTask(activity, createAccount, email, pass, first, last, persistentSession),
                new AccountConfirmCallback(activity, errorView),
                new AccountConfirmCallback(activity, errorView));
    }
}

/*
 * Background task that sends either a register or a login request through the shared API client,
 * chosen by the register flag. Registration also sends the names and an accepted-privacy flag,
 * while login sends only email and password. The persist flag is passed as a non-null value, so
 * the client will accept the new session cookie and use it to decide whether the session is saved.
 */
package app.ui;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class AuthRequestTask implements JsonTask {
        public final MainActivity activity;
        public final boolean register;
        public final String email;
        public final String password;
        public final String firstName;
        public final String lastName;
        public final boolean persistCookie;

        public AuthRequestTask(MainActivity activity, boolean register, String email, String password, String firstName, String lastName, boolean persistCookie) {
            this.activity = activity;
            this.register = register;
            this.email = email;
            this.password = password;
            this.firstName = firstName;
            this.lastName = lastName;
            this.persistCookie = persistCookie;
        }

        @Override
        public JSONObject run() throws IOException, JSONException {
            return activity.apiClient.request(
                    register ? "/api/auth/register" : "/api/auth/login",
                    register ? MainActivity.params("email", email, "password", password, "firstName", firstName, "lastName", lastName, "privacyAccepted", true)
                            : MainActivity.params("email", email, "password", password),
                    persistCookie);
        }
    }

/*
 * Sends JSON requests to the backend over HTTPS and keeps the session token from the server's
 * cookie. The constructor restores the token from preferences. It first tries the AES-GCM
 * encrypted entry and otherwise moves an older plain-text entry into encrypted storage, clearing
 * storage on any failure. request() attaches the token as a cookie, limits redirects, timeouts and
 * body size, and turns errors into ApiException. storeSessionCookie() then accepts a new token
 * from Set-Cookie under its rules. The token field is volatile and cookie storage is synchronized,
 * so requests from several threads read and replace it consistently.
 */
package app.ui;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * HTTP client that keeps the server session cookie, stored encrypted in shared preferences.
 */
public final class ApiClient {
    public final SessionStore store;
    public volatile String sessionToken;
    /**
     * Whether a token from a later response is saved to storage; only an auth request with an
     * explicit persist value changes it.
     */
    public boolean persistent = true;

    public ApiClient(Context context) {
        store = new SessionStore(context);
        String token = "";
        String stored = store.prefs.getString("encrypted_session_v1", "");
        try {
            if (!stored.isEmpty()) {
                byte[] payload = Base64.decode(stored, Base64.NO_WRAP);
                // The stored payload is a 12-byte nonce followed by the ciphertext and a 16-byte
                // tag, so 28 bytes or fewer cannot hold even a one-character token.
                if (payload.length <= 28) throw new GeneralSecurityException();
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, SessionStore.key(false), new GCMParameterSpec(128, Arrays.copyOf(payload, 12)));
                token = new String(cipher.doFinal(payload, 12, payload.length - 12), StandardCharsets.UTF_8);
                // A decrypted value outside 1 to 200 characters of letters, digits and _%.- is
                // treated like a decryption failure and wipes storage.
                if (!token.matches("[A-Za-z0-9_%.-]{1,200}")) throw new GeneralSecurityException();
            } else {
                token = store.prefs.getString("aircine_session", "");
                if (!token.isEmpty()) {
                    // A valid legacy plain-text token is re-saved through the store, while an
                    // invalid one is cleared and the client starts logged out.
                    if (token.matches("[A-Za-z0-9_%.-]{1,200}")) store.saveSession(token);
                    else {
                        store.clearSession();
                        token = "";
                    }
                }
            }
        } catch (GeneralSecurityException | IOException | RuntimeException error) {
            token = "";
            store.clearSession();
        }
        sessionToken = token;
    }

    public static String urlEncode(String value) {
        try {
            // URLEncoder encodes spaces as "+", which are turned into "%20" here; UTF-8 is always
            // supported, so the catch cannot normally run.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException error) {
            throw new AssertionError(error);
        }
    }

    /**
     * A null stream, as getErrorStream can return, yields an empty body that the caller treats as
     * an empty JSON object.
     */
    public static String readBody(InputStream input) throws IOException {
        if (input == null) return "";
        try (InputStream source = input; ByteArrayOutputStream result = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = source.read(buffer)) != -1) {
                // Reading stops with an IOException once the body would pass 4 MiB, checked before
                // each 8 KiB chunk is appended.
                if (result.size() + count > 4 * 1024 * 1024) throw new IOException("Resposta muito grande.");
                result.write(buffer, 0, count);
            }
            return new String(result.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public synchronized void storeSessionCookie(Map<String, List<String>> headers, String requestToken, Boolean requestPersistent) {
        // A request cannot overwrite the current credential unless it explicitly starts a new login.
        if (requestPersistent == null && !sessionToken.equals(requestToken)) return;
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            // Header names are compared ignoring case, and the null status-line key fails the
            // check and is skipped.
            if (!"set-cookie".equalsIgnoreCase(header.getKey())) continue;
            for (String value : header.getValue()) {
                // Only the name=value part before the first ";" is kept, so attributes such as
                // Path or Max-Age are ignored.
                String cookie = value.split(";", 2)[0];
                if (!cookie.startsWith("aircine_session=")) continue;
                String token = cookie.substring("aircine_session=".length());
                // An empty value is accepted so the server can end the session: the token becomes
                // empty and storage is cleared.
                if (token.isEmpty() || token.matches("[A-Za-z0-9_%.-]{1,200}")) {
                    if (requestPersistent != null) persistent = requestPersistent;
                    sessionToken = token;
                    if (persistent && !token.isEmpty()) store.saveSession(token);
                    else store.clearSession();
                    // The first acceptable session cookie wins; any later Set-Cookie values in the
                    // same response are not looked at.
                    return;
                }
            }
        }
    }

    /**
     * Performs a bounded API request and owns the complete HTTP/JSON failure contract.
     */
    public JSONObject request(String path, JSONObject body, Boolean persistAfterAuth) throws IOException {
        // Only paths under /api/ are allowed, so the host (the streambox.host setting) cannot be
        // combined with any other route.
        if (!path.startsWith("/api/")) throw new IllegalArgumentException("Rota inválida");
        URL url = new URL(System.getProperty("streambox.host", "https://api.streambox.example") + path);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        // Redirects are not followed, so a 3xx comes back as a non-success status and is raised as
        // ApiException.
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(false);
        connection.setConnectTimeout(10_000);
        // Playback routes get a 38 s read timeout and all other routes 18 s, on top of a 10 s
        // connect timeout.
        connection.setReadTimeout(path.startsWith("/api/playback/") ? 38_000 : 18_000);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", "StreamBox-Android/1.0 (TV)");
        // Presence requests are sent without the session cookie.
        String requestToken = path.equals("/api/presence") ? "" : sessionToken;
        // With no token, no Cookie header is sent at all.
        if (!requestToken.isEmpty()) connection.setRequestProperty("Cookie", "aircine_session=" + requestToken);
        try {
            if (body != null) {
                byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Fixed-length streaming sends Content-Length from the encoded bytes, not the
                // string length, so multi-byte UTF-8 characters are counted right.
                connection.setFixedLengthStreamingMode(payload.length);
                try (OutputStream output = connection.getOutputStream()) { output.write(payload); }
            }
            int status = connection.getResponseCode();
            boolean success = status >= 200 && status < 300;
            // Error bodies are read from the error stream, so the server's JSON error message
            // reaches the ApiException below.
            String raw = readBody(success ? connection.getInputStream() : connection.getErrorStream());
            JSONObject json;
            try {
                // A successful empty body becomes an empty object; any body that does not parse,
                // success or not, becomes an ApiException with the status.
                json = raw.isEmpty() ? new JSONObject() : new JSONObject(raw);
            } catch (Exception error) {
                throw new ApiException(status, "O StreamBox enviou uma resposta inesperada.");
            }
            if (!success) {
                throw new ApiException(
                        status,
                        json.optInt("limit"),
                        json.optString("error", "Não foi possível acessar o StreamBox."),
                        json.optString("code"));
            }
            // Presence responses never touch the session, just as presence requests never send it.
            if (!path.equals("/api/presence")) {
                // The token sent with this request is passed so a response cannot overwrite a
                // session that changed meanwhile.
                storeSessionCookie(connection.getHeaderFields(), requestToken, persistAfterAuth);
            }
            return json;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Fetches one season of a title, with its episodes; showId must already be URL-encoded.
     */
    public JSONObject fetchSeason(int season, String showId) throws IOException {
        return request("/api/titles/" + showId + "/seasons/" + season, null, null);
    }
}

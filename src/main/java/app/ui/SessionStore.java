/*
 * Keeps the session token in the "session" preferences, encrypted with AES-GCM under a key held in
 * the AndroidKeyStore. The stored entry is the 12-byte IV followed by the ciphertext, in unwrapped
 * Base64, which is the form ApiClient's constructor decrypts. Any failure to save wipes the entry,
 * so a token is either stored encrypted or not at all.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class SessionStore {
    public final SharedPreferences prefs;

    public SessionStore(Context context) {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void saveSession(String token) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(true));
            byte[] iv = cipher.getIV();
            byte[] sealed = cipher.doFinal(token.getBytes(StandardCharsets.UTF_8));
            // The IV goes first, as the 12 bytes ApiClient reads back before the ciphertext.
            byte[] payload = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, payload, 0, iv.length);
            System.arraycopy(sealed, 0, payload, iv.length, sealed.length);
            // The legacy plain-text entry is dropped in the same edit, so it never outlives the
            // encrypted one.
            prefs.edit()
                    .putString("encrypted_session_v1", Base64.encodeToString(payload, Base64.NO_WRAP))
                    .remove("aircine_session")
                    .apply();
        } catch (GeneralSecurityException | IOException | RuntimeException error) {
            clearSession();
        }
    }

    public void clearSession() {
        prefs.edit().remove("encrypted_session_v1").remove("aircine_session").apply();
    }

    /**
     * Returns the session key, creating it only when create is true; a missing key with create
     * false throws, which readers treat like a decryption failure.
     */
    public static SecretKey key(boolean create) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        String alias = "session_key_v1";
        if (keyStore.containsAlias(alias)) {
            return (SecretKey) keyStore.getKey(alias, null);
        }
        if (!create) throw new GeneralSecurityException("Chave de sessão ausente.");
        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }
}

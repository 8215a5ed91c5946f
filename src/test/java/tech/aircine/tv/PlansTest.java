/*
 * Robolectric tests of the account page, the plan list and Pix checkout, driven through AppHarness
 * by clicking and typing into visible texts. Each test signs in its own new account without a
 * plan, then changes the shared server's plans, settings or payment records to steer the app,
 * restoring plans and settings in finally blocks. The payment flow is checked end to end: the QR
 * image is decoded and compared with the code the server stored, then the server-side status is
 * flipped to confirm it.
 */
package tech.aircine.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.aircine.tv.AppHarness.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PlansTest {
    /** Signs a new account without a plan in, so payments of one test touch no other. */
    private static MainActivity freshUser() throws Exception {
        String email = newAccount(UUID.randomUUID() + "@new.example", "Caio", "Reis");
        MainActivity activity = start();
        signIn(activity, email, "segredo123");
        return activity;
    }

    /**
     * Reaches the Pix form from the account page through the plan list.
     */
    private static void openPixForm(MainActivity activity) {
        click(activity, "Conta");
        click(activity, "Assinar um plano");
        click(activity, "Assinar via Pix  ›");
    }

    /**
     * Fields are found by their label text, so a changed label breaks every test that submits.
     */
    private static void submitPix(MainActivity activity, String phone, String document) {
        type(activity, "Celular com DDD", phone);
        type(activity, "CPF ou CNPJ", document);
        click(activity, "Gerar Pix");
    }

    @Test
    public void accountPageShowsTheUserAndOpensPrivacy() throws Exception {
        MainActivity activity = freshUser();
        click(activity, "Conta");
        assertEquals("account", activity.currentScreen);
        assertTrue(shows(activity, "Caio Reis"));
        assertTrue(shows(activity, activity.user.getString("email")));
        assertTrue(shows(activity, "Nenhum plano ativo"));
        click(activity, "Política de privacidade");
        // The privacy link is handed to another activity as an intent whose data is the page's
        // URL.
        assertEquals("https://streambox.example/privacy", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void plansListTheDataFileOptionsAndAChoiceShowsItsPriceAndLength() throws Exception {
        MainActivity activity = freshUser();
        click(activity, "Conta");
        click(activity, "Assinar um plano");
        JSONArray options = server().data.getJSONArray("plans").getJSONObject(0).getJSONArray("options");
        // Clicking an option's label selects it; its price must show as MainActivity.formatPrice
        // renders the cents, and its length as "1 mês" for one month or "N meses" otherwise, e.g.
        // 12 gives "12 meses de acesso".
        for (int i = options.length() - 1; i >= 0; i--) {
            JSONObject option = options.getJSONObject(i);
            click(activity, option.getString("label"));
            assertTrue(shows(activity, MainActivity.formatPrice(option.getInt("priceCents"))));
            int months = option.getInt("months");
            assertTrue(shows(activity, months == 1 ? "1 mês de acesso" : months + " meses de acesso"));
        }
    }

    @Test
    public void confirmedPaymentMakesTheTitlePlayable() throws Exception {
        MainActivity activity = freshUser();
        click(activity, "Órbita Zero");
        click(activity, "▶  Assistir");
        // Without a plan, watching a title shows the subscribe prompt, whose "Ver planos" leads on
        // to the plans and the Pix form.
        assertTrue(shows(activity, "Assine para assistir Órbita Zero"));
        click(activity, "Ver planos");
        click(activity, "Assinar via Pix  ›");
        submitPix(activity, "(11) 98765-4321", "123.456.789-09");
        assertEquals("pix", activity.currentScreen);
        JSONObject payment = null;
        // Matches the payment by this test's random email; if several matched, the last one seen
        // would win.
        for (JSONObject candidate : server().payments.values()) {
            if (candidate.getString("email").equals(activity.user.getString("email"))) payment = candidate;
        }
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "QR Code Pix", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The QR code is the image whose content description is "QR Code Pix"; get(0) fails if
        // none is found.
        Bitmap qr = ((BitmapDrawable) ((ImageView) found.get(0)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Pixels are read as ARGB ints and decoded with ZXing, so the picture must encode exactly
        // the server's "code" string.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(payment.getString("code"), decoded);

        advance(activity, 12_000);
        // After 12 seconds with the payment still pending, the waiting message shows.
        assertTrue(shows(activity, "Aguardando confirmação do pagamento…"));
        // Completing the server's own payment record, then tapping "Já paguei", confirms it; the
        // app goes on to the player for the title that asked for a plan.
        payment.put("status", "COMPLETED");
        click(activity, "Já paguei");
        assertEquals("Pagamento confirmado. Seu plano está ativo.", ShadowToast.getTextOfLatestToast());
        assertEquals("player", activity.currentScreen);
        assertFalse(shows(activity, "Assine para assistir"));
        assertFalse(activity.needsPlan());
    }

    @Test
    public void missingPlansWrongInputAndAChangedPriceEachSayWhatToDo() throws Exception {
        MainActivity activity = freshUser();
        JSONObject data = server().data;
        JSONArray plans = data.getJSONArray("plans");
        JSONObject monthly = plans.getJSONObject(0).getJSONArray("options").getJSONObject(0);
        int price = monthly.getInt("priceCents");
        try {
            data.put("plans", new JSONArray());
            click(activity, "Conta");
            click(activity, "Assinar um plano");
            assertTrue(shows(activity, "Os planos estão indisponíveis agora."));
            data.put("plans", plans);
            click(activity, "Tentar novamente");
            click(activity, "Assinar via Pix  ›");
            // Both fields are rejected with one shared message; the typed document text is reused
            // below to find its field.
            submitPix(activity, "1198765432", "1234567890");
            assertTrue(shows(activity, "Confira o celular com DDD e o CPF ou CNPJ."));
            // Raising the price after the plans were loaded, then entering a CNPJ, lets the next
            // submit pass the input check and meet the price mismatch.
            monthly.put("priceCents", price + 500);
            find(activity, "1234567890").setText("12.345.678/0001-95");
            click(activity, "Gerar Pix");
            assertTrue(shows(activity, "O preço do plano mudou. Atualize os planos."));
            click(activity, "Atualizar planos");
            // Refreshing the plans shows the new price, 500 cents above the old one.
            assertTrue(shows(activity, MainActivity.formatPrice(price + 500)));
        } finally {
            data.put("plans", plans);
            monthly.put("priceCents", price);
        }
    }

    @Test
    public void anExpiredPixSendsBackToThePlans() throws Exception {
        MainActivity activity = freshUser();
        JSONObject settings = server().data.getJSONObject("settings");
        long valid = settings.getLong("pixValidForMs");
        try {
            // A 1 ms validity makes the new Pix expire at once; the setting is restored before
            // asserting on what the app already did.
            settings.put("pixValidForMs", 1);
            openPixForm(activity);
            submitPix(activity, "(11) 98765-4321", "123.456.789-09");
        } finally {
            settings.put("pixValidForMs", valid);
        }
        assertEquals("Este Pix expirou. Gere outro código.", ShadowToast.getTextOfLatestToast());
        assertEquals("plans", activity.currentScreen);
    }
}

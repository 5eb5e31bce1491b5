package els.ge.postalonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import els.ge.postalonapp.activities.LoginActivity;
import els.ge.postalonapp.activities.MainActivity;
import els.ge.postalonapp.activities.RegistrationActivity;
import els.ge.postalonapp.utils.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LoginTest extends AppTest {
    @Test
    public void logInSavesCredentialsSendsPushTokenAndOpensMainPage() {
        LoginActivity login = logIn(MAIL, PASSWORD);
        ViewGroup root = (ViewGroup) AppTest.<ViewGroup>view(login, android.R.id.content).getChildAt(0);
        ImageView image = (ImageView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, Settings.getCurrent().getUser().getId());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), service.user(MAIL).get("app_id"));

        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        try {
            assertNotNull(nextStarted(Robolectric.buildActivity(LoginActivity.class).setup().get()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void emptyFieldSendsNothingAndWrongPasswordShowsServiceMessage() {
        LoginActivity login = logIn(MAIL, "");
        assertNull(nextStarted(login));
        assertEquals(0, service.requests);

        login = logIn(MAIL, "wrong");
        assertNull(nextStarted(login));
        assertEquals("Incorrect e-mail or password", ShadowToast.getTextOfLatestToast());
        assertNull(Settings.getCurrent().getUser());
    }

    @Test
    public void savedCredentialsOpenMainPageAtOnce() {
        logIn(MAIL, PASSWORD);
        int requests = service.requests;
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertEquals(requests, service.requests);
    }

    private RegistrationActivity openRegistration() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.registration_click(null);
        idle();
        Intent next = nextStarted(login);
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        idle();
        return registration;
    }

    private void fillRegistration(RegistrationActivity registration, String mail) {
        type(registration, R.id.et_mail, mail);
        type(registration, R.id.et_password, "pass123");
        type(registration, R.id.et_name, "Giorgi");
        type(registration, R.id.et_surname, "Kapanadze");
        type(registration, R.id.et_pid, "01001099999");
        type(registration, R.id.et_address, "5 Chavchavadze Ave");
        type(registration, R.id.et_phone, "599000111");
        AppTest.<Spinner>view(registration, R.id.sp_city).setSelection(1);
        AppTest.<Spinner>view(registration, R.id.sp_district).setSelection(2);
        registration.registration_click(null);
        idle();
    }

    @Test
    public void registersNewUserWhoCanThenLogIn() {
        RegistrationActivity registration = openRegistration();
        Spinner city = view(registration, R.id.sp_city);
        assertEquals(3, city.getCount());
        fillRegistration(registration, "giorgi@example.ge");
        assertEquals(registration.getString(R.string.registered_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(registration.isFinishing());
        assertEquals("Giorgi", service.user("giorgi@example.ge").get("name"));
        assertNotNull(nextStarted(logIn("giorgi@example.ge", "pass123")));
    }

    @Test
    public void invalidRegistrationMarksFieldsAndServiceErrorIsShown() {
        RegistrationActivity registration = openRegistration();
        int requests = service.requests;
        type(registration, R.id.et_mail, "not a mail");
        registration.registration_click(null);
        assertEquals(registration.getString(R.string.invalid_fields), ShadowToast.getTextOfLatestToast());
        View mail = view(registration, R.id.et_mail);
        assertEquals(R.drawable.login_field_invalid_bg, shadowOf(mail.getBackground()).getCreatedFromResId());
        assertEquals(requests, service.requests);

        fillRegistration(registration, MAIL);
        assertEquals("The e-mail " + MAIL + " is already registered", ShadowToast.getTextOfLatestToast());
        assertTrue(!registration.isFinishing());
    }

    @Test
    public void noNetworkShowsConnectionErrorAndOtherErrorsAGenericDialog() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        LoginActivity login = logIn(MAIL, PASSWORD);
        assertNull(nextStarted(login));
        assertEquals(login.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, service.requests);

        shadowOf(manager).setActiveNetworkInfo(network);
        MainActivity main = main();
        type(main, R.id.et_amount, "abc");
        main.pay_click(null);
        idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.generic_error_string), message.getText().toString());
    }
}

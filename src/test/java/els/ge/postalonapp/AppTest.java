package els.ge.postalonapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import els.ge.postalonapp.activities.BaseActivity;
import els.ge.postalonapp.activities.LoginActivity;
import els.ge.postalonapp.activities.MainActivity;
import els.ge.postalonapp.models.User;
import els.ge.postalonapp.utils.Settings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import parcelservice.ParcelServiceStub;

/** Starts the web service stand-in once, resets it and the app's static state before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String MAIL = "nino@example.ge";
    protected static final String PASSWORD = "secret1";
    protected static ParcelServiceStub service;

    @Before
    public void resetState() throws Exception {
        if (service == null) {
            service = new ParcelServiceStub(0);
            System.setProperty("postalon.service.url", service.urlTemplate());
        }
        service.reset();
        setStatic(BaseActivity.class, "mCurrentActivity");
        setStatic(Settings.class, "mCurrentSettings");
        setStatic(User.class, "mCurrentUser");
        AppContext.clearLists();
        // AsyncTask work runs at once; its onPostExecute waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, letting time pass, until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && !condition.call()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("condition not met in time", condition.call());
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /** Taps the field and types the text into it. */
    protected static void type(Activity activity, int id, String text) {
        EditText field = view(activity, id);
        field.requestFocus();
        field.setText(text);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in through LoginActivity as a user would. */
    protected static LoginActivity logIn(String mail, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        type(login, R.id.et_username, mail);
        type(login, R.id.et_password, password);
        login.login_click(new View(login));
        idle();
        return login;
    }

    /** Logs in as the stand-in's user and opens the main page it leads to. */
    protected static MainActivity main() {
        Intent intent = nextStarted(logIn(MAIL, PASSWORD));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }
}

package els.ge.postalonapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import els.ge.postalonapp.activities.MainActivity;
import els.ge.postalonapp.models.Package;
import els.ge.postalonapp.services.PostalonFirebaseInstanceIDService;
import els.ge.postalonapp.services.PostalonFirebaseMessagingService;
import els.ge.postalonapp.utils.UtilFuncs;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class PushTest extends AppTest {
    @Test
    public void pushMessageNotifiesAndItsTapReloadsTheMainPage() {
        main();
        Map<String, String> parcel = new LinkedHashMap<>(service.parcel("TRK1013US"));
        parcel.put("id", "200");
        parcel.put("tracking_n", "PUSH1US");
        service.parcels.add(parcel);

        Robolectric.setupService(PostalonFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("Parcel arrived", "PUSH1US is at the warehouse"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Parcel arrived", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("PUSH1US is at the warehouse", notification.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("force_get", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle();
        ListView list = view(main, R.id.lv_packages);
        assertEquals("PUSH1US", ((Package) list.getAdapter().getItem(0)).getTrackingNumber());
    }

    @Test
    public void tokenRefreshSendsTokenWhenLoggedIn() {
        main();
        service.user(MAIL).remove("app_id");
        Robolectric.setupService(PostalonFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), service.user(MAIL).get("app_id"));
    }

    @Test
    public void exceptionsAndTracesReachTheReporterLog() {
        UtilFuncs.logException("DETAILS_DECLARE", new IllegalStateException("declare failed"));
        UtilFuncs.logTrace("APP_PACKAGE_DECLARE", "TRK1013US");
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").get(0).msg.contains("declare failed"));
        assertTrue(ShadowLog.getLogsForTag("Answers").get(0).msg.contains("APP_PACKAGE_DECLARE"));
    }
}

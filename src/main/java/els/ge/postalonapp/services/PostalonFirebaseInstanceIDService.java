package els.ge.postalonapp.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import els.ge.postalonapp.models.User;
import els.ge.postalonapp.webService.WebService;

/**
 * Push messaging instance ID service
 *
 * Updates pushing token
 */
public class PostalonFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        FirebaseMessaging.getInstance().subscribeToTopic("global");

        if (User.isAuthenticated())
            try {
                WebService.RegisterUserFirebaseToken(User.getUserId(),
                        User.getSession(),
                        currentToken());
            } catch (Exception e) {
                Log.e("TOKEN_ERROR", e.toString());
            }

        Log.i("NEW_TOKEN", refreshedToken);
    }

    /** Get current token */
    public static String currentToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }
}

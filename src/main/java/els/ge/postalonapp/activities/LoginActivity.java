/*
 * Login screen that either sends an already stored user straight to the main screen or collects a
 * username and password and signs in. Both the login and the registration entry run their work in
 * an AsyncTask with the same shape. onPreExecute shows a progress dialog, doInBackground catches
 * any exception into a small result holder instead of throwing, and onPostExecute shows the error
 * or navigates and then dismisses the dialog. The Firebase token is registered in the same
 * background step as the login, so if that call fails the user sees an error and stays here. Both
 * input fields share one focus listener that grows a field when it gains focus and shrinks it back
 * when it loses focus.
 */
package els.ge.postalonapp.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import els.ge.postalonapp.AppContext;
import els.ge.postalonapp.R;
import els.ge.postalonapp.models.User;
import els.ge.postalonapp.services.PostalonFirebaseInstanceIDService;
import els.ge.postalonapp.utils.ActivityHelper;
import els.ge.postalonapp.utils.Settings;
import els.ge.postalonapp.webService.WebService;

import io.fabric.sdk.android.Fabric;

public class LoginActivity extends BaseActivity {

    private EditText et_username;
    private TextView et_password;

    /**
     * The focus animation grows a field by 10% of its measured width and 4% of its measured height
     * over 700 ms.
     */
    private float ANIMATION_SCALE_WIDTH_PERC = 0.1f;
    private float ANIMATION_SCALE_HEIGHT_PERC = 0.04f;
    private int ANIMATION_DURATION = 700;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_login);

        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }

        User user = Settings.getCurrent().getUser();

        // The fields and their focus listeners are wired only when no user is stored; on the other
        // path the activity moves on to the main screen.
        if (user != null) {
            goToMainPage();
        } else {
            et_username = (EditText) findViewById(R.id.et_username);
            et_password = (EditText) findViewById(R.id.et_password);

            OnEditTextFocusListener focusListener = new OnEditTextFocusListener();

            et_username.setOnFocusChangeListener(focusListener);
            et_password.setOnFocusChangeListener(focusListener);
        }
    }

    /**
     * Carries either the signed-in user or the exception from the background thread to
     * onPostExecute.
     */
    private class LoginResult{
        public User User;
        public Exception exception;
    }

    /**
     * Makes sure the lookup lists in AppContext are loaded before registration opens, because
     * RegistrationActivity builds its city and district spinners from them. The lists are fetched
     * only when listsAreEmpty reports them empty.
     */
    public void registration_click(View view){
        AsyncTask<Integer, String, RegisrationResult> listAsync = new AsyncTask<Integer, String, RegisrationResult>() {
            Dialog dialog;
            @Override
            protected void onPreExecute() {
                dialog = ActivityHelper.showProgress();
            }

            @Override
            protected RegisrationResult doInBackground(Integer... integers) {
                RegisrationResult result = new RegisrationResult();
                try {
                    if (AppContext.listsAreEmpty()){
                        AppContext.getLists();
                    }
                } catch (Exception ex){
                    result.exception = ex;
                }
                return result;
            }

            @Override
            protected void onPostExecute(RegisrationResult registrationResult) {
                // If loading fails, an error is shown and the user stays on the login screen.
                if (registrationResult.exception != null){
                    ActivityHelper.showError(registrationResult.exception);
                } else {
                    gotoRegistrationPage();
                }

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };

        listAsync.execute();
    }

    /**
     * Holds only the exception; null means the lists are ready.
     */
    private class RegisrationResult{
        public Exception exception;
    }

    /**
     * No task flags are set and this activity is not finished, so it stays in the back stack and
     * becomes visible again when registration finishes.
     */
    private void gotoRegistrationPage() {
        Intent intent = new Intent(this, RegistrationActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Both inputs are trimmed and the keyboard is hidden. If either input is empty, the method
     * returns without any message.
     */
    public void login_click(View view){
        final String username = et_username.getText().toString().trim();
        final String password = et_password.getText().toString().trim();

        ActivityHelper.hideKeyboard(view.getWindowToken());

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) ){
            return;
        }

        AsyncTask<String, Integer, LoginResult> loginAsync = new AsyncTask<String, Integer, LoginResult>() {
            Dialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = ActivityHelper.showProgress();
            }

            @Override
            protected LoginResult doInBackground(String... params) {
                LoginResult result = new LoginResult();
                try {
                    User user = new User();
                    // The User is created and logged in on the background thread. Its getId() and
                    // the static User.getSession() then supply the token registration.
                    user.login(username, password);

                    result.User = user;
                    // This call sits inside the same try, so if it throws, result.exception is set
                    // and onPostExecute shows the error instead of navigating, even though
                    // result.User was already set.
                    WebService.RegisterUserFirebaseToken(user.getId(), User.getSession(), PostalonFirebaseInstanceIDService.currentToken());
                }catch (Exception ex){
                    result.exception = ex;
                }
                return result;
            }

            @Override
            protected void onPostExecute(LoginResult loginResult) {
                // Any exception thrown while showing the error, navigating or dismissing is passed
                // to logException instead of propagating.
                try {
                    if (loginResult.exception != null) {
                        ActivityHelper.showError(loginResult.exception);
                    } else {
                        goToMainPage();
                    }

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }catch (Exception ex){
                    logException(ex);
                }
            }
        };
        loginAsync.execute();
    }

    private void goToMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes this activity from the back stack, so pressing
        // back on the main screen does not return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private class OnEditTextFocusListener implements View.OnFocusChangeListener{
        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            Log.i("APP_FOCUS", "" + hasFocus);

            int w, h;
            // The tag stores the field's original measured size on its first focus change. Later
            // animations then compute their deltas from the unscaled size and not from a size that
            // has already grown.
            if (v.getTag() == null){
                w = v.getMeasuredWidth();
                h = v.getMeasuredHeight();

                v.setTag(new Point(w, h));
            } else {
                Point p = (Point) v.getTag();
                w = p.x;
                h = p.y;
            }

            final int width = w;
            final int height = h;

            // Example: a field 200 px wide and 50 px tall targets 220 x 52 px.
            final int scaledWidth = (int) (width + ANIMATION_SCALE_WIDTH_PERC * width);
            final int scaledHeight = (int) (height + ANIMATION_SCALE_HEIGHT_PERC * height);

            int currentWidth;
            // A MATCH_PARENT width and a WRAP_CONTENT height are not pixel sizes, so the field's
            // actual on-screen size is used as the starting point instead.
            if (v.getLayoutParams().width == LinearLayout.LayoutParams.MATCH_PARENT){
                currentWidth = v.getWidth();
            } else{
                currentWidth = v.getLayoutParams().width;
            }

            int currentHeight;
            if (v.getLayoutParams().height == LinearLayout.LayoutParams.WRAP_CONTENT){
                currentHeight = v.getHeight();
            } else{
                currentHeight = v.getLayoutParams().height;
            }

            // The sign depends on focus: +20/+2 px on gain and -20/-2 px on loss for the example
            // above. The delta is applied from the current size, so losing focus partway through a
            // grow animation shrinks from wherever the grow stopped.
            final int widthDelta = (scaledWidth - width) * (hasFocus ? 1 : -1);
            final int heightDelta = (scaledHeight - height) * (hasFocus ? 1 : -1);
            final int startHeight = currentHeight;
            final int startWidth = currentWidth;

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // interpolatedTime runs from 0 to 1, so at 0.5 the example width is 200 + 20 *
                    // 0.5 = 210 px.
                    v.getLayoutParams().height = (int)(startHeight + heightDelta * interpolatedTime);
                    v.getLayoutParams().width = (int)(startWidth + widthDelta * interpolatedTime);

                    if (hasFocus){
                        v.requestLayout();
                    }
                }
            };
            // Cancels any animation still running on this field before the new one starts.
            v.clearAnimation();
            animation.setDuration(ANIMATION_DURATION);
            v.startAnimation(animation);

        }
    }
}

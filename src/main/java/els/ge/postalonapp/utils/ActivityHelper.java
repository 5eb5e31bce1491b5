package els.ge.postalonapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import els.ge.postalonapp.R;
import els.ge.postalonapp.activities.BaseActivity;

/**
 * Defines common activities behavior
 */
public class ActivityHelper {
    /**
     * Shows error message inside a dialog window or toast message wrapping exception
     * @param ex Exception to show
     * @param eventListener Button click listener
     * @param showToast Indicates show toast message or dialog window
     */
    public static void showError(Exception ex, DialogInterface.OnClickListener eventListener, boolean showToast) {
        String error = null;

        BaseActivity.getCurrent().logException(ex);

        if (ex instanceof NetworkException) {
            error = BaseActivity.getCurrent().getString(R.string.connection_error);

            if (showToast) {
                Toast.makeText(BaseActivity.getCurrent(), error, Toast.LENGTH_LONG).show();
                return;
            }
        } else if (ex instanceof UserException) {
            error = ex.getMessage();

            if (showToast) {
                Toast.makeText(BaseActivity.getCurrent(), error, Toast.LENGTH_LONG).show();
                return;
            }
        }

        AlertDialog.Builder _builder = new AlertDialog.Builder(BaseActivity.getCurrent());
        _builder.setTitle(R.string.error_alert_title);
        _builder.setMessage(TextUtils.isEmpty(error) ? BaseActivity.getCurrent().getString(R.string.generic_error_string) : error);
        _builder.setPositiveButton(R.string.ok, eventListener);

        Dialog dialog = _builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows error message inside a dialog window or toast message wrapping exception
     * but doesn't handle click events to error dialog.
     * @param ex Exception to show
     */
    public static void showError(Exception ex) {
        showError(ex, null, true);
    }

    /**
     * Show custom progressbar with transparent background.
     * @return Dialog reference to set visibility
     */
    public static AlertDialog showProgress() {
        AlertDialog.Builder _builder = new AlertDialog.Builder(BaseActivity.getCurrent());
        _builder.setView(R.layout.progress);
        AlertDialog dialog = _builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Shows message in toast
     * @param message Message to show
     */
    public static void showMessage(String message) {
        Toast.makeText(BaseActivity.getCurrent(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Hides keyboard
     * @param windowToken Token of focused editText
     */
    public static void hideKeyboard(IBinder windowToken)
    {
        InputMethodManager im = (InputMethodManager)BaseActivity.getCurrent().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(windowToken, 0);
    }
}

/*
 * Shows the signed-in user's addresses as a list of cards. onCreate sets up the toolbar and status
 * bar and then starts AsyncWorker. AsyncWorker shows a progress dialog, calls
 * WebService.getUserAddresses with the user id, session and language in the background, and
 * carries either the map or the caught exception to onPostExecute. onPostExecute builds one card
 * per address and one label/value row per field, and turns the "flag" field into the card image.
 * The progress dialog is dismissed on both the error path and the success path.
 */
package els.ge.postalonapp.activities;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;

import els.ge.postalonapp.R;
import els.ge.postalonapp.models.User;
import els.ge.postalonapp.utils.ActivityHelper;
import els.ge.postalonapp.utils.Settings;
import els.ge.postalonapp.utils.UtilFuncs;
import els.ge.postalonapp.webService.WebService;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.util.Map;

public class AddressesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresses);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        // setStatusBarColor exists only from API 21, and the FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // flag must be set for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        AsyncWorker worker = new AsyncWorker();
        worker.execute();
    }


    /**
     * execute() is called with no arguments, so the Integer parameter and progress types go
     * unused.
     */
    private class AsyncWorker extends AsyncTask<Integer, Integer, AsyncWorkerResult>{

        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = ActivityHelper.showProgress();
        }

        @Override
        protected AsyncWorkerResult doInBackground(Integer... params) {
            // Errors are stored in the result instead of thrown, because only onPostExecute runs
            // on the UI thread where they can be shown.
            AsyncWorkerResult result = new AsyncWorkerResult();
            try {
                result.result = WebService.getUserAddresses(User.getUserId(),
                        User.getSession(), Settings.getCurrent().getLanguage());
            } catch (Exception ex){
                result.ex = ex;
            }
            return result;
        }

        @Override
        protected void onPostExecute(AsyncWorkerResult asyncWorkerResult) {
            super.onPostExecute(asyncWorkerResult);
            // On failure, result.result is still null, so the card-building branch must not run.
            if(asyncWorkerResult.ex != null){
                ActivityHelper.showError(asyncWorkerResult.ex);
                if( dialog.isShowing()){
                    dialog.dismiss();
                }
            }else {
                try {
                    LinearLayout lv = (LinearLayout) findViewById(R.id.user_addresses_list);

                    // Each outer entry becomes one card. Its key is not displayed; only the inner
                    // field map is shown.
                    for(Map.Entry<String, LinkedTreeMap<String,String>> addr : asyncWorkerResult.result.entrySet()) {
                        LinearLayout lm = (LinearLayout) getLayoutInflater().inflate(R.layout.address_card_view, lv, false);

                        for(Map.Entry<String, String> entry : addr.getValue().entrySet()) {
                            // Every field except "flag" (matched case-insensitively) becomes a
                            // row. The key is shown with a trailing ": " and the value is parsed
                            // as HTML.
                            if (!entry.getKey().equalsIgnoreCase("flag")) {
                                ViewGroup ai = (ViewGroup) lm.findViewById(R.id.address_item);

                                // The row is inflated with lm as its parent for layout params but
                                // not attached. It is then added to the address_item container by
                                // hand.
                                LinearLayout keyValueGroup = (LinearLayout) getLayoutInflater().inflate(
                                        R.layout.address_item_card_view, lm, false);

                                TextView tv1 = (TextView) keyValueGroup.findViewById(R.id.address_item1);
                                tv1.setText(entry.getKey() + ": ");
                                TextView tv2 = (TextView) keyValueGroup.findViewById(R.id.address_item2);

                                // The two-argument fromHtml overload needs API 24, which is the
                                // first level above M.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                    tv2.setText(Html.fromHtml(entry.getValue(), Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    tv2.setText(Html.fromHtml(entry.getValue()));
                                }

                                ai.addView(keyValueGroup);
                            } else{
                                ImageView iv = (ImageView)lm.findViewById(R.id.address_image);

                                // Stripping the data-URI prefix leaves only the payload for
                                // Base64.decode. A value without the prefix passes through
                                // unchanged, and invalid base64 throws into the catch below.
                                String image64 = entry.getValue().replace("data:image/png;base64,", "");
                                byte[] imageBlob = Base64.decode(image64, Base64.DEFAULT);
                                // The address_image_size dimension is passed as both the width and
                                // the height.
                                Bitmap bitmap = UtilFuncs.getBitmapFromBytes(imageBlob,
                                        AddressesActivity.this.getResources().getDimension(R.dimen.address_image_size),
                                        AddressesActivity.this.getResources().getDimension(R.dimen.address_image_size));
                                Drawable drawable = new BitmapDrawable(AddressesActivity.this.getResources(), bitmap);
                                iv.setImageDrawable(drawable);
                            }
                        }
                        // The card is attached only after all of its fields have been added.
                        lv.addView(lm);
                    }

                } catch (Exception ex){
                    logException(ex);
                    ActivityHelper.showError(ex);
                } finally {
                    if( dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Holds the outcome of doInBackground: ex is set on failure, otherwise result holds the
     * address map.
     */
    private class AsyncWorkerResult {
        public Exception ex;
        public LinkedTreeMap<String, LinkedTreeMap<String, String>> result;
    }
}

/*
 * Form for declaring a package. It collects the tracking code, shop site, category, receive form
 * (a service center or courier), price, repacking and insurance. onCreate builds the spinner lists
 * from the AppContext tables and binds the views. fillForm then either wires listeners that rerun
 * validateForm on every change or, for a locked package, disables all inputs and hides the declare
 * button. send_click copies the inputs into the Package and starts AsyncWorker, which posts the
 * package through WebService.declarePackage. On success it stores the returned id, puts the
 * package into the current user's list and goes back with RESULT_OK.
 */
package els.ge.postalonapp.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import els.ge.postalonapp.AppContext;
import els.ge.postalonapp.R;
import els.ge.postalonapp.controls.DelayAutoCompleteTextView;
import els.ge.postalonapp.controls.adapter.ShopListAdapter;
import els.ge.postalonapp.models.ListItem;
import els.ge.postalonapp.models.Package;
import els.ge.postalonapp.models.User;
import els.ge.postalonapp.utils.ActivityHelper;
import els.ge.postalonapp.utils.Settings;
import els.ge.postalonapp.utils.UserException;
import els.ge.postalonapp.utils.UtilFuncs;
import els.ge.postalonapp.webService.Contracts.DeclareResponse;
import els.ge.postalonapp.webService.WebService;

import java.util.ArrayList;
import java.util.Map;

public class DetailsActivity extends BaseActivity {
    /**
     * Receive-form id that means courier delivery. Choosing it sets shipping to true, and a
     * package with shipping set preselects it.
     */
    public static final int COURIER_SHIPPING_ID = 2;
    /**
     * Spinner backing lists. When the tables are loaded, position 0 holds a placeholder with id
     * -1.
     */
    ArrayList<ListItem> category = new ArrayList<>();
    ArrayList<ListItem> receiveForms = new ArrayList<>();
    private DelayAutoCompleteTextView ac_sender;
    private Spinner sp_category;
    private Spinner sp_receiveForm;
    private EditText et_price;
    private Button btn_declare;
    private CheckBox cb_insurance;
    private CheckBox cb_repack;
    private TextView tv_arrival_time;
    private TextView tv_trackingCode;
    /**
     * Comes from the intent or is created new, and send_click edits it in place before it is
     * posted.
     */
    private Package _package;

    private OnEditTextChangeListener etListener;
    private boolean mDeclared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // finish() only schedules the close, so the rest of the setup still runs.
            if (User.isAuthenticated()) {
                UtilFuncs.logUser(User.getCurrent());
            } else {
                finish();
            }

            setContentView(R.layout.activity_details);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }

            // Without a "package" extra a new Package is used. fillForm treats an id of 0 as a new
            // declaration.
            _package = getIntent().getParcelableExtra("package");
            if (_package == null) _package = new Package();

            // Must run before fillForm, which builds its spinner adapters over these lists.
            fillDropDownLists();

            tv_trackingCode = (TextView) findViewById(R.id.tv_tracking_code);

            sp_category = ((Spinner) findViewById(R.id.sp_category));
            sp_category.requestFocus();

            sp_receiveForm = ((Spinner) findViewById(R.id.sp_receive_form));
            ac_sender = (DelayAutoCompleteTextView) findViewById(R.id.ac_sender);

            et_price = ((EditText) findViewById(R.id.et_price));

            btn_declare = (Button) findViewById(R.id.btn_declare);
            cb_repack = (CheckBox) findViewById(R.id.cb_repack);
            cb_insurance = (CheckBox) findViewById(R.id.cb_insurance);
            tv_arrival_time = (TextView) findViewById(R.id.tv_arrival_time);
            fillForm();

            // The soft keyboard stays hidden when the screen opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception ex) {
            logException(ex);
        }
    }

    @Override
    protected void onDestroy() {
        clearForm();

        super.onDestroy();
    }

    private void fillForm() {
        // A spinner gets an adapter only if its table is loaded. Without one, getSelectedItem
        // returns null and validateForm handles that case.
        if (AppContext.DeclarationTypes != null) {
            ArrayAdapter<ListItem> adapter = new ArrayAdapter<ListItem>(this,
                    android.R.layout.simple_spinner_item, this.category);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_category.setAdapter(adapter);
        }

        if (AppContext.ServiceCenters != null) {
            ArrayAdapter<ListItem> adapter = new ArrayAdapter<ListItem>(this,
                    android.R.layout.simple_spinner_item, receiveForms);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_receiveForm.setAdapter(adapter);
        }

        if (!_package.isLocked()) {
            // The subclass's initializer reruns validation each time the shop suggestion filter
            // finishes.
            ac_sender.setAdapter(new ShopListAdapter(this) {
                {
                    setOnAfterFilterPerform(new Runnable() {
                        @Override
                        public void run() {
                            validateForm();
                        }
                    });
                }
            });
            ac_sender.setLoadingIndicator((ProgressBar) findViewById(R.id.pb_shops_indicator));
            OnListItemChangedListener listener = new OnListItemChangedListener();
            sp_category.setOnItemSelectedListener(listener);
            sp_receiveForm.setOnItemSelectedListener(listener);

            etListener = new OnEditTextChangeListener();
            tv_trackingCode.addTextChangedListener(etListener);
            et_price.addTextChangedListener(etListener);
            ac_sender.addTextChangedListener(etListener);

            // Touching a spinner or checkbox hides the keyboard. Returning false lets the touch
            // reach the view as usual.
            OnViewTouchedListener viewTouchedListener = new OnViewTouchedListener();
            sp_category.setOnTouchListener(viewTouchedListener);
            sp_receiveForm.setOnTouchListener(viewTouchedListener);
            cb_insurance.setOnTouchListener(viewTouchedListener);
            cb_repack.setOnTouchListener(viewTouchedListener);
        } else {
            // A locked package attaches no listeners, so validateForm never runs and nothing can
            // be sent.
            tv_trackingCode.setEnabled(false);
            et_price.setEnabled(false);
            ac_sender.setEnabled(false);
            sp_receiveForm.setEnabled(false);
            sp_category.setEnabled(false);
            cb_repack.setEnabled(false);
            cb_insurance.setEnabled(false);
            this.btn_declare.setVisibility(View.GONE);
        }

        // An existing package prefills the form. indexOf matches through ListItem.equals against
        // an item built from the id alone.
        if (_package.getId() != 0) {
            tv_trackingCode.setText(_package.getTrackingNumber());
            ac_sender.setText(_package.getWebsite());
            int index = category.indexOf(new ListItem(_package.getDeclarationType(), null));
            sp_category.setSelection(index);

            // Courier takes precedence: if shipping is set, id 2 is selected whatever the stored
            // service center is.
            if (_package.isShipping()) {
                index = receiveForms.indexOf(new ListItem(DetailsActivity.COURIER_SHIPPING_ID, null));
            } else {
                index = receiveForms.indexOf(new ListItem(_package.getServiceCenter(), null));
            }
            sp_receiveForm.setSelection(index);

            // A null or zero price shows an empty field; for example, 12.5 shows "12.5".
            et_price.setText(String.valueOf(_package.getProductPrice() != null &&
                    _package.getProductPrice() != 0 ? _package.getProductPrice() : ""));

            cb_repack.setChecked(_package.isRepacking());
            cb_insurance.setChecked(_package.isInsurance());

            tv_arrival_time.setText(_package.getArrivalTime());
        } else {
            tv_trackingCode.setEnabled(true);
        }
        if (!_package.isLocked()) {
            validateForm();
        }
    }

    private void fillDropDownLists() {
        // Nothing is added unless all five tables are loaded. Each list then gets a placeholder
        // with id -1 and an empty label at position 0, so a new form starts with nothing chosen.
        // HashMap iteration leaves the order of the other entries unspecified.
        if (!AppContext.listsAreEmpty()) {
            ListItem item;
            for (Map.Entry<Integer, String> entry : AppContext.DeclarationTypes.entrySet()) {
                item = new ListItem(entry.getKey(), entry.getValue());
                category.add(item);
            }
            category.add(0, new ListItem(-1, ""));

            for (Map.Entry<Integer, String> entry : AppContext.ServiceCenters.entrySet()) {
                item = new ListItem(entry.getKey(), entry.getValue());
                receiveForms.add(item);
            }
            receiveForms.add(0, new ListItem(-1, ""));
        }

    }

    private void clearForm() {
        sp_category.setOnItemSelectedListener(null);
        sp_receiveForm.setOnItemSelectedListener(null);
        et_price.removeTextChangedListener(etListener);
        ac_sender.removeTextChangedListener(etListener);
    }

    /**
     * Enables the button only when both spinners have an id other than -1, the trimmed tracking
     * code and price are non-empty, and ac_sender.isUrlValid() is true. For example, a fully
     * filled form still on the category placeholder shows fill_all_to_send and stays disabled.
     */
    private void validateForm() {
        boolean valid = false;
        ListItem item = (ListItem) sp_category.getSelectedItem();

        // A null category selection leaves valid at its initial false.
        if (item != null) {
            if (item.getId() != -1)
                valid = true;
            else
                valid = false;
        }

        item = (ListItem) sp_receiveForm.getSelectedItem();
        // A null receive-form selection leaves valid unchanged instead of failing it.
        if (item != null) {
            if (valid && item.getId() != -1)
                valid = true;
            else
                valid = false;
        }

        if (valid && !TextUtils.isEmpty(tv_trackingCode.getText().toString().trim()))
            valid = true;
        else
            valid = false;

        if (valid && !TextUtils.isEmpty(et_price.getText().toString().trim()))
            valid = true;
        else
            valid = false;

        if (valid) {
            // The URL check runs only once every other check has passed.
            if (valid && ac_sender.isUrlValid())
                valid = true;
            else
                valid = false;
        }

        btn_declare.setEnabled(valid);

        btn_declare.setText(valid ? R.string.send : R.string.fill_all_to_send);
    }

    public void send_click(View view) {
        try {
            // A disabled tracking field keeps the package's stored tracking number.
            if (this.tv_trackingCode.isEnabled()) {
                _package.setTrackingNumber(this.tv_trackingCode.getText().toString().trim());
            }
            _package.setWebsite(this.ac_sender.getText().toString().trim());
            _package.setDeclarationType(((ListItem) this.sp_category.getSelectedItem())
                    .getId());
            String priceString = this.et_price.getText().toString().trim();

            // An empty price sends nothing. A malformed price makes Float.valueOf throw, and the
            // exception is shown by the catch below.
            if (!TextUtils.isEmpty(priceString)) {
                _package.setProductPrice(Float.valueOf(priceString));
                int selectedLocation = ((ListItem) this.sp_receiveForm.getSelectedItem())
                        .getId();
                // Choosing courier (id 2) sets shipping to true and also stores 2 as the service
                // center.
                _package.setShipping(selectedLocation == DetailsActivity.COURIER_SHIPPING_ID
                        ? true : false);
                _package.setServiceCenter(selectedLocation);
                _package.setRepacking(this.cb_repack.isChecked());
                _package.setInsurance(this.cb_insurance.isChecked());

                AsyncWorker worker = new AsyncWorker();
                worker.execute();
            }
        } catch (Exception ex) {
            logException(ex);
            ActivityHelper.showError(ex);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving plays slide animations.
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
    }

    /**
     * Returns null on success or the exception that stopped the declaration.
     */
    class AsyncWorker extends AsyncTask<Integer, Integer, Exception> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ActivityHelper.showProgress();
        }

        @Override
        protected Exception doInBackground(Integer... params) {
            Exception e = null;
            try {
                DeclareResponse response = WebService.declarePackage(_package, User.getUserId(),
                        User.getSession(), Settings.getCurrent().getLanguage());

                // An "error" status becomes a UserException carrying the server's message, so
                // onPostExecute shows it like any other failure.
                if (response.status.equals("error"))
                    throw new UserException(response.error_message);

                // A non-numeric insert_id throws here and is reported as a failure.
                _package.setId(Integer.valueOf(response.insert_id));
            } catch (Exception ex) {
                e = ex;
            }
            return e;
        }

        @Override
        protected void onPostExecute(Exception e) {
            if (e != null) {
                UtilFuncs.logException("DETAILS_DECLARE", e);
                ActivityHelper.showError(e);
                // The button is re-enabled so the user can try again.
                btn_declare.setEnabled(true);
            } else {
                try {
                    btn_declare.setEnabled(!btn_declare.isEnabled());
                    ActivityHelper.showMessage(getString(R.string.declared_successfully));
                    mDeclared = true;

                    // Replaces an equal package in the user's list, or appends the package if none
                    // matches, so the list reflects the declared state.
                    if (User.isAuthenticated()) {
                        int index = User.getCurrent().getPackages().indexOf(_package);
                        if (index != -1) {
                            User.getCurrent().getPackages().set(index, _package);
                        } else
                            User.getCurrent().getPackages().add(_package);
                    }

                    // The result is set on whichever activity BaseActivity last registered in
                    // onCreate or onStart.
                    BaseActivity.getCurrent().setResult(Activity.RESULT_OK, null);
                } catch (Exception ex) {
                    logException(ex);
                    btn_declare.setEnabled(true);
                }
                // The screen closes even if the bookkeeping above threw, and it uses the sliding
                // back transition.
                BaseActivity.getCurrent().onBackPressed();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    class OnViewTouchedListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The touched view's window token serves even when no view holds focus.
            ActivityHelper.hideKeyboard(v.getWindowToken());
            return false;
        }
    }

    /**
     * Validation runs after each edit of the tracking code, price or shop field.
     */
    class OnEditTextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            validateForm();
        }
    }

    /**
     * Each spinner selection change reruns validation, including the initial selection when the
     * spinner is set up.
     */
    class OnListItemChangedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            validateForm();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}

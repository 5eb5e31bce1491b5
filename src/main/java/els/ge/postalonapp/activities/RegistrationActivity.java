/*
 * Registration form that turns user input into a RegistrationRequest and submits it. onCreate
 * builds spinner items from AppContext.Cities and Districts before setUp wires the toolbar, fields
 * and adapters, because setUp attaches adapters only when those lists exist. On submit, an invalid
 * mail, an empty password or a blank spinner choice becomes null, and a non-empty password is
 * replaced by its MD5 hash. validate then marks every empty or null field with the invalid
 * background. A valid request is sent on an AsyncTask. A response status of "error" shows the
 * server's message; any other status shows a success message and closes the screen. Typing in a
 * field or choosing a spinner item restores that field's normal background.
 */
package els.ge.postalonapp.activities;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import els.ge.postalonapp.AppContext;
import els.ge.postalonapp.R;
import els.ge.postalonapp.models.ListItem;
import els.ge.postalonapp.utils.ActivityHelper;
import els.ge.postalonapp.utils.Settings;
import els.ge.postalonapp.utils.UtilFuncs;
import els.ge.postalonapp.webService.Contracts.RegistrationRequest;
import els.ge.postalonapp.webService.Contracts.RegistrationResponse;
import els.ge.postalonapp.webService.WebService;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;

public class RegistrationActivity extends BaseActivity {

    private EditText et_mail;
    private EditText et_password;
    private EditText et_name;
    private EditText et_surname;
    private EditText et_pid;
    private EditText et_address;
    private EditText et_phone;

    private Spinner sp_district;
    private Spinner sp_city;

    /**
     * Position 0 of each list holds a placeholder with id -1 and an empty label, so a spinner
     * starts with nothing chosen.
     */
    ArrayList<ListItem> cityItems;
    ArrayList<ListItem> districtItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        fillLists();
        setUp();
    }

    /**
     * Exceptions thrown while building the request, such as NoSuchAlgorithmException from the
     * hashing step, are shown through showError, and nothing is sent.
     */
    public void registration_click(View view){
        try{
            final RegistrationRequest request = assembleRegistrationRequest();

            // For an invalid request, validate has already highlighted the bad fields; a toast is
            // added and no request is sent.
            if (validate(request)) {
                AsyncTask<Integer, Integer, RegisterResult> asyncRegister = new AsyncTask<Integer, Integer, RegisterResult>() {
                    private Dialog dialog;

                    @Override
                    protected void onPreExecute() {
                        dialog = ActivityHelper.showProgress();
                    }

                    @Override
                    protected RegisterResult doInBackground(Integer... params) {
                        RegisterResult result = new RegisterResult();

                        try {
                            // The current language from Settings is sent along with the request.
                            result.respopnse = WebService.registerUser(request, Settings.getCurrent().getLanguage());
                        } catch (Exception ex) {
                            result.ex = ex;
                        }

                        return result;
                    }

                    @Override
                    protected void onPostExecute(RegisterResult registerResult) {
                        if (registerResult.ex != null) {
                            ActivityHelper.showError(registerResult.ex);
                        } else {
                            // Only the exact status "error" counts as a failure. Any other status
                            // is treated as success, which shows a message and finishes the
                            // activity, returning to login.
                            if (registerResult.respopnse.status.equals("error")) {
                                ActivityHelper.showMessage(registerResult.respopnse.error_message);
                            } else {
                                ActivityHelper.showMessage(getResources().getString(R.string.registered_successfully));
                                RegistrationActivity.this.finish();
                            }
                        }

                        // The dialog is dismissed in all three outcomes: exception, server error
                        // and success.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                };

                asyncRegister.execute();
            } else {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.invalid_fields), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex){
            ActivityHelper.showError(ex);
        }
    }

    /**
     * respopnse is filled unless the web call threw, in which case ex is set instead.
     */
    private class RegisterResult{
        public RegistrationResponse respopnse;
        public Exception ex;
    }

    private RegistrationRequest assembleRegistrationRequest() throws NoSuchAlgorithmException {
        RegistrationRequest request = new RegistrationRequest();
        request.mail = et_mail.getText().toString();

        // A mail address that fails validateMail becomes null, so validate flags it exactly like
        // an empty one.
        if (!UtilFuncs.validateMail(request.mail)){
            request.mail = null;
        }

        request.password = et_password.getText().toString();

        // An empty password stays null and is not hashed. Otherwise the request carries only the
        // MD5 hash of the typed text.
        if (TextUtils.isEmpty(request.password)){
            request.password = null;
        } else{
            request.password = UtilFuncs.stringToMD5(request.password);
        }

        // These fields are copied untrimmed, so text made only of spaces passes validate's isEmpty
        // check.
        request.name = et_name.getText().toString();
        request.surname = et_surname.getText().toString();
        request.address = et_address.getText().toString();
        request.phone = et_phone.getText().toString();
        request.pid = et_pid.getText().toString();

        // The placeholder id -1 is mapped to null. Example: leaving the district at its first item
        // gives getId() == -1, which becomes null, and validate then marks sp_district.
        request.district = ((ListItem) sp_district.getSelectedItem()).getId();
        if (request.district == -1){
            request.district = null;
        }

        request.city = ((ListItem) sp_city.getSelectedItem()).getId();
        if (request.city == -1){
            request.city = null;
        }

        return request;
    }

    /**
     * There is no early return, so every invalid field is highlighted in a single pass, and the
     * result is false if any check failed.
     */
    private boolean validate(RegistrationRequest request){
        boolean result = true;
        if (TextUtils.isEmpty(request.mail)){
            result = false;
            et_mail.setBackgroundResource(R.drawable.login_field_invalid_bg);
        }

        if (TextUtils.isEmpty(request.password)){
            result = false;
            et_password.setBackgroundResource(R.drawable.login_field_invalid_bg);
        }

        if (TextUtils.isEmpty(request.name)){
            result = false;
            et_name.setBackgroundResource(R.drawable.login_field_invalid_bg);
        }

        if (TextUtils.isEmpty(request.surname)){
            result = false;
            et_surname.setBackgroundResource(R.drawable.login_field_invalid_bg);
        }

        if (TextUtils.isEmpty(request.pid)){
            result = false;
            et_pid.setBackgroundResource(R.drawable.login_field_invalid_bg);
        }

        if (TextUtils.isEmpty(request.address)){
            result = false;
            et_address.setBackgroundResource(R.drawable.login_field_invalid_bg);
        }

        if (TextUtils.isEmpty(request.phone)){
            result = false;
            et_phone.setBackgroundResource(R.drawable.login_field_invalid_bg);
        }

        if (request.city == null){
            result = false;
            sp_city.setBackgroundResource(R.drawable.login_field_invalid_bg);
        }

        if (request.district == null){
            result = false;
            sp_district.setBackgroundResource(R.drawable.login_field_invalid_bg);
        }

        return result;
    }

    /**
     * Item order follows the maps' iteration order. The placeholder is inserted at index 0 after
     * each loop, which shifts the real entries down by one.
     */
    private void fillLists(){
        cityItems = new ArrayList<ListItem>();
        districtItems = new ArrayList<ListItem>();

        for (Map.Entry<Integer, String> entry : AppContext.Cities.entrySet()){
            cityItems.add(new ListItem(entry.getKey(), entry.getValue()));
        }
        cityItems.add(0, new ListItem(-1, ""));

        for (Map.Entry<Integer, String> entry : AppContext.Districts.entrySet()){
            districtItems.add(new ListItem(entry.getKey(), entry.getValue()));
        }
        districtItems.add(0, new ListItem(-1, ""));
    }

    private void setUp(){
        android.support.v7.widget.Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getResources().getString(R.string.registration));

        et_mail = (EditText)findViewById(R.id.et_mail);
        // Each field gets its own watcher so that editing it clears only its own invalid
        // highlight.
        et_mail.addTextChangedListener(new EditTextTextWatcher(et_mail));

        et_password = (EditText)findViewById(R.id.et_password);
        et_password.addTextChangedListener(new EditTextTextWatcher(et_password));

        et_name = (EditText)findViewById(R.id.et_name);
        et_name.addTextChangedListener(new EditTextTextWatcher(et_name));

        et_surname = (EditText)findViewById(R.id.et_surname);
        et_surname.addTextChangedListener(new EditTextTextWatcher(et_surname));

        et_pid = (EditText)findViewById(R.id.et_pid);
        et_pid.addTextChangedListener(new EditTextTextWatcher(et_pid));

        et_address = (EditText)findViewById(R.id.et_address);
        et_address.addTextChangedListener(new EditTextTextWatcher(et_address));

        et_phone = (EditText)findViewById(R.id.et_phone);
        et_phone.addTextChangedListener(new EditTextTextWatcher(et_phone));


        sp_city = ((Spinner)findViewById(R.id.sp_city));
        sp_district = ((Spinner)findViewById(R.id.sp_district));

        // The adapters show ListItem objects, and the selected item is cast back to ListItem in
        // assembleRegistrationRequest.
        if (cityItems != null){
            ArrayAdapter<ListItem> adapter = new ArrayAdapter<ListItem>(this,
                    android.R.layout.simple_spinner_item, cityItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_city.setAdapter(adapter);
            sp_city.setOnItemSelectedListener(new OnSpinnerItemChange());
        }

        if (districtItems != null){
            ArrayAdapter<ListItem> adapter = new ArrayAdapter<ListItem>(this,
                    android.R.layout.simple_spinner_item, districtItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_district.setAdapter(adapter);
            sp_district.setOnItemSelectedListener(new OnSpinnerItemChange());
        }
    }

    /**
     * Resets the field's background on any text change, undoing the highlight that validate set.
     */
    private class EditTextTextWatcher implements TextWatcher{
        private EditText et;

        public EditTextTextWatcher(EditText et){
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            et.setBackgroundResource(R.drawable.registration_field_bg);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Restores a spinner's normal background whenever an item is selected, including the
     * placeholder.
     */
    private class OnSpinnerItemChange implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            adapterView.setBackgroundResource(R.drawable.registration_field_bg);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }
}

package els.ge.postalonapp.webService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import els.ge.postalonapp.activities.BaseActivity;
import els.ge.postalonapp.models.ListItem;
import els.ge.postalonapp.utils.Funcs;
import els.ge.postalonapp.utils.IncorrectSessionException;
import els.ge.postalonapp.utils.Language;
import els.ge.postalonapp.utils.NetworkException;
import els.ge.postalonapp.utils.UserException;
import els.ge.postalonapp.utils.UtilFuncs;
import els.ge.postalonapp.webService.Contracts.AddBalanceResponse;
import els.ge.postalonapp.webService.Contracts.BarcodeResponse;
import els.ge.postalonapp.webService.Contracts.DeclareResponse;
import els.ge.postalonapp.webService.Contracts.LoginResponse;
import els.ge.postalonapp.webService.Contracts.PackageResponse;
import els.ge.postalonapp.webService.Contracts.RegisterTokenResponse;
import els.ge.postalonapp.webService.Contracts.RegistrationRequest;
import els.ge.postalonapp.webService.Contracts.RegistrationResponse;
import els.ge.postalonapp.webService.Contracts.UserInfoResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Describes the web service
 */
public class WebService {
    private static final String URL = System.getProperty("postalon.service.url",
            "https://parcels.example/services/index.php?service_pass=YOUR_SERVICE_PASS&page=%s&lang=%s");

    /**
     * Call service request
     * @param request Web service request string
     * @return JSON response or error text
     * @throws Exception
     */
    private static String callService(String request)
            throws Exception
    {
        if (!networkAvailable())
            throw new NetworkException();

        java.net.URL wsUrl = new URL(request);
        HttpURLConnection connection = null;

        BufferedReader br = null;
        try {
            // Query is left out of the log because it holds credentials
            UtilFuncs.logTrace("APP_CALL_SERVICE_URL", wsUrl.getPath(), false);

            connection = (HttpURLConnection) wsUrl.openConnection();
            connection.setRequestProperty("Content-type", "application/json");
            br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            String json = sb.toString();
            UtilFuncs.logTrace("APP_CALL_SERVICE_JSON", json, false);
            return json;
        }
        finally {
            if (connection != null)
                connection.disconnect();
            if (br != null)
                br.close();
        }
    }

    /**
     * Calls web service and parse response
     * @param page Webservice page to call
     * @param lang Language to call
     * @param parameters Parameters dictionary
     * @param returnType Return type to parse response
     * @param <T> Type
     * @return Parsed response object
     * @throws Exception
     */
    private static <T> T callService(
            Page page,
            Language lang,
            HashMap<String, Object> parameters,
            Class<T> returnType)
            throws Exception
    {
        String requestStr =
                String.format(URL,
                        page != null ? page.toString().toLowerCase() : "",
                        lang != null ? lang.toString().toLowerCase() : "");

        if (parameters != null) {
            Uri.Builder builder = Uri.parse(requestStr).buildUpon();

            for(Map.Entry<String, Object> item : parameters.entrySet()) {
                builder.appendQueryParameter(item.getKey(), item.getValue().toString());
            }

            requestStr = builder.toString();
        }

        String json = callService(requestStr);
        Gson gson = new Gson();

        try {
            return gson.fromJson(json, returnType);
        }
        catch (Exception e) {
            if (json.equals("incorrect session id"))
                throw new IncorrectSessionException();
            else
                throw new UserException(json);
        }
    }

    /**
     * Gets items from web service
     * @param lang Language to get list
     * @param func Service method function to call
     * @param parameters List of request parameters
     * @return Items dictionary
     * @throws Exception
     */
    private static HashMap<Integer, String> callListMethod(
            Language lang,
            Funcs func,
            String parameters)
            throws Exception
    {
        String requestStr =
                String.format(URL, "lists", lang.toString().toLowerCase());

        requestStr += "&func=" + func.toString().toLowerCase() +
                (parameters != null ? "&" + parameters : "");

        HashMap<Integer, String> items = new HashMap<>();

        String jsonStr = callService(requestStr);

        if (TextUtils.isEmpty(jsonStr) || jsonStr.equals("null") || jsonStr.equals("[]"))
            return items;

        JSONObject jsonObject = new JSONObject(jsonStr);

        Iterator<String> iterator = jsonObject.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            String val = jsonObject.getString(key);
            items.put(Integer.valueOf(key), val);
        }

        return items;
    }

    /**
     * Checks network availability on device
     * @return true if connected, false otherwise
     */
    private static boolean networkAvailable() {
        ConnectivityManager conManager =
                (ConnectivityManager) BaseActivity.getCurrent().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = conManager.getActiveNetworkInfo();

        return netInfo != null;
    }

    /**
     * Logins to the service
     * @param userName Username or mail
     * @param password Password to login
     * @return Returns LoginResponse
     * @throws Exception
     */
    public static LoginResponse login(String userName, String password)
            throws Exception
    {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("username", userName);
        parameters.put("password", password);

        return callService(Page.LOGIN, Language.GEO, parameters, LoginResponse.class);
    }

    /**
     * Gets information about user from service
     * @param userId ID of user
     * @param sessionId Session ID to call web service
     * @return UserInfoResponse object with all information
     * @throws Exception
     */
    public static UserInfoResponse userInfo(int userId, String sessionId)
            throws Exception
    {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("user_id", userId);
        parameters.put("session_id", sessionId);

        return callService(Page.USER_INFO, Language.GEO, parameters, UserInfoResponse.class);
    }

    /**
     * Gets list items of the given type from service
     * @param lang Language to get list
     * @param listType List type to get
     * @return Items dictionary
     * @throws Exception
     */
    public static HashMap<Integer, String> getLists(Language lang, Funcs listType)
            throws Exception
    {
        return callListMethod(lang, listType, null);
    }

    /**
     * Gets list of shops from catalog
     * @param shopUrl Part of shop name
     * @param lang Current language to get shop name
     * @return List with shops
     * @throws Exception
     */
    public static ArrayList<ListItem> getShops(String shopUrl, Language lang)
            throws Exception
    {
        HashMap<Integer, String> items = callListMethod(
                lang,
                Funcs.ONLINE_SHOPS,
                "shop_url=" + Uri.encode(shopUrl));

        ArrayList<ListItem> result = new ArrayList<>();

        if (items != null) {
            for (Map.Entry<Integer, String> item : items.entrySet()) {
                result.add(new ListItem(item.getKey(), item.getValue()));
            }
        }

        return result;
    }

    /**
     * Gets user package list
     * @param userId ID of a user to get packages
     * @param session Current session id
     * @param page Page number with limit
     * @param count Total items count with limit
     * @param locationId Location ID for filtering, specify 0 to disable
     * @param language Current language if some information should get from service
     * @return User packages list
     * @throws Exception
     */
    public static ArrayList<PackageResponse> getUserPackages(
            int userId,
            String session,
            int page,
            int count,
            int locationId,
            Language language)
            throws Exception
    {
        ArrayList<PackageResponse> result = new ArrayList<>();

        String requestStr =
                String.format(URL,
                        Page.USER_TRACKINGS.toString().toLowerCase(),
                        language.toString());

        StringBuilder builder = new StringBuilder(requestStr);
        builder.append("&limit=").append(page).append("|").append(count)
                .append("&user_id=").append(userId).append("&tracking_id=0")
                .append("&session_id=").append(session);

        if (locationId > 0) {
            builder.append("&location=").append(locationId);
        }

        String response = callService(builder.toString());

        if (TextUtils.isEmpty(response) || response.equals("null"))
            return result;

        JSONObject jsonObject = new JSONObject(response);

        Iterator<String> keys = jsonObject.keys();

        //Iterate all keys as single objects
        while (keys.hasNext()) {
            String key = keys.next();
            String val = jsonObject.getString(key);

            JSONObject innerObject = new JSONObject(val);

            PackageResponse responsePackage = new PackageResponse();
            responsePackage.id = key;

            Field[] fields = PackageResponse.class.getDeclaredFields();

            //To every object apply all declared properties
            //to fill PackageResponse at RUNTIME !!!
            for (Field field : fields) {
                if (innerObject.has(field.getName())) {
                    String fieldValue =  innerObject.optString(field.getName());
                    field.set(responsePackage, fieldValue);
                }
            }

            result.add(responsePackage);
        }

        return result;
    }

    /**
     * Declares package by mock and user information
     * @param declaration Declaration mock
     * @param userId ID of user
     * @param sessionId Session ID
     * @param language Optional language
     * @return Response of a service
     * @throws Exception
     */
    public static DeclareResponse declarePackage(
            els.ge.postalonapp.models.Package declaration, int userId, String sessionId, Language language)
            throws Exception
    {
        if (declaration == null)
            throw new IllegalArgumentException("declaration");

        UtilFuncs.logTrace("APP_PACKAGE_DECLARE", declaration.getTrackingNumber());

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("tracking_n", declaration.getTrackingNumber());
        parameters.put("edit_id", declaration.getId());
        parameters.put("product_price", declaration.getProductPrice());
        parameters.put("website", declaration.getWebsite());
        parameters.put("declaration_type", declaration.getDeclarationType());
        parameters.put("service_center", declaration.getServiceCenter());
        parameters.put("repacking", declaration.isRepacking() ? 1 : 0);
        parameters.put("insurance", declaration.isInsurance() ? 1 : 0);
        parameters.put("shipping", declaration.isShipping() ? 1 : 0);
        parameters.put("user_id", userId);
        parameters.put("session_id", sessionId);
        parameters.put("description", "android");
        parameters.put("express_shipping", 0);

        return callService(Page.ADD_TRACKING, language, parameters, DeclareResponse.class);
    }

    /**
     * Registers user with data
     * @param request Mock request
     * @param language Current language
     * @return Response
     * @throws Exception
     */
    public static RegistrationResponse registerUser(RegistrationRequest request, Language language)
            throws Exception
    {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("mail", request.mail);
        parameters.put("password", request.password);
        parameters.put("name", request.name);
        parameters.put("surname", request.surname);
        parameters.put("address", request.address);
        parameters.put("tel", request.phone);
        parameters.put("city", request.city);
        parameters.put("district", request.district);
        parameters.put("pid", request.pid);

        return callService(Page.REGISTRATION, language, parameters, RegistrationResponse.class);
    }

    /**
     * Gets balance add url from service
     * @param amount Amount to top up
     * @param userId User ID
     * @param sessionId Session ID
     * @param language Current language
     * @return Response
     * @throws Exception
     */
    public static AddBalanceResponse getAddBalaceUrl(
            double amount, int userId, String sessionId, Language language)
            throws Exception
    {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("op_amount", amount);
        parameters.put("user_id", userId);
        parameters.put("session_id", sessionId);

        return callService(Page.MAKE_PAYMENT, language, parameters, AddBalanceResponse.class);
    }

    /**
     * Generates barcode code with users balance from web service
     * @param userId User ID
     * @param sessionId User session
     * @return Generated response from service with generated user barcode
     * @throws Exception
     */
    public static BarcodeResponse getBarcodeCode(int userId, String sessionId)
            throws Exception
    {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("user_id", userId);
        parameters.put("session_id", sessionId);

        return callService(Page.USER_DIGIPASS, Language.ENG, parameters, BarcodeResponse.class);
    }

    /**
     * Updates firebase token for push notifications
     * @param userId ID of user
     * @param sessionId Session ID for current user
     * @param firebaseToken Token from Firebase services
     * @throws Exception
     */
    public static void RegisterUserFirebaseToken(int userId, String sessionId, String firebaseToken)
            throws Exception
    {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("user_id", userId);
        parameters.put("os", "android");
        parameters.put("session_id", sessionId);
        parameters.put("app_id", firebaseToken);
        callService(Page.SET_APP_ID, Language.ENG, parameters, RegisterTokenResponse.class);
    }

    /**
     * Gets all user addresses form web service
     * @param userId User ID
     * @param sessionId Session ID
     * @param language Current language
     * @return Addresses response from service
     * @throws Exception
     */
    public static LinkedTreeMap<String, LinkedTreeMap<String, String>> getUserAddresses(
            int userId, String sessionId, Language language
    )
            throws Exception
    {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("user_id", userId);
        parameters.put("session_id", sessionId);
        return callService(Page.ADDRESS, language, parameters, LinkedTreeMap.class);
    }

    /**
     * Enumerates available web service pages
     */
    private enum Page {
        LOGIN, LISTS, USER_INFO, USER_TRACKINGS, ADD_TRACKING, REGISTRATION,
        MAKE_PAYMENT, USER_DIGIPASS, SET_APP_ID, ADDRESS
    }
}

package els.ge.postalonapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.util.Patterns;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import els.ge.postalonapp.models.User;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;

/**
 * Utility methods
 */
public class UtilFuncs {
    private static Answers traceLog = Answers.getInstance();

    /**
     * Log event to fabric answers
     * @param eventName Custom event name
     * @param message Trace message
     * @param writeLog Also send the event to answers, not only to the local log
     */
    public static void logTrace(String eventName, String message, boolean writeLog) {
        if (writeLog) {
            CustomEvent event = new CustomEvent(eventName);
            event.putCustomAttribute(eventName, message.substring(0, message.length() < 100 ? message.length() : 100));
            traceLog.logCustom(event);
        }

        Log.i(eventName, message);
    }

    /**
     * Log event to fabric answers
     * @param eventName Custom event name
     * @param message Trace message
     */
    public static void logTrace(String eventName, String message) {
        logTrace(eventName, message, true);
    }

    /**
     * Sends information about user to crashlytics
     * @param user User to send
     */
    public static void logUser(User user) {
        Crashlytics.setUserIdentifier(String.valueOf(user.getId()));
        Crashlytics.setUserName(user.getFullName());
    }

    /**
     * Logs exception with prefix
     * @param prefix Prefix for exception
     * @param e Exception to log
     */
    public static void logException(String prefix, Exception e) {
        Log.e(prefix, e.toString());
        Crashlytics.logException(e);
    }

    /**
     * Validates email
     * @param emailStr Mail string to validate
     * @return True if mail matched
     */
    public static boolean validateMail(String emailStr) {
        Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(emailStr);
        return matcher.matches();
    }

    public static String stringToMD5(String key) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(key.getBytes());
        byte messageDigest[] = digest.digest();

        // Create Hex String
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < messageDigest.length; i++)
            hexString.append(Integer.toHexString(0xFF & messageDigest[i] | 0x100).substring(1,3));

        return hexString.toString();
    }

    /**
     * Generates barcode image
     * @param code Barcode code
     * @param width Barcode width
     * @param height Barcode height
     * @return Barcode bitmap
     * @throws Exception
     */
    public static Bitmap GenerateBarcodeBitmap(String code, int width, int height) throws Exception {
        MultiFormatWriter codeWriter = new MultiFormatWriter();

        BitMatrix bm = codeWriter.encode(code, BarcodeFormat.CODE_128, width, height);
        int[] pixels = new int[bm.getHeight() * bm.getWidth()];
        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();

        for (int y = 0; y < bmHeight; y++) {
            int offset = y * bmWidth;

            for (int x = 0; x < bmWidth; x++) {
                pixels[offset + x] = bm.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);

        return bitmap;
    }
    
    /**
     * Resizes bitmap from byte array
     * @param bytes Bytes array to decode
     * @param width Result width
     * @param height Result height
     * @return Decoded and scaled bitmap
     */
    public static Bitmap getBitmapFromBytes(byte[] bytes, float width, float height) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
        return bitmap;
    }
}

package com.quadenex.autodrawone;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reflection-based tamper checks; the calling activity is finished when a check fails.
 */
public class IntegrityChecker {
    /**
     * Looks up a public method by name (getMethod, so inherited public methods count) and invokes
     * it; lookup or invocation failures are swallowed and return null, but o must not be null
     * because getClass runs before the try.
     */
    private static Object invokeNoArgMethod(Object o, String methodName) {
        Object object = null;
        Method method;
        Class clz = o.getClass();
        try {
            method = clz.getMethod(methodName);
            object = method.invoke(o);
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * The parameter type must be given explicitly, since getMethod matches declared parameter
     * types rather than the runtime type of arg.
     */
    private static Object invokeOneArgMethod(Object o, String methodName, Object arg, Class<? extends Object> clz1) {
        Object object = null;
        Method method;
        Class clz = o.getClass();
        try {
            method = clz.getMethod(methodName, clz1);
            object = method.invoke(o, arg);
        } catch (Exception e) {
        }
        return object;
    }

    /**
     * For a primitive parameter pass int.class and the boxed value, which Method.invoke unboxes.
     */
    private static Object invokeTwoArgMethod(
            Object o, String methodName, Object arg1, Class<? extends Object> clz1, Object arg2, Class<? extends Object> clz2) {
        Object object = null;
        Method method;
        Class clz = o.getClass();
        try {
            method = clz.getMethod(methodName, clz1, clz2);
            object = method.invoke(o, arg1, arg2);
        } catch (Exception e) {
        }
        return object;
    }

    private final static String decodeBase64(String s) {
        // Uses the platform default charset; malformed input makes Base64.decode throw
        // IllegalArgumentException to the caller.
        return new String(Base64.decode(s, Base64.DEFAULT));
    }

    /**
     * Returns null when no digest could be computed, since computeDigest and toHex both pass null
     * through.
     */
    private static String hashToHex(byte[] buffer) {
        byte[] digest = computeDigest(buffer);
        return toHex(digest);
    }

    /**
     * The check runs off the main thread; only the finish call happens in onPostExecute on the
     * main thread.
     */
    public static void verifyInBackground(final Context context) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return runCheck(voids);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                onResult(aBoolean);
            }

            protected Boolean runCheck(Void... voids) {
                return checkSignature(context);
            }

            // result is never null because checkSignature returns a primitive boolean, so unboxing
            // here cannot throw.
            protected void onResult(Boolean result) {
                if (!result) {
                    ((Activity) context).finish();
                }
            }
        }.execute();
    }

    /**
     * Reads a public field found by getField; any failure, including a null object, is caught and
     * gives null.
     */
    private static Object getFieldValue(Object classObject, String fName) {
        Object fObject = null;
        try {
            Field f = classObject.getClass().getField(fName);
            fObject = f.get(classObject);
        } catch (Exception e) {

        }
        return fObject;
    }

    public static String verifyIntegrity(Context context) {
        String ret = null;
        try {
            // Each step's result is the receiver of the next; a null anywhere makes the next
            // getClass throw NullPointerException, which the catch below turns into a null return
            // with no finish.
            Object resources = invokeNoArgMethod(context, decodeBase64(""));
            Object assertManagerObject = invokeNoArgMethod(resources, decodeBase64(""));
            Object inputObject = invokeOneArgMethod(
                    assertManagerObject, decodeBase64(""), decodeBase64(""), String.class);
            InputStream inputStream = (InputStream) inputObject;
            InputStreamReader in = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(in);
            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder();
            // readLine drops line terminators, so Base64 text wrapped over several lines is
            // rejoined before decoding.
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }
            String buffer = stringBuilder.toString();
            // The decoded text is returned whether or not it matches; only an exception makes the
            // result null.
            ret = decodeBase64(buffer);
            Object pObject = invokeNoArgMethod(context, decodeBase64(""));
            String p = (String) pObject;
            // Close the activity when the decoded file content does not match
            if (!TextUtils.equals(p, ret)) {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first; masking after the shift
     * removes sign extension, e.g. byte -1 gives (b >> 4) = -1, and masking with 0x0F gives 15, so
     * "ff".
     */
    private static String toHex(byte[] buffer) {
        String s = null;
        if (null == buffer) {
            return s;
        } else {
            final StringBuilder sb = new StringBuilder(buffer.length * 2);
            String digits = "0123456789abcdef";
            for (final byte b : buffer) {
                sb.append(digits.charAt((b >> 4) & 0x0F)).append(digits.charAt(b & 0x0F));
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Returns null when the named algorithm is unavailable.
     */
    private static byte[] computeDigest(byte[] buffer) {
        byte[] result = null;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(""); //NON-NLS
        } catch (NoSuchAlgorithmException e) {
        }
        if (md != null) {
            md.update(buffer);
            result = md.digest();
        }
        return result;
    }

    /**
     * isOk becomes false only when a hex digest was computed and matches none of the three
     * expected values; any exception on the way leaves it true.
     */
    private static boolean checkSignature(Context context) {
        boolean isOk = true;
        try {
            Object p = invokeNoArgMethod(context, decodeBase64(""));
            String pMManager = (String) invokeNoArgMethod(context, decodeBase64(""));
            Object packageInfo_object = invokeTwoArgMethod(
                    p, decodeBase64(""), pMManager, String.class, PackageManager.GET_SIGNATURES, int.class);
            Object signatures_object = getFieldValue(packageInfo_object, decodeBase64(""));
            Object[] signatures = (Object[]) signatures_object;
            // Only the first signature is hashed.
            Object o = signatures[0];
            byte[] bytes = (byte[]) invokeNoArgMethod(o, decodeBase64(""));
            String hexString = hashToHex(bytes);
            if (!hexString.equals(decodeBase64(""))
                    && !hexString.equals(decodeBase64(""))
                    && !hexString.equals(decodeBase64(""))) {
                isOk = false;
            }
        } catch (Exception e) {
        }
        return isOk;
    }
}

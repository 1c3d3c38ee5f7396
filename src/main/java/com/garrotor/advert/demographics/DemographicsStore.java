package com.garrotor.advert.demographics;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.Base64;

import com.garrotor.advert.AdLog;
import com.garrotor.advert.internal.ConfigReader;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used internally for demographics data storage.
 *
 * It writes the demographics values encrypted into <code>getSharedPreferences("DemographicsData")</code>
 */
public final class DemographicsStore {

    /**
     * Saves given demographics variable.
     *
     * @param context The application's context.
     * @param demographics The demographics to store localy.
     */
    public static void save(@NonNull Context context, @Nullable Demographics demographics) {
        // saveField skips unset values, so clearing first is needed. Without it, a field cleared
        // since the last save would keep its old stored value. A null demographics leaves the
        // store empty.
        SharedPreferences prefs = context.getSharedPreferences("DemographicsData", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();

        if(demographics != null) {
            // Each field is written only when it differs from its unset value. For example, an age
            // of -1 is not stored.
            saveField("age", String.valueOf(demographics.getAge()), prefs, String.valueOf(-1));
            saveField(VWAgeRange.class.getSimpleName(), demographics.getAgeRange().toString(), prefs, VWAgeRange.UNKNOWN.toString());
            saveField("income", String.valueOf(demographics.getIncome()), prefs, String.valueOf(-1));
            saveField(VWIncomeRange.class.getSimpleName(), demographics.getIncomeRange().toString(), prefs, VWIncomeRange.UNKNOWN.toString());
            saveField(VWGender.class.getSimpleName(), demographics.getGender().toString(), prefs, VWGender.UNKNOWN.toString());
            saveField(VWEducation.class.getSimpleName(), demographics.getEducation().toString(), prefs, VWEducation.UNKNOWN.toString());
            saveField(VWEthnicity.class.getSimpleName(), demographics.getEthnicity().toString(), prefs, VWEthnicity.UNKNOWN.toString());
            saveField(VWMaritalStatus.class.getSimpleName(), demographics.getMaritalStatus().toString(), prefs, VWMaritalStatus.UNKNOWN.toString());
            // Extras are written even when the list is empty, as an encrypted "[]".
            saveExtras(demographics.getExtras(), prefs);
        }
    }

    /**
     * Loads data from the DemographicsData file. If no data found creates a new empty demographics object and returns it.
     *
     * @param context The application's context.
     @return demographics data loaded.
     */
    public static Demographics load(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DemographicsData", Context.MODE_PRIVATE);

        Demographics demographics = new Demographics();
        // setAgeRange clears age and may log the under-13 report, so the exact age must be
        // restored after this call, not before.
        demographics.setAgeRange(VWAgeRange.getAgeRangeForValue(loadField(VWAgeRange.class.getSimpleName(), prefs)));
        demographics.setIncomeRange(VWIncomeRange.getIncomeRangeForValue(loadField(VWIncomeRange.class.getSimpleName(), prefs)));
        demographics.setEducation(VWEducation.getEducationForValue(loadField(VWEducation.class.getSimpleName(), prefs)));
        demographics.setEthnicity(VWEthnicity.getEthnicityForValue(loadField(VWEthnicity.class.getSimpleName(), prefs)));
        demographics.setMaritalStatus(VWMaritalStatus.getMaritalStatusForValue(loadField(VWMaritalStatus.class.getSimpleName(), prefs)));
        demographics.setGender(VWGender.getGenderForValue(loadField(VWGender.class.getSimpleName(), prefs)));
        demographics.setExtras(loadExtras(prefs));
        try {
            // loadField returns "-1" for a missing or undecryptable number, so parsing fails only
            // on non-numeric decrypted text.
            int age = Integer.parseInt(loadField("age", prefs));
            if (age>0) {
                // restoreAge keeps the range loaded above. setAge would recompute the range and
                // log reports.
                demographics.restoreAge(age);
            }
        }
        catch (NumberFormatException ignored) {}
        try {
            int income = Integer.parseInt(loadField("income", prefs));
            if (income>0) {
                // setIncome recomputes incomeRange from the number, overriding the range loaded
                // above.
                demographics.setIncome(income);
            }
        }
        catch (NumberFormatException ignored) {}

        return demographics;
    }

    // Encrypts and saves a value to the given shared preferences unless it equals the invalid value.
    private static void saveField(@NonNull String key, @NonNull String value,
                                  @NonNull SharedPreferences preferences, @Nullable String invalidValue) {
        // Compares the plain value with the unset label before encrypting it.
        if (!value.equals(invalidValue)) {
            String encryptedValue = encrypt(value);
            preferences.edit().putString(encodeKey(key), encryptedValue)
                    .apply();
        }
    }

    // Loads the value for the given key from the shared preferences.
    @Nullable
    private static String loadField(@NonNull String key, @NonNull SharedPreferences preferences) {
        // Keys are looked up by their Base64 form, and the stored values are ciphertext.
        String encryptedValue = preferences.getString(encodeKey(key), null);
        String value = null;
        if (encryptedValue != null) {
            value = decrypt(encryptedValue);
            // decrypt returns null on any failure.
            if (value == null) {
                // Decryption failed; numeric fields fall back to -1.
                if (key.equals("age") || key.equals("income")) {
                    value = String.valueOf(-1);
                }
            }
        } else {
            // A missing text field stays null, which the enum lookups turn into UNKNOWN.
            if (key.equals("age") || key.equals("income")) {
                value = String.valueOf(-1);
            }
        }
        return value;
    }

    private static Cipher createCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        // A new Cipher is created per call because a Cipher carries state between init and
        // doFinal.
        return Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    // This method encrypts and encodes the given value to be stored
    private static String encrypt(String value) {
        String result = null;
        try {
            Cipher cipher = createCipher();
            // decrypt must use the same key and IV derivation, or stored values cannot be read
            // back.
            cipher.init(Cipher.ENCRYPT_MODE, createKey(), createIv());
            byte[] encrypted = cipher.doFinal(value.getBytes());
            result = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            // On failure the error is logged and null is returned.
            AdLog.e("Demographics encryption error: " + e.getMessage());
        }
        return result;
    }

    // This method decrypts a value loaded from shared preferences
    @Nullable
    private static String decrypt(String value) {
        String result = null;
        // loadOther passes null here when no extras entry exists.
        if (value != null) {
            try {
                Cipher cipher = createCipher();
                cipher.init(Cipher.DECRYPT_MODE, createKey(), createIv());
                byte[] decodedValue = Base64.decode(value, Base64.DEFAULT);
                ByteArrayOutputStream ci = new ByteArrayOutputStream();
                ci.write(cipher.doFinal(decodedValue));
                byte[] out = ci.toByteArray();
                ci.close();
                // The plaintext is read back as UTF-8.
                result = new String(out, "UTF8");
            } catch (Exception e) {
                AdLog.e("Demographics decryption error: " + e.getMessage());
            }
        }
        return result;
    }

    private static String encodeKey(@NonNull String key) {
        // Base64.DEFAULT ends its output with a newline. save and load must encode keys the same
        // way, or entries are not found.
        return Base64.encodeToString(key.getBytes(), Base64.DEFAULT);
    }

    /**
     * For internal use - saves the key-pair array.
     *
     * Encrypts the array as string and saves it to Shared Preferences based on the preference provided.
     *
     * @param extras the extras array to encrypt and save.
     * @param prefs the shared preferences to save the extras to.
     */
    private static void saveExtras(@Nullable ArrayList<Pair<String, String>> extras, @NonNull SharedPreferences prefs){
        //if extras are not null let's encrypt, encode and save them.
        if (extras!=null) {
            // Each pair becomes an object with "key" and "value". In org.json, putting a null
            // value removes that name, so such a pair is skipped on load.
            JSONArray jsonArray = new JSONArray();

            for (Pair<String, String> pair : extras) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", pair.first);
                    jsonObject.put("value", pair.second);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    // A failing pair is dropped, and the rest are still saved.
                    e.printStackTrace();
                }
            }
            saveOther(jsonArray, prefs);
        }
    }

    /** load the extras array from the saved data. */
    @NonNull
    private static ArrayList<Pair<String, String>> loadExtras(@NonNull SharedPreferences prefs) {

        JSONArray jsonArray = loadOther(prefs);

        if (jsonArray != null) {
            ArrayList<Pair<String, String>> pairs = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString throws when either name is missing, so that entry is skipped and
                    // the rest still load.
                    pairs.add(new Pair<>(jsonObject.getString("key"), jsonObject.getString("value")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return pairs;
        }
        // Nothing was stored or it was unreadable: an empty list, so that addExtra still works.
        return new ArrayList<>();
    }


    /**
     * <p>
     * Save some other variables. Anything that adds up to Demographics info.
     * They are stored encrypted as a JSON array in SharedPreferences.
     * </p>
     */
    private static void saveOther(JSONArray jsonObject, SharedPreferences prefs) {

        SharedPreferences.Editor editor = prefs.edit();
        String encrypted = encrypt(jsonObject.toString());
        // Stored under the encoded key "other", next to the regular fields.
        editor.putString(encodeKey("other"), encrypted);
        editor.apply();
    }

    /**
     * Loads other variables from encrypted SharedPreferences
     */
    private static JSONArray loadOther(SharedPreferences prefs) {
        JSONArray jsonArray = null;
        try {
            String encryptedString = prefs.getString(encodeKey("other"), null);
            String decrypted = decrypt(encryptedString);
            // A missing entry or failed decryption arrives here as null and ends in a caught
            // exception, so the result stays null.
            jsonArray = new JSONArray(decrypted);
        } catch (JSONException | NullPointerException ignored) {
        }
        return jsonArray;
    }

    private static IvParameterSpec createIv() {
        return new IvParameterSpec(deriveKeyBytes());
    }

    private static SecretKeySpec createKey() {
        return new SecretKeySpec(deriveKeyBytes(), "AES");
    }

    private static byte[] deriveKeyBytes() {
        // The key bytes are the decimal text of the seed string's hashCode, padded with zero bytes
        // or cut to 16. A hashCode of -123 gives the four bytes of "-123" followed by twelve
        // zeros. This must stay stable, or saved data cannot be decrypted.
        byte[] key = new byte[0];
        try {
            String keyString = "SampleVendor_" + getKeySeed();
            key = Arrays.copyOf(String.valueOf(keyString.hashCode()).getBytes("UTF-8"), 16); // use only first 128 bit
        } catch (UnsupportedEncodingException e) {
            // An empty array makes key creation fail, which encrypt and decrypt catch and log.
            AdLog.e("Cannot read key: " + e.getMessage());
        }
        return key;
    }

    private static String getKeySeed() {
        // Changing this config value changes the key, so data saved before the change cannot be
        // read back.
        return ConfigReader.getValue("tmp_fragment");
    }
}

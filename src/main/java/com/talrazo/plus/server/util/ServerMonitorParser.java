/*
 * Wraps one parsed JSON object and reads typed values from it, returning a caller-supplied default
 * when a key is absent or its value won't convert. Instance getters read the object parsed in the
 * constructor, while the static overloads take any JSONObject. Both kinds route through the shared
 * converters, which treat null, the string "null" and the empty string as absent and swallow
 * conversion exceptions. Whole-number reads go through a private text parser that truncates
 * decimals toward zero, and nested objects and arrays are fetched through helpers that return null
 * instead of throwing.
 */
package com.talrazo.plus.server.util;

import java.text.DecimalFormat;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerMonitorParser
{
    JSONObject jsonData = null;

    /**
     * Parses eagerly, so malformed text throws the org.json JSONException here rather than on a
     * later read.
     */
    public ServerMonitorParser(String jsonData)
    {
        this.jsonData = new JSONObject(jsonData);
    }

    public Long getFieldValueAsLong(String key, long defaultValue)
    {
        // has() is checked first because JSONObject.get throws for a missing key.
        if (this.jsonData.has(key) && this.jsonData.get(key) != null)
        {
            return getLongvalue(jsonData.get(key), defaultValue, true);
        }
        return Long.valueOf(defaultValue);
    }

    public String getFieldValueAsString(String key, String defaultValue)
    {
        if (this.jsonData.has(key) && this.jsonData.get(key) != null)
        {
            return getStringvalue(jsonData.get(key), defaultValue, true, true);
        }
        return defaultValue;
    }

    public static String getFieldValueAsString(JSONObject data, String key, String defaultValue)
    {
        if (data.has(key) && data.get(key) != null)
        {
            return getStringvalue(data.get(key), defaultValue, true, true);
        }
        return defaultValue;
    }

    public int getFieldValueAsInt(String key, int defaultValue)
    {
        if (this.jsonData.has(key) && this.jsonData.get(key) != null)
        {
            // intValue keeps only the low 32 bits, so a stored 4294967297 comes back as 1.
            return getLongvalue(jsonData.get(key), defaultValue, true).intValue();
        }
        return defaultValue;
    }

    public static int getFieldValueAsInt(JSONObject data, String key, int defaultValue)
    {
        if (data.has(key) && data.get(key) != null)
        {
            return getLongvalue(data.get(key), defaultValue, true).intValue();
        }
        return defaultValue;
    }

    public boolean getFieldValueAsBoolean(String key, boolean defaultValue)
    {
        if (this.jsonData.has(key))
        {
            return getBooleanValue(jsonData.get(key), defaultValue);
        }
        return defaultValue;
    }

    public static boolean getFieldValueAsBoolean(JSONObject data, String key, boolean defaultValue)
    {
        if (data.has(key))
        {
            return getBooleanValue(data.get(key), defaultValue);
        }
        return defaultValue;
    }
    /**
     * A Boolean is returned directly, and anything else is cast to String and parsed ignoring
     * case. So "TRUE" gives true, and "yes" gives false rather than the default. A non-String such
     * as the number 1 fails the cast, and the caught exception leaves the default.
     */
    public static boolean getBooleanValue(Object val, boolean defaultValue)
    {
        boolean result = defaultValue;
        try
        {
            if (val instanceof Boolean)
            {
                return ((Boolean) val).booleanValue();
            }
            result = Boolean.parseBoolean((String) val);

        }
        catch (Exception e)
        {
        }
        return result;
    }
    public static Long getFieldValueAsLong(JSONObject data, String key, long defaultValue)
    {
        if (data != null && data.has(key) && data.get(key) != null)
        {
            return getLongvalue(data.get(key), defaultValue, true);
        }
        return Long.valueOf(defaultValue);
    }

    /**
     * Converts via String.valueOf and the private parser: "42" gives 42 and "12.7" gives 12.
     * Overflowing text such as "99999999999999999999" makes Long.parseLong throw, which is caught,
     * so the default is returned.
     */
    public static Long getLongvalue(Object val, long defaultValue, boolean ignoreExponential)
    {
        Long result = Long.valueOf(defaultValue);
        try
        {
            if (val != null && !"null".equals(val) && !"".equals(val))
            {
                result = getLongValue(String.valueOf(val));
            }
        }
        catch (Exception e) {}
        return result;
    }

    /**
     * Any other value is rendered with String.valueOf, so the number 5 becomes "5".
     */
    public static String getStringvalue(Object val, String defaultValue, boolean ignoreExponential, boolean validatePerfData)
    {
        String result = defaultValue;
        try
        {
            if (val != null && !"null".equals(val) && !"".equals(val))
            {
                result = String.valueOf(val);
            }
        }
        catch (Exception e) {}
        return result;
    }

    public Double getFieldValueAsDouble(String key, double defaultValue)
    {
        if (this.jsonData.has(key) && this.jsonData.get(key) != null)
        {
            return getDoublevalue(jsonData.get(key), defaultValue, true);
        }
        return Double.valueOf(defaultValue);
    }

    public static Double getFieldValueAsDouble(JSONObject data, String key, double defaultValue)
    {
        if (data != null && data.has(key) && data.get(key) != null)
        {
            return getDoublevalue(data.get(key), defaultValue, true);
        }
        return Double.valueOf(defaultValue);
    }

    /**
     * Double.parseDouble accepts exponent forms, so "1e5" gives 100000.0, while text such as "abc"
     * throws and leaves the default.
     */
    public static Double getDoublevalue(Object val, double defaultValue, boolean ignoreExponential)
    {
        Double result = Double.valueOf(defaultValue);
        try
        {
            if (val != null && !"null".equals(val) && !"".equals(val))
            {
                result = Double.parseDouble(String.valueOf(val));
            }
        }
        catch (Exception e) {}
        return result;
    }
    /**
     * The key must hold an object or an array, and for an array the first element is used, with an
     * empty array giving null. Any other value, or a first element that isn't an object, makes a
     * cast throw ClassCastException out of this method.
     */
    public JSONObject getJsonObj(String key)
    {
        JSONObject data = null;
        Object sysStatsObj = checkAndGetFromJSON(key);
        if (sysStatsObj != null)
        {
            data = (sysStatsObj instanceof JSONObject) ? (JSONObject) sysStatsObj : (JSONObject) checkAndGetFromJSONArray(
                    (JSONArray) sysStatsObj, 0);
        }

        return data;
    }

    public JSONArray getJSONArray(String key)
    {
        JSONArray data = null;
        Object obj = checkAndGetFromJSON(key);
        if (obj instanceof JSONArray)
        {
            data = (JSONArray) obj;
        }
        return data;
    }

    /**
     * A negative index passes this check but makes get throw, which is caught, so null is
     * returned.
     */
    public static Object checkAndGetFromJSONArray(JSONArray arr, int index)
    {
        try
        {
            if (arr == null || index >= arr.length())
            {
                return null;
            }

            return arr.get(index);
        }
        catch (Exception e) {
            return null;
        }
    }

    public Object checkAndGetFromJSON(String jsonKey)
    {
        try
        {
            if (jsonData == null || jsonKey == null || !jsonData.has(jsonKey))
            {
                return null;
            }

            return jsonData.get(jsonKey);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Checks the printed form of the parsed number. With a period as decimal separator, "0.0001"
     * parses to a Double printed as 1.0E-4 and gives true, while "12345678" parses to a Long and
     * gives false. Text with no leading number throws ParseException and gives false.
     */
    public static boolean isExponent(String numberString)
    {
        try
        {
            DecimalFormat df = new DecimalFormat();
            return df.parse(numberString).toString().toUpperCase().contains("E");
        }
        catch (ParseException e)
        {
            return false;
        }
    }


/**
 * Both patterns must match the whole string, and the input is never null because it comes from
 * String.valueOf. "-17" takes the integer branch, "3.99" takes the double branch and becomes 3,
 * and "+5" or "abc" match neither and stay 0.
 */
private static long getLongValue(String input)
{
    long longValue = 0;

    if (input.matches("-?\\d+"))
    {
        longValue = Long.parseLong(input);
    }
    else if (input.matches("-?\\d+(\\.\\d+)?"))
    {
        try
        {
            double doubleValue = Double.parseDouble(input);
            longValue = (long) doubleValue;
        }
        catch (NumberFormatException e)
        {

        }
    }

    return longValue;
}
}

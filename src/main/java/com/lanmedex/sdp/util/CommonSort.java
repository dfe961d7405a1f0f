/*
 * Sorts a JSON array of objects by date strings held under given keys and returns the result as
 * JSON text. Both sorters copy the objects into a list and sort it with a comparator. The
 * comparator parses the two values through CompareDates, maps its "2", "1" or "" answer to an
 * order, and the sorted list is then serialized. applyMutipleFieldsSorting breaks ties on the
 * first key using a second key and pattern. Values that are missing, non-string or unparsable
 * compare as equal on the first key instead of failing the sort.
 */
package com.lanmedex.sdp.util;

import android.util.Log;

import com.lanmedex.sdp.ExceptionsHandler.ExceptionHandler;
import com.lanmedex.sdp.Singlton.Common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonSort {
    private static final String TAG = "COMMON_SORT";

    public static String applySorting(JSONArray jsonArr, final String keyName, final String pattern, final SORTING sortType) {
        String _Data = "";
        try {
            JSONArray jsonArray = jsonArr;
            final ArrayList<JSONObject> jsonValues = new ArrayList<>();
            // A null array is not an error: the list stays empty and "[]" is returned.
            if (jsonArray != null) {
                int value = jsonArray.length();
                for (int i = 0; i < value; ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    jsonValues.add(jsonObject);
                }
            }
            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    // These stay "0" and "0" (equal) if either lookup throws, such as for a
                    // missing key or a non-string value, and the stable Collections.sort then
                    // keeps such objects in their input order.
                    String s1 = "0";
                    String s2 = "0";
                    String valA = new String();
                    String valB = new String();

                    try {
                        valA = (String) a.get(keyName);
                        valB = (String) b.get(keyName);
                        String message = CompareDates(valA, valB, pattern);
                        // Trace: CompareDates gives "2" when a is earlier, so s1="1" and s2="2";
                        // DESCENDING returns "2".compareTo("1")=1, putting a after b, while
                        // ASCENDING negates this to -1, putting a first.
                        if (message.equalsIgnoreCase("2")) {
                            s1 = "1";
                            s2 = "2";
                        } else if (message.equalsIgnoreCase("1")) {
                            s1 = "2";
                            s2 = "1";
                        } else {
                            s1 = "0";
                            s2 = "0";
                        }
                    } catch (JSONException | ClassCastException e) {
                    }
                    if (sortType == SORTING.DESCENDING) {
                        return s2.compareTo(s1);
                    } else {
                        return -s2.compareTo(s1);
                    }
                }
            });
            // ArrayList.toString joins each JSONObject's JSON text with ", " inside brackets, so
            // the result is still a JSON array string.
            _Data = jsonValues.toString();
        } catch (JSONException | IllegalArgumentException e) {
            // Collections.sort can throw IllegalArgumentException when it detects an inconsistent
            // comparator; that case lands here too.
            e.printStackTrace();
            // If reading or sorting the array fails, the original text is returned unsorted.
            _Data = jsonArr.toString();
        }
        return _Data;
    }

    /**
     * The first key decides the order; only when that comparison gives 0 (equal, missing or
     * unparsable dates) do the second key and pattern decide, each key with its own direction.
     */
    public static String applyMutipleFieldsSorting(JSONArray jsonArr, final String keyName1, final String keyName2, final String pattern1, final String pattern2, final SORTING sortType1, final SORTING sortType2) {
        String _Data = "";
        try {
            JSONArray jsonArray = jsonArr;
            final ArrayList<JSONObject> jsonValues = new ArrayList<>();

            if (jsonArray != null) {
                int value = jsonArray.length();
                for (int i = 0; i < value; ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    jsonValues.add(jsonObject);
                }
            }
            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    String s1 = "0";
                    String s2 = "0";
                    String valA = new String();
                    String valB = new String();
                    try {
                        valA = (String) lhs.get(keyName1);
                        valB = (String) rhs.get(keyName1);
                        String message = CompareDates(valA, valB, pattern1);
                        if (message.equalsIgnoreCase("2")) {
                            s1 = "1";
                            s2 = "2";
                        } else if (message.equalsIgnoreCase("1")) {
                            s1 = "2";
                            s2 = "1";
                        } else {
                            s1 = "0";
                            s2 = "0";
                        }
                    } catch (Throwable e) {
                        // Any Throwable is logged with both values and reset to equal, so the
                        // second key decides.
                        Log.d(TAG, "compare: valA: " + valA + " valB: " + valB + " "+ ExceptionHandler.getExceptionString(e));
                        s1 = "0";
                        s2 = "0";
                    }
                    int result = 0;
                    if (sortType1 == SORTING.DESCENDING) {
                        result = s2.compareTo(s1);
                    } else {
                        result = -s2.compareTo(s1);
                    }
                    // A non-zero result from the first key ends the comparison, and 0 falls
                    // through to the second key.
                    if (result != 0)
                        return result;


                    String valA2 = new String();
                    String valB2 = new String();
                    try {
                        valA2 = (String) lhs.get(keyName2);
                        valB2 = (String) rhs.get(keyName2);
                        String message = CompareDates(valA2, valB2, pattern2);
                        // For the second key the outcome is encoded in s2 and valB2 instead of s1:
                        // "2" sets s2="2" and valB2="1", so DESCENDING returns 1, the same
                        // convention as the first key.
                        if (message.equalsIgnoreCase("2")) {
                            valB2 = "1";
                            s2 = "2";
                        } else if (message.equalsIgnoreCase("1")) {
                            valB2 = "2";
                            s2 = "1";
                        } else {
                            // Equal or unparsable dates fall back to comparing the raw values
                            s2 = valA2;
                        }
                    } catch (Throwable e) {
                        Log.d(TAG, "compare: valA2: " + valA2 + " valB2: " + valB2 + " "+ ExceptionHandler.getExceptionString(e));
                        s2 = "0";
                        valB2 = "0";
                    }
                    // In the fallback case this compares valA2 with valB2 lexicographically,
                    // negated for ASCENDING, so raw string order settles equal dates.
                    if (sortType2 == SORTING.DESCENDING) {
                        return s2.compareTo(valB2);
                    } else {
                        return -s2.compareTo(valB2);
                    }
                }
            });
            _Data = jsonValues.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure, including one from the sort, returns the input's own JSON text in its
            // original order.
            _Data = jsonArr.toString();
            Log.d(TAG, "applyMutipleFieldsSorting: " + ExceptionHandler.getExceptionString(e));
        }
        return _Data;
    }

    /**
     * Direction for one key; in the comparators any value other than DESCENDING, null included,
     * sorts ascending.
     */
    public enum SORTING {ASCENDING, DESCENDING}

    /**
     * Returns "2" when startdate is earlier than enddate and "1" when it is later. It returns ""
     * when the dates are equal, when a parse yields null, or when anything throws; callers test
     * only for "2" and "1".
     */
    public static String CompareDates(String startdate, String enddate, String pattern) {
        try {
            // Any exception while getting the formatter or parsing, such as a ParseException for
            // text that does not match the pattern, is caught below and yields "".
            SimpleDateFormat s1 = Common.getSimpleDateFormatInstance(pattern);
            Date startDate = s1.parse(startdate);
            Date endDate = s1.parse(enddate);
            if(null != startDate && null != endDate) {
                if (startDate.before(endDate)) {

                    return "2";
                } else if (startDate.after(endDate)) {
                    return "1";
                } else {
                    return "";
                }
            }else {
                return "";
            }
        } catch (Exception e) {
            Log.d(TAG, "CompareDates: " + ExceptionHandler.getExceptionString(e));
            return "";
        }
    }
}

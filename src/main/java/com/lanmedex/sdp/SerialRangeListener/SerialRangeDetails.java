/*
 * Holds one parsed serial range: an optional prefix ending in a letter, numeric start and end kept
 * as text, and the range's input position. GetRangeDetails builds one per range string;
 * getRangeIndexNew sorts the list in place with SerialRangeComparator and returns the first range
 * whose prefix and bounds fit the serial.
 */
package com.lanmedex.sdp.SerialRangeListener;

import java.util.Comparator;

public class SerialRangeDetails {


    //region global fields
    public boolean hasConstant;
    /**
     * Both bounds have the prefix removed; an end containing "UP" holds
     * String.valueOf(Integer.MAX_VALUE), the largest int.
     */
    public String str_SerialStart, str_SerialEnd;
    public String str_ConstantValue;
    /**
     * Position in the list given to GetRangeDetails, kept since sorting reorders that list.
     */
    public int int_OldArrayIndex;

    //endregion

    public int getInt_OldArrayIndex() {
        return int_OldArrayIndex;
    }

    public void setInt_OldArrayIndex(int newIndex) {
        int_OldArrayIndex = newIndex;
    }

    public boolean isHasConstant() {
        return hasConstant;
    }

    public void setHasConstant(boolean hasConstantParam) {
        hasConstant = hasConstantParam;
    }

    public String getStr_SerialStart() {
        return str_SerialStart;
    }

    public void setStr_SerialStart(String serialstart) {
        str_SerialStart = serialstart;
    }

    public String getStr_SerialEnd() {
        return str_SerialEnd;
    }

    public void setStr_SerialEnd(String serialend) {
        str_SerialEnd = serialend;
    }

    public String getStr_ConstantValue() {
        return str_ConstantValue;
    }

    public void setStr_ConstantValue(String constantvalue) {
        str_ConstantValue = constantvalue;

    }

    /**
     * Gives null instead of throwing for null, non-numeric text or values beyond int range such as
     * 4000129469.
     */
    private static Integer parseSerialStart(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /****** Comparator for sorting the list by serial start, highest first *******/
    public static Comparator<SerialRangeDetails> SerialRangeComparator = new Comparator<SerialRangeDetails>() {

        public int compare(SerialRangeDetails sc1, SerialRangeDetails sc2) {
            {
                try {
                    Integer comparisonItem1 = parseSerialStart(sc1.getStr_SerialStart());
                    Integer comparisonItem2 = parseSerialStart(sc2.getStr_SerialStart());
                    // Highest start first: for 350 and 204 the result is -1, so 350 comes first;
                    // an unparseable start sorts after any number.
                    if (comparisonItem1 == null || comparisonItem2 == null)
                        return comparisonItem1 == null ? (comparisonItem2 == null ? 0 : 1) : -1;
                    if (comparisonItem1 < comparisonItem2)
                        return 1;
                    else if (comparisonItem1.intValue() == comparisonItem2.intValue())
                        return 0;
                    else
                        return -1;
                } catch (Throwable e) {
                }
                // Reached only when the comparison throws.
                return -1;
            }
        }
    };
}

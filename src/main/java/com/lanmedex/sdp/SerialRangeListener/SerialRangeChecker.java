package com.lanmedex.sdp.SerialRangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Implement the parsing of serial range settings
 * Use {@link #GetRangeDetails(List) GetRangeDetails(RangeString)} to parse the range strings and
 * {@link #getRangeIndexNew(String, ArrayList)} to get the serial range for passed string serial number
 */
public class SerialRangeChecker {

    //region global fields

    public static boolean SERIAL_RANGE_MATCH_FOUND = false;
    public static boolean isException = false;
    //endregion

    /**
     * This method will get the serial range details in proper format for processing
     * That convert the actual range into 2 parts as startRange and end the item is ez 1-2353
     * Again recheck the alphanumeric term exist or not if exist take rightRange as last part and leftRange as first part
     * An end part containing "UP" is taken as Integer.MAX_VALUE
     *
     * @param rangeItem is the actual range details
     *                  sample serial range item:
     *                  <item>0103009271-0103009300</item>
     *                  <item>1-2353</item>
     *                  <item>4000129469-4000139468</item>
     *                  The above shown result returns as lists
     *                  {"0103009271-0103009300","1-2353","4000129469-4000139468"}
     * @return returns one parsed range details item per range string
     * getRangeDetails will convert to further details based on "-" in 0 index element
     * Sample Node :
     * <p/>
     * String SerialStart, SerialEnd, ConstantValue;
     * isHasConstant = false;
     * <p>
     * 1.
     * SerialStart = 0103009271; == > use as assigned
     * SerialEndr= 0103009300; ==> use as assigned
     * ConstantValue = ""; ==> there is no constant start so simply assume that default as "" and compare only remaining integer easy to parse and check
     * <p>
     * 2.
     * SerialStart = 1; == > use as assigned
     * SerialEndr= 2353; ==> use as assigned
     * ConstantValue = ""; ==> there is no constant start so simply assume that default as "" and compare only remaining integer easy to parse and check
     * <p>
     * 3.
     * SerialStart = 4000129469; == > use as assigned
     * SerialEndr= 4000139468; ==> use as assigned
     * ConstantValue = ""; ==> there is no letter in the start so there is no constant value
     */
    public static ArrayList<SerialRangeDetails> GetRangeDetails(List<String> rangeItem) {
        ArrayList<SerialRangeDetails> arrayList = new ArrayList<SerialRangeDetails>();

        if (rangeItem != null && rangeItem.size() >= 1) {
            int int_ArrayIndex = -1;
            for (String currentRange : rangeItem) {
                int_ArrayIndex++;
                SerialRangeDetails srditem = new SerialRangeDetails();
                String compareSTR = currentRange.toString();
                String[] SerialValue = compareSTR.split("-");
                String ConstantValue = "";

                ConstantValue = GetConstantValue(SerialValue[0].trim());
                if (ConstantValue != null && !ConstantValue.equals("")) {
                    srditem.setHasConstant(true);
                    srditem.setStr_ConstantValue(ConstantValue);
                } else {
                    srditem.setHasConstant(false);
                    srditem.setStr_ConstantValue("");
                }
                //start
                if (SerialValue[0].trim().contains(ConstantValue) && !ConstantValue.isEmpty()) {
                    SerialValue[0] = SerialValue[0].trim().replace(ConstantValue, "");
                    srditem.setStr_SerialStart(SerialValue[0].trim());
                } else {
                    srditem.setStr_SerialStart(SerialValue[0].trim());
                }
                //end
                if (SerialValue[1].toUpperCase().contains("UP")) {
                    srditem.setStr_SerialEnd(String.valueOf(Integer.MAX_VALUE));
                } else if (SerialValue[1].contains(ConstantValue) && !ConstantValue.isEmpty()) {
                    SerialValue[1] = SerialValue[1].trim().replace(ConstantValue, "");
                    srditem.setStr_SerialEnd(SerialValue[1].trim());
                } else {
                    srditem.setStr_SerialEnd(SerialValue[1].trim());
                }
                srditem.setInt_OldArrayIndex(int_ArrayIndex);
                arrayList.add(srditem);

            }
        }
        return arrayList;
    }

    /**
     * This method helps to differentiate the constant value from the cms serial range
     * Sample range item: <item>04ASD131626-04ASD161625</item>
     *
     * @return will return the leading part up to and including the last letter Ex: 04ASD
     * And will return an empty string when there is no letter ez 12345
     */
    public static String GetConstantValue(String SerialStartValue) {
        String constantvalue = "";

        char[] str_array = SerialStartValue.toCharArray();
        String PartValue = "";

        for (char i : str_array) {
            PartValue += i;
            if (Character.isLetter(i)) {
                constantvalue = PartValue;
            }
        }
        return constantvalue;
    }

    /**
     * This method will return the item in arraylist which serial range contains the passed serial number
     *
     * @return the matching range details, or an empty SerialRangeDetails when no range matches
     * cms range eg.
     * 350-399
     * 204-233,545-555,899-905,950-999
     */
    public static SerialRangeDetails getRangeIndexNew(String SerialNumber, ArrayList<SerialRangeDetails> listitems) {
        ArrayList<Integer> currentCmsRangeIndexs = new ArrayList<Integer>();
        SerialNumber = SerialNumber.trim();
        SerialRangeDetails item = null;

        try {
            Collections.sort(listitems, SerialRangeDetails.SerialRangeComparator);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        item = new SerialRangeDetails();

        if (SerialNumber.length() > 0) {
            String SerialConstant = GetConstantValue(SerialNumber);

            boolean cmsRangeFoundWithConstant = false, cmsRangeFoundWithoutConstant = false;

            for (SerialRangeDetails currentRange : listitems) {

                if (currentRange.isHasConstant()) {
                    if (currentRange.getStr_ConstantValue().toLowerCase(Locale.ENGLISH).trim().compareTo(SerialConstant.toLowerCase(Locale.ENGLISH).trim()) != 0) {
                        continue;
                    }
                    cmsRangeFoundWithConstant = true;
                } else {
                    if (SerialConstant.isEmpty()) {
                        cmsRangeFoundWithoutConstant = true;
                    } else {
                        continue;
                    }
                }

                if (cmsRangeFoundWithoutConstant) {
                    try {
                        int sn = Integer.parseInt(SerialNumber.trim());
                    } catch (Exception e) {
                        isException = true;
                        return item;
                    }
                    if (SerialConstant.equals("") && Integer.parseInt(currentRange.getStr_SerialStart()) <= Integer.parseInt(SerialNumber) && Integer.parseInt(SerialNumber) <= Integer.parseInt(currentRange.getStr_SerialEnd())) {
                        SERIAL_RANGE_MATCH_FOUND = true;
                        return currentRange;
                    }
                }

                if (cmsRangeFoundWithConstant) {
                    SerialNumber = SerialNumber.replace(SerialConstant, "");
                    int sn = 0;
                    int sn_len = 0;
                    try {
                        sn = SerialNumber.length() >= 1 ? Integer.parseInt(SerialNumber.trim()) : 0;
                        if (currentRange.getStr_SerialStart().length() > 1) {
                            sn_len = Integer.parseInt(currentRange.getStr_SerialStart().trim());
                        }
                    } catch (Exception ex) {
                        return item;
                    }
                    if (sn >= sn_len && sn <= Integer.parseInt(currentRange.getStr_SerialEnd())) {
                        SERIAL_RANGE_MATCH_FOUND = true;
                        return currentRange;
                    }
                }
            }
        }
        return item;
    }


}

/*
 * Contract for starting remote data requests keyed by user, machine serial, model, job number,
 * case or root identifiers, with several methods also taking a server folder. Only
 * callApiToGetExistingCategoriesForInspectionForm returns a value (a String); every other method
 * is void, so its results must reach callers some other way than a return value. Nothing here
 * fixes an order between the calls, such as checking server availability first.
 */
package com.lanmedex.sdp.interfaces;

public interface OnCallApiInterface {
    void checkServerAvailable();
    void getDataFromService(String user, String machineSerialNo, String customerCode,String requestLevel,String currentTab);
    void callApiFetchTaskList(String serverFolder);
    void callApiGetJobNoData(String serverFolder,String jobNo,String year);

    String callApiToGetExistingCategoriesForInspectionForm(String id,String oHCRootGUID,String parentCategory);
    void callApiToGetPINChassis(String serialNo,String model);
    void callApiToGetMachineGpsCoordinates(String serialNo,String model,String serverFolder);
    void callApiToGetPackingListByPINChassisorSAPMMD(String pinChassis,String serialNo,String model,String serverFolder);

    void callApiToGetExistingCaseNumber(String id,String oHCRootGUID,String parentCategory,String serverFolder);

    void callApiToGetLatestInspectionReport(String id, String oHCRootGUID, String parentCategory, String serverFolder, String installedSerialNumber);
    void callApiToGetPackingListDetailsByPINChassisorSAPMMDorRI(String rootGUID,String categoryGUID,String documentGUID,String modifiedBy);

    void callApiToGetLLastInspectionMachineDefects(String searchkey, String oHCRootGUID, String installedSerialNumber, String parentCategory, String gasLiftCategory);
    void callApiToGetPmcMeasurements(String id, String installedSerialNumber, String parentCategory);
}

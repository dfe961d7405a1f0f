/*
 * Login checks, either by username and password or by an employee number alone.
 */
package com.lanmedex.sdp.interfaces;

public interface OnLoginService {
    void verifylogin(String username,String password);
    void verifyEmployeeNumber(String employeeNumber);
}

/*
 * Declares the callback that receives a registration result code and credentials.
 */
package com.fenvovo.obvaren.ipmediamobile.registration;

public interface RegisrationCompleteListener
{
    void OnRegistrationComplete(int sRegistrationResult, String sUserName, String sPassword, String sServerNumber);
}

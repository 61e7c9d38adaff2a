/*
 * Plain data holder for a user's personal details and profile image bytes.
 */
package com.fenvovo.obvaren.ipmediamobile.registration;

public class CPersonalInfo {
    public String sName;
    public String sFamily;
    public String sNationalCode;
    public String sBirthYear;
    public String WayOfFamilar;
    public byte[] ProfileImage;
}

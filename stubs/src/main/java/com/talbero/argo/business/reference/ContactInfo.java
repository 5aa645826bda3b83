// Stand-in for the host platform's contact details of a business unit (address, phone, fax, e-mail): the members the module calls.
package com.talbero.argo.business.reference;

public class ContactInfo {

    private String ctctFax;
    private String ctctEmailAddress;

    public String getCtctFax() {
        return ctctFax;
    }

    public void setCtctFax(String inCtctFax) {
        ctctFax = inCtctFax;
    }

    public String getCtctEmailAddress() {
        return ctctEmailAddress;
    }

    public void setCtctEmailAddress(String inCtctEmailAddress) {
        ctctEmailAddress = inCtctEmailAddress;
    }

    private String ctctName;

    public String getCtctName() {
        return ctctName;
    }

    public void setCtctName(String inCtctName) {
        ctctName = inCtctName;
    }

    private String ctctAddressLine1;

    public String getCtctAddressLine1() {
        return ctctAddressLine1;
    }

    public void setCtctAddressLine1(String inCtctAddressLine1) {
        ctctAddressLine1 = inCtctAddressLine1;
    }

    private String ctctAddressLine2;

    public String getCtctAddressLine2() {
        return ctctAddressLine2;
    }

    public void setCtctAddressLine2(String inCtctAddressLine2) {
        ctctAddressLine2 = inCtctAddressLine2;
    }

    private String ctctAddressLine3;

    public String getCtctAddressLine3() {
        return ctctAddressLine3;
    }

    public void setCtctAddressLine3(String inCtctAddressLine3) {
        ctctAddressLine3 = inCtctAddressLine3;
    }

    private String ctctCity;

    public String getCtctCity() {
        return ctctCity;
    }

    public void setCtctCity(String inCtctCity) {
        ctctCity = inCtctCity;
    }

    private String ctctFtpAddress;

    public String getCtctFtpAddress() {
        return ctctFtpAddress;
    }

    public void setCtctFtpAddress(String inCtctFtpAddress) {
        ctctFtpAddress = inCtctFtpAddress;
    }

    private String ctctMailCode;

    public String getCtctMailCode() {
        return ctctMailCode;
    }

    public void setCtctMailCode(String inCtctMailCode) {
        ctctMailCode = inCtctMailCode;
    }

    private String ctctSms;

    public String getCtctSms() {
        return ctctSms;
    }

    public void setCtctSms(String inCtctSms) {
        ctctSms = inCtctSms;
    }

    private String ctctTel;

    public String getCtctTel() {
        return ctctTel;
    }

    public void setCtctTel(String inCtctTel) {
        ctctTel = inCtctTel;
    }

    private String ctctWebSiteURL;

    public String getCtctWebSiteURL() {
        return ctctWebSiteURL;
    }

    public void setCtctWebSiteURL(String inCtctWebSiteURL) {
        ctctWebSiteURL = inCtctWebSiteURL;
    }

    private com.talbero.reference.business.locale.RefCountry ctctCountry;

    public com.talbero.reference.business.locale.RefCountry getCtctCountry() {
        return ctctCountry;
    }

    public void setCtctCountry(com.talbero.reference.business.locale.RefCountry inCtctCountry) {
        ctctCountry = inCtctCountry;
    }
}

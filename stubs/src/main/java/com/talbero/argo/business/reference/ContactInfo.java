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
}

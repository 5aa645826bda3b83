/*
 * Holds one print, fax and email delivery preference and decides whether printing is needed as a
 * fallback.
 */
package com.talbero.road.util;

/**
 * Utility class to store docMedia preference for a doctype for a trucking company
 */
public class DocMedia {
    private boolean _printFlag = false;
    private String _faxNbr = null;
    private String _emailAddress = null;

    public boolean isPrintFlag() {
        return _printFlag;
    }

    public void setPrintFlag(boolean inPrintFlag) {
        _printFlag =inPrintFlag;
    }

    public String getFaxNbr() {
        return _faxNbr;
    }

    public void setFaxNbr(String inFaxNbr) {
        _faxNbr = inFaxNbr;
    }

    public String getEmailAddress() {
        return _emailAddress;
    }

    public void setEmailAddress(String inEmailAddress) {
        _emailAddress = inEmailAddress;
    }

    /**
     * True only when the print flag is off and either a fax number is set while inSendFax is null,
     * or an email address is set while inSendEmail is null. Example: flag false, fax number set,
     * inSendFax null gives true; with the flag on, the result is false.
     */
    public boolean isPrintNeededAsLastResort(String inSendFax, String inSendEmail) {
        boolean printNeeded = false;
        if (!isPrintFlag() && (inSendFax == null && getFaxNbr() != null || inSendEmail == null && getEmailAddress() != null)) {
            printNeeded = true;
        }
        return printNeeded;
    }
}

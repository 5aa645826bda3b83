/*
 * Holds a printer's key and id and a document's key and type as four plain mutable fields, each
 * null until set; no method validates or converts them.
 */
package com.talbero.road.portal;

public class RoadPrintBean {

    public static final String BEAN_ID = "RoadPrintBean";
    /**
     * The printer key is kept as a String here, while the document key in _docPK is a Long.
     */
    private String _printerPK;
    private String _printerID;
    private Long _docPK;
    private String _docType;

    public RoadPrintBean() {

    }

    public String getPrinterPK() {
        return _printerPK;
    }

    public void setPrinterPK(String inPrinterPK) {
        _printerPK = inPrinterPK;
    }

    public String getPrinterID() {
        return _printerID;
    }

    public void setPrinterID(String inPrinterID) {
        _printerID = inPrinterID;
    }

    public Long getDocPK() {
        return _docPK;
    }

    public void setDocPK(Long inDocPK) {
        _docPK = inDocPK;
    }

    public String getDocType() {
        return _docType;
    }

    public void setDocType(String inDocType) {
        _docType = inDocType;
    }
}

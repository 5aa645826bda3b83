/*
 * Carries one document's print request as plain mutable fields: which printer to use and how to
 * reach it, which document and type it is, the bytes to send and the print options. No method
 * checks or derives values, so every field stays null until it is set.
 */
package com.talbero.road.portal;

import com.talbero.framework.business.atoms.PrinterDriverEnum;

/**
 * This is a single entry in the PrintRequestList, represents the results
 * from selectPrinter for a single Doc / Doc Type.
 */
public class PrintRequestEntry {

  /**
   * Fixed identifier string for this class; nothing in this class reads it.
   */
  public static final String BEAN_ID = "printRequestEntry";

  private Long _printerGkey;
  private String _printerId;
  private String _printerLocation;
  private Long _docGkey;
  private String _docTypeId;
  private byte[] _transformedData;
  private String _printerHostAddress;
  private String _printServiceId;
  private PrinterDriverEnum _printerDriver;
  private String _docTypeDescription;
  /**
   * Null until set; no default copy count is applied here.
   */
  private Long _printNoOfCopies;
  /**
   * The field is boxed but the setter takes a primitive boolean, so once set it is never null;
   * before any set call it is null.
   */
  private Boolean _displayPrintPopup;
  private Long _tvOrTranGkey;

  public Long getPrinterGkey() {
    return _printerGkey;
  }

  public void setPrinterGkey(Long inPrinterGkey) {
    this._printerGkey = inPrinterGkey;
  }

  public String getPrinterId() {
    return _printerId;
  }

  public void setPrinterId(String inPrinterId) {
    this._printerId = inPrinterId;
  }

  public Long getDocGkey() {
    return _docGkey;
  }

  public void setDocGkey(Long inDocGkey) {
    this._docGkey = inDocGkey;
  }

  public String getDocTypeId() {
    return _docTypeId;
  }

  public void setDocTypeId(String inDocTypeId) {
    this._docTypeId = inDocTypeId;
  }

  public String getDocTypeDescription() {
    return _docTypeDescription;
  }

  public void setDocTypeDescription(String inDocTypeDescription) {
    this._docTypeDescription = inDocTypeDescription;
  }

  public String getPrinterLocation() {
    return _printerLocation;
  }

  public void setPrinterLocation(String inPrinterLocation) {
    _printerLocation = inPrinterLocation;
  }

  public PrinterDriverEnum getPrinterDriver() {
    return _printerDriver;
  }

  /**
   * Pairs with getPrinterDriver even though the names differ.
   */
  public void setPrinterDriverEnum(PrinterDriverEnum inPrinterDriver) {
    _printerDriver = inPrinterDriver;
  }

  /**
   * Returns the stored array itself, so changes made by the caller show in this entry.
   */
  public byte[] getTransformedData() {
    return _transformedData;
  }

  public void setTransformedData(byte[] inTransformedData) {
    _transformedData = inTransformedData;
  }

  public String getPrinterHostAddress() {
    return _printerHostAddress;
  }

  public void setPrinterHostAddress(String inPrinterHostAddress) {
    _printerHostAddress = inPrinterHostAddress;
  }

  public String getPrintServiceId() {
    return _printServiceId;
  }

  public void setPrintServiceId(String inPrintServiceId) {
    _printServiceId = inPrintServiceId;
  }

  public Long getPrintNoOfCopies() {
    return _printNoOfCopies;
  }

  public void setPrintNoOfCopies(Long inPrintNoOfCopies) {
    _printNoOfCopies = inPrintNoOfCopies;
  }

  public Boolean getDisplayPrintPopup() {
    return _displayPrintPopup;
  }

  /**
   * Autoboxes the primitive argument into the Boolean field; a caller passing a null Boolean fails
   * with a NullPointerException on unboxing.
   */
  public void setDisplayPrintPopup(boolean inDisplayPrintPopup) {
    _displayPrintPopup = inDisplayPrintPopup;
  }

  public Long getTvOrTranGkey() {
    return _tvOrTranGkey;
  }

  public void setTvOrTranGkey(Long inTvOrTranGkey) {
    _tvOrTranGkey = inTvOrTranGkey;
  }
}

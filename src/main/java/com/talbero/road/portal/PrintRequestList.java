package com.talbero.road.portal;

import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.reference.Printer;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a list of PrintRequestEntry's, each with the printer selected for
 * its Doc Type.
 */
public class PrintRequestList {

  private List<PrintRequestEntry> _entries = new ArrayList<PrintRequestEntry>();

  public PrintRequestList() { }

  /**
   * Selects a printer for the doc's type, transforms the doc for that printer's
   * driver and adds the resulting entry to the internal collection.
   * @param inDoc Doc comes from the caller
   */
  public void add(Document inDoc, Long inNoOfCopies, Boolean inDisplayPrintPopup, Long inTvOrTranGkey, Console inConsole,
                  GateLane inLane) {
    // A null document is ignored and adds no entry.
    if (inDoc != null) {
      PrintRequestEntry request = new PrintRequestEntry();
      request.setDocGkey(inDoc.getDocPk());
      request.setDocTypeId(inDoc.getDocDocType().getDoctypeId());
      request.setDocTypeDescription(inDoc.getDocDocType().getDoctypeDescription());
      request.setPrintNoOfCopies(inNoOfCopies);
      // inDisplayPrintPopup is unboxed by the setter, so a null value throws here.
      request.setDisplayPrintPopup(inDisplayPrintPopup);
      request.setTvOrTranGkey(inTvOrTranGkey);

      // With no printer selected, only the driver gets a default; printer id, gkey, location, host
      // address and service id stay null.
      Printer printer = Document.selectPrinter(inDoc.getDocDocType(), inConsole, inLane);
      if (printer != null) {
        request.setPrinterId(printer.getHwId());
        request.setPrinterGkey(printer.getHwGkey());
        request.setPrinterLocation(printer.getHwLocation());
        request.setPrinterHostAddress(printer.getHwHostAddress());
        request.setPrintServiceId(printer.getPrtrQueueName());
        request.setPrinterDriverEnum(printer.getPrinterDriver());
      } else {
        request.setPrinterDriverEnum(Printer.getDefaultPrinterDriver());
      }

      // This must run after the driver is set, since the data is transformed for whichever driver
      // was chosen above.
      request.setTransformedData(inDoc.transformData(request.getPrinterDriver()));
      _entries.add(request);
    }
  }

  public boolean isEmpty() {
    return _entries.isEmpty();
  }

  /**
   * Returns the live internal list, so additions or removals by the caller change this object.
   */
  public List<PrintRequestEntry> getPrintRequestEntries(){
    return _entries;
  }

  /**
   * This is a shallow copy: the list can be changed freely, but the entries are still shared with
   * this object.
   */
  public List<PrintRequestEntry> getEntries() {
    List<PrintRequestEntry> entries = new ArrayList<PrintRequestEntry>();
    entries.addAll(_entries);
    return entries;
  }
}

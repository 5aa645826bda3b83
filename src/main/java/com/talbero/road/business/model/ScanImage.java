/*
 * Creates scan image records, saving each new one through the Hibernate API and attaching it to
 * its ScanSet, and updates existing ones from value objects. createOrUpdateScanImages finds or
 * creates an image per id, then overwrites its url, set id, subject and captured date.
 */
package com.talbero.road.business.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadField;

import java.util.Date;

@SuppressWarnings("serial")
public class ScanImage extends ScanImageHbr {

    public static ScanImage createScanImage(ScanSet inScanSet, String inId) {
        ScanImage scanimg = new ScanImage();
        scanimg.setScanimgId(inId);
        // Saved before being attached, so the new image is already persisted when the ScanSet
        // takes hold of it.
        Roastery.getHibernateApi().save(scanimg);
        inScanSet.attachScannedImage(scanimg);
        return scanimg;
    }

    public static ScanImage findOrCreateScanImage(ScanSet inScanSet, String inId) {
        ScanImage scanimg = inScanSet.getScanImage(inId);
        if (scanimg == null) {
            scanimg = ScanImage.createScanImage(inScanSet, inId);
        }
        return scanimg;
    }

    public static void createOrUpdateScanImages(ScanSet inScanSet, ValueHolder[] inImgValueHolder) {
        if (inScanSet == null || (inImgValueHolder == null) || (inImgValueHolder.length == 0)) {
            return;
        }
        for (int i = 0; i < inImgValueHolder.length; i++) {
            // Each holder must be a ValueObject; any other type makes this cast throw
            // ClassCastException and stops the loop, leaving images earlier in the array already
            // updated.
            ValueObject scanImgVao = (ValueObject) inImgValueHolder[i];
            ScanImage scanImg = ScanImage.findOrCreateScanImage(inScanSet, (String) scanImgVao.getFieldValue(RoadField.SCANIMG_ID));
            String url = scanImgVao.getFieldAsString(RoadField.SCANIMG_URL);
            String setId = scanImgVao.getFieldAsString(RoadField.SCANIMG_SET_ID);
            String subject = scanImgVao.getFieldAsString(RoadField.SCANIMG_SUBJECT);
            Date captured = (Date) scanImgVao.getFieldValue(RoadField.SCANIMG_CAPTURED);
            scanImg.setScanimgUrl(url);
            scanImg.setScanimgSetId(setId);
            scanImg.setScanimgSubject(subject);
            scanImg.setScanimgCaptured(captured);
        }
    }
}

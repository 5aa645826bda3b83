/*
 * Records a visit and a lane scan with an image, and makes a temporary folder holding a file IMG1
 * that serves as the image server. IMAGE_URL_2 points to a missing file and IMAGE_URL to the real
 * one, so only the last url in the fallback order answers. The lane, visit and archived visit
 * viewers must all show that file. tearDown clears every setting the test changes.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.ArchiveTruckVisitImage;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.TruckVisitImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

/**
 * The image viewers run through the launcher on a lane scan with image IMG1 (examples/gate/18-record-scan-with-image.xml,
 * its url answering nothing): "--ui variform:ViewImages LANE" shows the lane's scan image where IMAGE_URL puts it,
 * ViewTruckVisitImages (ArchiveTvdViewImage) shows the visit's (archived visit's) image at the first of its url, IMAGE_URL_2
 * and IMAGE_URL that answers, and keeps that url.
 * The image server is a folder here: a url answers when its file is there.
 */
public class ImageCommandsTest extends TestCase {

    /**
     * Kept in a field so that tearDown can reach the launcher the test started.
     */
    private HostLauncher _launcher;

    @Override
    protected void tearDown() {
        for (String setting : new String[]{"IMAGE_URL", "IMAGE_URL_2", "PURGE_TRUCK_VISITS_DAYS_TO_RETAIN", "ARCHIVE_TRUCK_VISITS_PRIOR_TO_PURGE"}) {
            // Each changed setting is set back to null after the test, whether it passed or
            // failed.
            _launcher.setSetting(setting, null);
        }
    }

    public void testViewLaneVisitAndArchivedImages() throws Exception {
        _launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        _launcher.start();
        _launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        _launcher.runRequestFile(new File("examples/gate/18-record-scan-with-image.xml"));
        File images = File.createTempFile("images", "");
        // The temp file is deleted and made again as a directory of the same name, and an empty
        // IMG1 inside makes its url answer.
        assertTrue(images.delete() && images.mkdir() && new File(images, "IMG1").createNewFile());
        String url = images.toURI() + "IMG1";
        GateLane lane = (GateLane) HibernateApi.getInstance().findEntitiesByName("GateLane").get(0);
        TruckVisitImage image = (TruckVisitImage) HibernateApi.getInstance().findEntitiesByName("TruckVisitImage").get(0);

        _launcher.setSetting("IMAGE_URL_2", images.toURI() + "missing-%imageId%");
        // With %imageId% filled by IMG1, IMAGE_URL gives the url of the created file, while
        // IMAGE_URL_2 gives "missing-IMG1", which is absent.
        _launcher.setSetting("IMAGE_URL", images.toURI() + "%imageId%");
        assertEquals(Arrays.asList("document shown " + url), _launcher.runScreen("variform:ViewImages", Arrays.asList(lane.getPrimaryKey().toString())));
        assertEquals(Arrays.asList("document shown " + url),
                _launcher.runScreen("variform:ViewTruckVisitImages", Arrays.asList(image.getPrimaryKey().toString())));
        // The viewer stores the url that answered on the image.
        assertEquals(url, image.getTvimgUrl());
        assertEquals(Arrays.asList("message GATE__IMAGE_VIEWER"), _launcher.runScreen("variform:ViewTruckVisitImages", Collections.<String>emptyList()));

        // archived with the url it came with
        image.setFieldValue(RoadField.TVIMG_URL, "file:images/IMG1.jpg");
        // Zero days to retain with archiving switched on makes runPurge archive the visit and its
        // image.
        _launcher.setSetting("PURGE_TRUCK_VISITS_DAYS_TO_RETAIN", "0");
        _launcher.setSetting("ARCHIVE_TRUCK_VISITS_PRIOR_TO_PURGE", "true");
        _launcher.runPurge();
        ArchiveTruckVisitImage archived = (ArchiveTruckVisitImage) HibernateApi.getInstance().findEntitiesByName("ArchiveTruckVisitImage").get(0);
        List<String> shown = (List<String>) _launcher.runScreen("variform:ArchiveTvdViewImage", Arrays.asList(archived.getPrimaryKey().toString()));
        // The archived image falls back the same way and keeps the url that answered.
        assertEquals(Arrays.asList("document shown " + url), shown);
        assertEquals(url, archived.getArTvimgUrl());
    }
}

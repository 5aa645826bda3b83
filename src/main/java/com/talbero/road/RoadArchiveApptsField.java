/*
 * Declares twelve metafield ids whose strings all begin with "ar", each built by
 * MetafieldIdFactory.valueOf from the camel-case form of its constant's name; for example,
 * AR_GAPPT_NBR gives "arGapptNbr".
 */
package com.talbero.road;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface RoadArchiveApptsField {

    MetafieldId AR_ATSLOT_GKEY = MetafieldIdFactory.valueOf("arAtslotGkey");
    MetafieldId AR_ATSLOT_ORIGINAL_GKEY = MetafieldIdFactory.valueOf("arAtslotOriginalGkey");
    MetafieldId AR_GAPPT_ARCHIVE_DATE = MetafieldIdFactory.valueOf("arGapptArchiveDate");
    /**
     * The Ar segment appears twice, "arGapptArTruckVisitAppointment", exactly as in the constant;
     * dropping either one would make the id name a different property.
     */
    MetafieldId AR_GAPPT_AR_TRUCK_VISIT_APPOINTMENT = MetafieldIdFactory.valueOf("arGapptArTruckVisitAppointment");
    MetafieldId AR_GAPPT_CREATED = MetafieldIdFactory.valueOf("arGapptCreated");
    MetafieldId AR_GAPPT_NBR = MetafieldIdFactory.valueOf("arGapptNbr");
    MetafieldId AR_GAPPT_ORIGINAL_GKEY = MetafieldIdFactory.valueOf("arGapptOriginalGkey");
    MetafieldId AR_GAPPT_UNIT = MetafieldIdFactory.valueOf("arGapptUnit");
    MetafieldId AR_TVAPPT_ARCHIVE_DATE = MetafieldIdFactory.valueOf("arTvapptArchiveDate");
    MetafieldId AR_TVAPPT_CREATED = MetafieldIdFactory.valueOf("arTvapptCreated");
    MetafieldId AR_TVAPPT_NBR = MetafieldIdFactory.valueOf("arTvapptNbr");
    MetafieldId AR_TVAPPT_ORIGINAL_GKEY = MetafieldIdFactory.valueOf("arTvapptOriginalGkey");
}

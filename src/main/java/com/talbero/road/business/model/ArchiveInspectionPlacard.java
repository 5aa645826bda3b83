package com.talbero.road.business.model;

/**
 * A placard of an archived road inspection. The archived inspection creates these when it is
 * archived, one for each placard of the original inspection.
 */
public class ArchiveInspectionPlacard extends ArchiveInspectionPlacardHbr {
}

/*
 * Static accessors read and write gate scan data held in the ScanSet attached to a Lane: ids,
 * types and flags for containers 1 and 2, chassis 1 and 2, and set-level values such as driver,
 * truck, weight, image and flex strings. Set-level getters use getLaneScanSet, which only reads
 * and tolerates a null lane. Setters and the container and chassis getters go through
 * determineScanSet, which creates and attaches a scan set when the lane has none, so they need a
 * non-null lane with a gkey. Setters also add a missing container or chassis entry for the
 * requested sequence number before writing to it.
 */
package com.talbero.road.business.lanes;

import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.road.business.apihandler.GateApiXmlUtil;
import com.talbero.road.business.model.ScanChassis;
import com.talbero.road.business.model.ScanContainer;
import com.talbero.road.business.model.ScanSet;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

public class LaneScanUtil {

	private LaneScanUtil() {
	}

	/**
	 * Returns null when the lane or its scan set is absent, and never creates one; the attached
	 * set is passed through the Hibernate API downcast rather than cast directly.
	 */
	@SuppressWarnings("unchecked")
	public static ScanSet getLaneScanSet( Lane inLane ) {
		ScanSet scan = null;
		if ( inLane != null && inLane.getLaneScanSet() != null) {
			scan = ( ScanSet )Roastery.getHibernateApi().downcast(inLane.getLaneScanSet(), ScanSet.class);
		}
		return scan;
	}

	/**
	 * Goes through determineScanSet, so even a plain read such as getLaneScanCtr1Id attaches a new
	 * scan set to a lane that had none.
	 */
	private static ScanContainer getLaneScanContainer( Lane inLane, int inCtrSeqNbr ) {
		ScanSet scanSet = determineScanSet( inLane );
		return scanSet != null ? scanSet.getScanContainer( inCtrSeqNbr ) : null;
	}

	private static ScanChassis getLaneScanChassis( Lane inLane, int inChsSeqNbr ) {
		ScanSet scanSet = determineScanSet( inLane );
		return scanSet != null ? scanSet.getScanChassis( inChsSeqNbr ) : null;
	}

	/**
	 * Find-or-add by sequence number: an existing container is returned unchanged, otherwise one
	 * is appended and stamped with the number so later lookups for that number find it.
	 * determineScanSet runs twice here, and the second call finds the set the first one attached.
	 */
	private static ScanContainer determineLaneScanContainer( Lane inLane, int inCtrSeqNbr ) {
		ScanContainer scanCtr = null;
		ScanSet scans = determineScanSet( inLane );
		if ( scans != null ) {
			scanCtr = getLaneScanContainer( inLane, inCtrSeqNbr );
			if ( scanCtr == null ) {
				scanCtr = scans.addScannedContainer();
				scanCtr.setScanctrSeqNbr( inCtrSeqNbr );
			}
		}
		return scanCtr;
	}

	/**
	 * Same find-or-add rule as determineLaneScanContainer, applied to chassis entries.
	 */
	private static ScanChassis determineLaneScanChassis( Lane inLane, int inChsSeqNbr ) {
		ScanChassis scanChs = null;
		ScanSet scans = determineScanSet( inLane );
		if ( scans != null ) {
			scanChs = getLaneScanChassis( inLane, inChsSeqNbr );
			if ( scanChs == null ) {
				scanChs = scans.addScannedChassis();
				scanChs.setScanchsSeqNbr( inChsSeqNbr );
			}
		}
		return scanChs;
	}

	@Nullable
	public static String getLaneScanCtr1Id( Lane inLane ) {
		ScanContainer ctr = getLaneScanContainer( inLane, 1 );
		return ctr != null ? ctr.getScanctrId() : null;
	}

	/**
	 * Writing the id creates container 1 if it is missing, and the stored id is the padded result
	 * rather than the raw input.
	 */
	public static void setLaneScanCtr1Id( Lane inLane, String inCtr1Id ) {
		ScanContainer scanCtr = determineLaneScanContainer( inLane, 1 );
		if ( scanCtr != null ) {
			String ctrId = Container.padCheckDigit( inCtr1Id );// pad the check digit
			scanCtr.setScanctrId( ctrId );
		}
	}

	@Nullable
	public static String getLaneScanCtr2Id( Lane inLane ) {
		ScanContainer ctr = getLaneScanContainer( inLane, 2 );
		return ctr != null ? ctr.getScanctrId() : null;
	}

	public static void setLaneScanCtr2Id( Lane inLane, String inCtr2Id ) {
		ScanContainer scanCtr = determineLaneScanContainer( inLane, 2 );
		if ( scanCtr != null ) {
			String ctrId = Container.padCheckDigit( inCtr2Id );// pad the check digit
			scanCtr.setScanctrId( ctrId );
		}
	}

	@Nullable
	public static String getLaneScanCtr1Type( Lane inLane ) {
		ScanContainer ctr = getLaneScanContainer( inLane, 1 );
		return ctr != null ? ctr.getScanctrTypeId() : null;
	}

	public static void setLaneScanCtr1Type( Lane inLane, String inCtr1Type ) {
		ScanContainer scanCtr = determineLaneScanContainer( inLane, 1 );
		if ( scanCtr != null ) {
			scanCtr.setScanctrTypeId( inCtr1Type );
		}
	}

	@Nullable
	public static String getLaneScanCtr2Type( Lane inLane ) {
		ScanContainer ctr = getLaneScanContainer( inLane, 2 );
		return ctr != null ? ctr.getScanctrTypeId() : null;
	}

	public static void setLaneScanCtr2Type( Lane inLane, String inCtr2Type ) {
		ScanContainer scanCtr = determineLaneScanContainer( inLane, 2 );
		if ( scanCtr != null ) {
			scanCtr.setScanctrTypeId( inCtr2Type );
		}
	}

	@Nullable
	public static String getLaneScanChs1Id( Lane inLane ) {
		ScanChassis chs = getLaneScanChassis( inLane, 1 );
		return chs != null ? chs.getScanchsId() : null;
	}

	public static void setLaneScanChs1Id( Lane inLane, String inChs1Id ) {
		ScanChassis scanChs = determineLaneScanChassis( inLane, 1 );
		if ( scanChs != null ) {
			scanChs.setScanchsId( inChs1Id );
		}
	}

	@Nullable
	public static String getLaneScanChs2Id( Lane inLane ) {
		ScanChassis chs = getLaneScanChassis( inLane, 2 );
		return chs != null ? chs.getScanchsId() : null;
	}

	public static void setLaneScanChs2Id( Lane inLane, String inChs2Id ) {
		ScanChassis scanChs = determineLaneScanChassis( inLane, 2 );
		if ( scanChs != null ) {
			scanChs.setScanchsId( inChs2Id );
		}
	}

	@Nullable
	public static Boolean getLaneScanCtr1IsThrough( Lane inLane ) {
		ScanContainer ctr = getLaneScanContainer( inLane, 1 );
		return ctr != null ? ctr.getScanctrIsThrough() : null ;
	}

	@Nullable
	public static Boolean getLaneScanCtr2IsThrough( Lane inLane ) {
		ScanContainer ctr = getLaneScanContainer( inLane, 2 );
		return ctr != null ? ctr.getScanctrIsThrough() : null;
	}

	/**
	 * Boolean.valueOf gives true only for "true" in any case, so "TRUE" stores true while "yes",
	 * "1" or null store false.
	 */
	public static void setLaneScanCtr1IsThrough( Lane inLane, String inIsThrough ) {
		ScanContainer scanCtr = determineLaneScanContainer( inLane, 1 );
		if ( scanCtr != null ) {
			scanCtr.setScanctrIsThrough( Boolean.valueOf( inIsThrough ) );
		}
	}
	public static void setLaneScanCtr2IsThrough( Lane inLane, String inIsThrough ) {
		ScanContainer scanCtr = determineLaneScanContainer( inLane, 2 );
		if ( scanCtr != null ) {
			scanCtr.setScanctrIsThrough( Boolean.valueOf( inIsThrough ) );
		}
	}

	/**
	 * Returns null both when no container 1 exists and when its flag was never set, so callers
	 * cannot tell those cases apart.
	 */
	@Nullable
	public static Boolean getLaneScanCtr1IsXrayRequired( Lane inLane ) {
		ScanContainer ctr = getLaneScanContainer( inLane, 1 );
		return ctr != null ? ctr.getScanctrIsXrayRequired() : null;
	}

	public static void setLaneScanCtr1IsXrayRequired( Lane inLane, String inIsXrayRequired ) {
		ScanContainer scanCtr = determineLaneScanContainer( inLane, 1 );
		if ( scanCtr != null ) {
			scanCtr.setScanctrIsXrayRequired( Boolean.valueOf( inIsXrayRequired ) );
		}
	}

	@Nullable
	public static Boolean getLaneScanCtr2IsXrayRequired( Lane inLane ) {
		ScanContainer ctr = getLaneScanContainer( inLane, 2 );
		return ctr != null ? ctr.getScanctrIsXrayRequired() : null;
	}

	public static void setLaneScanCtr2IsXrayRequired( Lane inLane, String inIsXrayRequired ) {
		ScanContainer scanCtr = determineLaneScanContainer( inLane, 2 );
		if ( scanCtr != null ) {
			scanCtr.setScanctrIsXrayRequired( Boolean.valueOf( inIsXrayRequired ) );
		}
	}

	/**
	 * Unlike the container getters, set-level getters use getLaneScanSet and leave a lane without
	 * a scan set unchanged.
	 */
	@Nullable
	public static String getLaneScanDriverLicenseNbr( Lane inLane ) {
		ScanSet scans = getLaneScanSet( inLane );
		return  scans != null ? scans.getScanDriverLicenseNbr() : null;
	}

	public static void setLaneScanDriverLicenseNbr( Lane inLane, String inLicNbr ) {
		ScanSet scans = determineScanSet( inLane );
		if ( scans != null ) {
			scans.setScanDriverLicenseNbr( inLicNbr );
		}
	}

	@Nullable
	public static String getLaneScanDriverCardId( Lane inLane ) {
		ScanSet scans = getLaneScanSet( inLane );
		return scans != null ? scans.getScanDriverCardId() : null;
	}

	public static void setLaneScanDriverCardId( Lane inLane, String inCardId ) {
		ScanSet scans = determineScanSet( inLane );
		if ( scans != null ) {
			scans.setScanDriverCardId( inCardId );
		}
	}

	/**
	 * The incoming weight is treated as kilograms and converted to the unit already recorded on
	 * the scan set.
	 */
	public static void setLaneScanScaleWeight( Lane inLane, Double inScaleWeight ) {
		// The scan set is resolved before the null-weight check, so a null weight still attaches a
		// scan set but writes nothing.
		ScanSet scans = determineScanSet( inLane );
		if ( scans != null && inScaleWeight != null ) {
			String scaleWeightUnit = scans.getScanScaleWeightUnit();
			// No conversion is done when the unit is empty or equals "kg" ignoring case, e.g. "KG"
			// stores 1000.0 unchanged; any other unit is looked up as a MassUnitEnum and converted
			// from kilograms.
			if (StringUtils.isNotEmpty(scaleWeightUnit) && !StringUtils.equalsIgnoreCase(scaleWeightUnit, "kg")) {
				inScaleWeight = GateApiXmlUtil.convertFromKgToDestUnit(inScaleWeight, MassUnitEnum.getEnum(scaleWeightUnit));
			}
			scans.setScanScaleWeight( inScaleWeight );
		}
	}

	/**
	 * The eight flex-string setters each copy one value into the matching visit flex field of the
	 * scan set, creating the set if needed; no getters exist for them.
	 */
	public static void setLaneScanTvdtlsFlexString01( Lane inLane, String inTvdtlsFlexString01 ) {
		ScanSet scans = determineScanSet( inLane );
		if ( scans != null ) {
			scans.setScanTvisitFlexString01( inTvdtlsFlexString01 );
		}
	}

	public static void setLaneScanTvdtlsFlexString02( Lane inLane, String inTvdtlsFlexString02 ) {
		ScanSet scans = determineScanSet( inLane );
		if ( scans != null ) {
			scans.setScanTvisitFlexString02( inTvdtlsFlexString02 );
		}
	}

	public static void setLaneScanTvdtlsFlexString03( Lane inLane, String inTvdtlsFlexString03 ) {
		ScanSet scans = determineScanSet( inLane );
		if ( scans != null ) {
			scans.setScanTvisitFlexString03( inTvdtlsFlexString03 );
		}
	}
	
	public static void setLaneScanTvdtlsFlexString04( Lane inLane, String inTvdtlsFlexString04 ) {
		ScanSet scans = determineScanSet( inLane );
		if ( scans != null ) {
			scans.setScanTvisitFlexString04( inTvdtlsFlexString04 );
		}
	}	

	public static void setLaneScanTvdtlsFlexString05( Lane inLane, String inTvdtlsFlexString05 ) {
		ScanSet scans = determineScanSet( inLane );
		if ( scans != null ) {
			scans.setScanTvisitFlexString05( inTvdtlsFlexString05 );
		}
	}

	public static void setLaneScanTvdtlsFlexString06( Lane inLane, String inTvdtlsFlexString06 ) {
		ScanSet scans = determineScanSet( inLane );
		if ( scans != null ) {
			scans.setScanTvisitFlexString06( inTvdtlsFlexString06 );
		}
	}

	public static void setLaneScanTvdtlsFlexString07( Lane inLane, String inTvdtlsFlexString07 ) {
		ScanSet scans = determineScanSet( inLane );
		if ( scans != null ) {
			scans.setScanTvisitFlexString07( inTvdtlsFlexString07 );
		}
	}

	public static void setLaneScanTvdtlsFlexString08( Lane inLane, String inTvdtlsFlexString08 ) {
		ScanSet scans = determineScanSet( inLane );
		if ( scans != null ) {
			scans.setScanTvisitFlexString08( inTvdtlsFlexString08 );
		}
	}

	@Nullable
	public static String getLaneScanImageId( Lane inLane ) {
		ScanSet scans = getLaneScanSet( inLane );
		return scans != null ? scans.getScanImageId() : null;
	}

	public static void setLaneScanImageId( Lane inLane, String inImageId ) {
		ScanSet scans = determineScanSet( inLane );
		if ( scans != null ) {
			scans.setScanImageId( inImageId );
		}
	}

	@Nullable
	public static String getLaneScanTruckTagId( Lane inLane ) {
		ScanSet scanSet = getLaneScanSet( inLane );
		return scanSet != null ? scanSet.getScanTruckTagId() : null;
	}

	/**
	 * The truck tag, truck license, truck id, trucking company and batch setters share one
	 * pattern: resolve or create the lane's scan set, then overwrite the single field.
	 */
	public static void setLaneScanTruckTagId( Lane inLane, String inTagId ) {
		ScanSet scanSet = determineScanSet( inLane );
		if ( scanSet != null ) {
			scanSet.setScanTruckTagId( inTagId );
		}
	}
	
	@Nullable
	public static String getLaneScanTruckLicenseNbr( Lane inLane ) {
		ScanSet scanSet = getLaneScanSet( inLane );
		return scanSet != null ? scanSet.getScanTruckLicenseNbr() : null;
	}

	public static void setLaneScanTruckLicenseNbr( Lane inLane, String inTruckLicenseNbr ) {
		ScanSet scanSet = determineScanSet( inLane );
		if ( scanSet != null ) {
			scanSet.setScanTruckLicenseNbr( inTruckLicenseNbr );
		}
	}
	
	@Nullable
	public static String getLaneScanTruckId( Lane inLane ) {
		ScanSet scans = getLaneScanSet( inLane );
		return scans != null ? scans.getScanTruckId() : null;
	}

	public static void setLaneScanTruckId( Lane inLane, String inTruckId ) {
		ScanSet scanSet = determineScanSet( inLane );
		if ( scanSet != null ) {
			scanSet.setScanTruckId( inTruckId );
		}
	}

	public static void setLaneScanTruckingCoId( Lane inLane, String inTruckingCoId ) {
		ScanSet scanSet = determineScanSet( inLane );
		if ( scanSet != null ) {
			scanSet.setScanTruckingCoId( inTruckingCoId );
		}
	}

	@Nullable
	public static String getLaneScanBatNbr( Lane inLane ) {
		ScanSet scanSet = getLaneScanSet( inLane );
		return scanSet != null ? scanSet.getScanBatNbr() : null;
	}

	public static void setLaneScanBatNbr( Lane inLane, String inBatNbr ) {
		ScanSet scanSet = determineScanSet( inLane );
		if ( scanSet != null ) {
			scanSet.setScanBatNbr( inBatNbr );
		}
	}

	/**
	 * Requires a non-null lane; when no set resolves, the lane gkey is unboxed and negated, so a
	 * null gkey fails here.
	 */
	private static ScanSet determineScanSet( Lane inLane ) {
		// Without a scan set on the lane, find or create one keyed by the negated lane gkey
		ScanSet scanSet = ScanSet.resolve( inLane.getLaneScanSet() );
		if ( scanSet == null ) {
			// Example: lane gkey 42 gives scan set id -42, so repeated calls for the same lane
			// reach the same set through findOrCreateScanSet.
			Long scanSetId = - inLane.getLaneGkey();
			scanSet = ScanSet.findOrCreateScanSet( scanSetId );
			inLane.setLaneScanSet( scanSet );
		}
		return scanSet;
	}

	/**
	 * Read-only counterpart of determineScanSet's keying: it never creates or attaches a set, and
	 * returns null only when the lane has neither a scan set id nor a gkey.
	 */
	@Nullable
	public static Long determineScanSetKey(Lane inLane) {

		Long scanSetKey = inLane.getLaneScanSet() != null ? inLane.getLaneScanSet().getScanSetId() : null;
		// A lane with gkey 7 and no scan set yields -7, the same key determineScanSet would use to
		// find or create its set.
		if (scanSetKey == null && inLane.getLaneGkey() != null) {
			scanSetKey = -inLane.getLaneGkey();
		}
		return scanSetKey;
	}


}

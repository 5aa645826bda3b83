package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is the enum for all kinds of Appointment Validation Status.
 */
public class AppointmentValidationStatusEnum extends AtomizedEnum {

	/**
	 * Only OK and TROUBLE exist. Both leave colors and icon path empty, and both resource keys
	 * repeat the constant's name.
	 */
	public static final AppointmentValidationStatusEnum
			OK = new AppointmentValidationStatusEnum("OK"
	                              , "atom.AppointmentValidationStatusEnum.OK.description"
	                              , "atom.AppointmentValidationStatusEnum.OK.code"
	                              , ""
	                              , ""
	                              , "");

	public static final AppointmentValidationStatusEnum
			TROUBLE = new AppointmentValidationStatusEnum("TROUBLE"
	                                 , "atom.AppointmentValidationStatusEnum.TROUBLE.description"
	                                 , "atom.AppointmentValidationStatusEnum.TROUBLE.code"
	                                 , ""
	                                 , ""
	                                 , "");

	/**
	 * Static getter method for this enum.
	 */
	public static AppointmentValidationStatusEnum getEnum(String inName) {
		// Scoped to this class, so the result is cast to AppointmentValidationStatusEnum.
		return (AppointmentValidationStatusEnum)getEnum(AppointmentValidationStatusEnum.class, inName);
								 }

	/**
	 * Static getter method that returns a map of (id, enum) tuples.
	 */
	public static Map getEnumMap() {
		return getEnumMap(AppointmentValidationStatusEnum.class);
	}

	/**
	 * Static getter method that returns a list of enum values.
	 */
	public static List getEnumList() {
		return getEnumList(AppointmentValidationStatusEnum.class);
	}

	/**
	 * Static getter method that returns a collection of enum values.
	 */
	public static Collection getList() {
		// Same call as getEnumList(); only the declared return type is wider.
		return getEnumList(AppointmentValidationStatusEnum.class);
	}

	/**
	 * Static getter method that returns a descriptive iterator of enum values.
	 */
	public static Iterator iterator() {
		return iterator(AppointmentValidationStatusEnum.class);
						}

	/**
	 * Protected constructor;i.e., only enum subclasses may construct, or the AtomizedEnum hierarchy.
	 */
	protected AppointmentValidationStatusEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
		String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
		}

	/**
	 * Inherited overide.
	 */
	public String getMappingClassName() {
		// Held as a plain string, so a rename of the persistence class is not caught at compile
		// time and must be made here by hand.
		return ("com.talbero.road.persistence.atoms.UserTypeAppointmentValidationStatusEnum");
							}
							}

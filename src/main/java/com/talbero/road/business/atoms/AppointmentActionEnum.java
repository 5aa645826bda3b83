package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is the enum for all kinds of Appointment Actions.
 */
public class AppointmentActionEnum extends AtomizedEnum {

	/**
	 * EDIT appointment action
	 */
	public static final AppointmentActionEnum EDIT =
			new AppointmentActionEnum("EDIT", "atom.AppointmentActionEnum.EDIT.description" ,"atom.AppointmentActionEnum.EDIT.code", "orange", "black", "");

	/**
	 * DISPATCH appointment action
	 */
	public static final AppointmentActionEnum DISPATCH =
			new AppointmentActionEnum("DISPATCH", "atom.AppointmentActionEnum.DISPATCH.description" ,"atom.AppointmentActionEnum.DISPATCH.code", "green", "black", "");

	/**
	 * Static getter method for this enum.
	 */
	public static AppointmentActionEnum getEnum(String inName) {
		// Scoped to this class, so the result is cast to AppointmentActionEnum.
		return (AppointmentActionEnum) getEnum(AppointmentActionEnum.class, inName);
	}

	/**
	 * Static getter method that returns a map of (id, enum) tuples.
	 */
	public static Map getEnumMap() {
		return getEnumMap(AppointmentActionEnum.class);
	}

	/**
	 * Static getter method that returns a list of enum values.
	 */
	public static List getEnumList() {
		return getEnumList(AppointmentActionEnum.class);
	}

	/**
	 * Static getter method that returns a collection of enum values.
	 */
	public static Collection getList() {
		// Same call as getEnumList(); only the declared return type is wider.
		return getEnumList(AppointmentActionEnum.class);
	}

	/**
	 * Static getter method that returns a descriptive iterator of enum values.
	 */
	public static Iterator iterator() {
		return iterator(AppointmentActionEnum.class);
	}

	/**
	 * Protected constructor;i.e., only enum subclasses may construct, or the AtomizedEnum hierarchy.
	 */
	protected AppointmentActionEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
	                                String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
		// Colors are background then foreground, so EDIT shows black on orange and DISPATCH black
		// on green; neither sets an icon path.
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}

	/**
	 * Inherited overide.
	 */
	public String getMappingClassName() {
		// Held as a plain string, so the compiler will not catch a rename of that persistence
		// class; this name must be changed along with it.
		return ("com.talbero.road.persistence.atoms.UserTypeAppointmentActionEnum");
	}
}

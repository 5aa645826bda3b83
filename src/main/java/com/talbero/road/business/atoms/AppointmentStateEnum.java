package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is the enum that models an Appointment State.
 */
public class AppointmentStateEnum extends AtomizedEnum {

	/**
	 * Every state passes empty colors and an empty icon path. Description and code resource keys
	 * follow the pattern atom.AppointmentStateEnum.<KEY>.description and .code, and a new state
	 * should follow it too.
	 */
	public static final AppointmentStateEnum
			CANCEL = new AppointmentStateEnum("CANCEL", "atom.AppointmentStateEnum.CANCEL.description", "atom.AppointmentStateEnum.CANCEL.code", "", "", "");
	public static final AppointmentStateEnum
			CREATED = new AppointmentStateEnum("CREATED", "atom.AppointmentStateEnum.CREATED.description", "atom.AppointmentStateEnum.CREATED.code", "", "", "");
	public static final AppointmentStateEnum
			USED = new AppointmentStateEnum("USED", "atom.AppointmentStateEnum.USED.description", "atom.AppointmentStateEnum.USED.code", "", "", "");
	public static final AppointmentStateEnum
			EXPIRED = new AppointmentStateEnum("EXPIRED", "atom.AppointmentStateEnum.EXPIRED.description", "atom.AppointmentStateEnum.EXPIRED.code", "", "", "");
	/**
	 * USEDLATE is a key of its own, separate from both USED and LATE.
	 */
	public static final AppointmentStateEnum
			USEDLATE = new AppointmentStateEnum("USEDLATE", "atom.AppointmentStateEnum.USEDLATE.description", "atom.AppointmentStateEnum.USEDLATE.code", "", "", "");
	public static final AppointmentStateEnum
			LATE = new AppointmentStateEnum("LATE", "atom.AppointmentStateEnum.LATE.description", "atom.AppointmentStateEnum.LATE.code", "", "", "");
	public static final AppointmentStateEnum
			CLOSED = new AppointmentStateEnum("CLOSED", "atom.AppointmentStateEnum.CLOSED.description", "atom.AppointmentStateEnum.CLOSED.code", "", "", "");

	/**
	 * Static getter method for this enum.
	 */
	public static AppointmentStateEnum getEnum(String inName) {
		// Scoped to this class, so the result is cast to AppointmentStateEnum.
		return (AppointmentStateEnum)getEnum(AppointmentStateEnum.class, inName);
								 }

	/**
	 * Static getter method that returns a map of (id, enum) tuples.
	 */
	public static Map getEnumMap() {
		return getEnumMap(AppointmentStateEnum.class);
	}

	/**
	 * Static getter method that returns a list of enum values.
	 */
	public static List getEnumList() {
		return getEnumList(AppointmentStateEnum.class);
	}

	/**
	 * Static getter method that returns a collection of enum values.
	 */
	public static Collection getList() {
		// Same call as getEnumList(); only the declared return type is wider.
		return getEnumList(AppointmentStateEnum.class);
	}

	/**
	 * Static getter method that returns a descriptive iterator of enum values.
	 */
	public static Iterator iterator() {
		return iterator(AppointmentStateEnum.class);
						}

	/**
	 * Protected constructor;i.e., only enum subclasses may construct, or the AtomizedEnum hierarchy.
	 */
	protected AppointmentStateEnum(String inKey, String inDescriptionResKey, String inCodeResKey,
		String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
		}

	/**
	 * Inherited overide.
	 */
	public String getMappingClassName() {
		// Held as a plain string, so a rename of the persistence class is not caught at compile
		// time.
		return ("com.talbero.road.persistence.atoms.UserTypeAppointmentStateEnum");
							}
							}

/*
 * Holds the fixed set of driver status values as singleton instances of an AtomizedEnum subclass.
 * Its static lookup and listing methods delegate to the AtomizedEnum base and pass this class, so
 * results cover only these values. The instances are built while the class initializes, so they
 * already exist when any static method here runs.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Enumeration for Driver Status
 *
 */
public class DriverStatusEnum extends AtomizedEnum {

	public static final DriverStatusEnum BANNED = new DriverStatusEnum("BANNED", "atom.DriverStatusEnum.BANNED.description",
							"atom.DriverStatusEnum.BANNED.code", "", "", "");
	
	public static final DriverStatusEnum RCVONLY = new DriverStatusEnum("RCVONLY", "atom.DriverStatusEnum.RCVONLY.description",
							"atom.DriverStatusEnum.RCVONLY.code", "", "", "");

	public static final DriverStatusEnum OK = new DriverStatusEnum("OK", "atom.DriverStatusEnum.OK.description",
							"atom.DriverStatusEnum.OK.code", "", "", "");

	/**
	 * Resolves a name such as "RCVONLY" through the base class and casts the result to this type.
	 */
	public static DriverStatusEnum getEnum(String inName) {
		return (DriverStatusEnum) AtomizedEnum.getEnum(DriverStatusEnum.class, inName);
	}

	public static Map getEnumMap() {
		return AtomizedEnum.getEnumMap(DriverStatusEnum.class);
	}

	public static List getEnumList() {
		return AtomizedEnum.getEnumList(DriverStatusEnum.class);
	}

	/**
	 * Makes the same call as getEnumList and only types the result as a Collection.
	 */
	public static Collection getList() {
		return AtomizedEnum.getEnumList(DriverStatusEnum.class);
	}

	public static Iterator iterator() {
		return AtomizedEnum.iterator(DriverStatusEnum.class);
	}

	protected DriverStatusEnum(String inKey, String inDescriptionResKey, String inCodeResKey, 
							String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}

	/**
	 * Returns a fully qualified class name in the persistence atoms package as plain text, so
	 * renaming or moving that class means updating this string.
	 */
	public String getMappingClassName() {
		return "com.talbero.road.persistence.atoms.UserTypeDriverStatusEnum";
	}

}

/*
 * Declares the gate client types as five singleton AtomizedEnum instances. Each is built with its
 * name as key and with resource keys atom.GateClientTypeEnum.<NAME>.description and .code. The
 * static accessors pass this class to AtomizedEnum's generic helpers and cast or return what those
 * helpers give. Behaviour for unknown names and for ordering is therefore decided in the base
 * class.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Enumeration for Client Types
 *
 */
public class GateClientTypeEnum extends AtomizedEnum {

	public static final GateClientTypeEnum CLERK = new GateClientTypeEnum("CLERK", "atom.GateClientTypeEnum.CLERK.description",
							"atom.GateClientTypeEnum.CLERK.code", "", "", "");
	
	public static final GateClientTypeEnum AUTOGATE = new GateClientTypeEnum("AUTOGATE", "atom.GateClientTypeEnum.AUTOGATE.description",
							"atom.GateClientTypeEnum.AUTOGATE.code", "", "", "");

	public static final GateClientTypeEnum LANEFIX = new GateClientTypeEnum("LANEFIX", "atom.GateClientTypeEnum.LANEFIX.description",
							"atom.GateClientTypeEnum.LANEFIX.code", "", "", "");

	public static final GateClientTypeEnum XPS = new GateClientTypeEnum("XPS", "atom.GateClientTypeEnum.XPS.description",
							"atom.GateClientTypeEnum.XPS.code", "", "", "");

	public static final GateClientTypeEnum EDI = new GateClientTypeEnum("EDI", "atom.GateClientTypeEnum.EDI.description",
							"atom.GateClientTypeEnum.EDI.code", "", "", "");

	public static GateClientTypeEnum getEnum(String inName) {
		return (GateClientTypeEnum) AtomizedEnum.getEnum(GateClientTypeEnum.class, inName);
	}

	public static Map getEnumMap() {
		return AtomizedEnum.getEnumMap(GateClientTypeEnum.class);
	}

	public static List getEnumList() {
		return AtomizedEnum.getEnumList(GateClientTypeEnum.class);
	}

	/**
	 * Returns the same list as getEnumList, typed as a Collection.
	 */
	public static Collection getList() {
		return AtomizedEnum.getEnumList(GateClientTypeEnum.class);
	}

	public static Iterator iterator() {
		return AtomizedEnum.iterator(GateClientTypeEnum.class);
	}

	/**
	 * Protected, so new values can be added only from this package or from subclasses. The last
	 * three arguments are empty for every value declared here.
	 */
	protected GateClientTypeEnum(String inKey, String inDescriptionResKey, String inCodeResKey, 
							String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}

	/**
	 * Plain-text class name, so renaming or moving that persistence class needs this string
	 * updated too.
	 */
	public String getMappingClassName() {
		return "com.talbero.road.persistence.atoms.UserTypeGateClientTypeEnum";
	}

}

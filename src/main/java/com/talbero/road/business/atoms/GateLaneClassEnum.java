/*
 * Provides the lane class values IN, OUT, INOUT and TROUBLE as AtomizedEnum singletons created
 * during class initialization. Its static helpers forward to AtomizedEnum, using this class as the
 * selector. It is separate from GateLaneClassAtom: the keys here are the full names, not
 * two-letter codes.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Enumeration for Lane Class
 *
 */
public class GateLaneClassEnum extends AtomizedEnum {

	public static final GateLaneClassEnum IN = new GateLaneClassEnum("IN", "atom.GateLaneClassEnum.IN.description",
							"atom.GateLaneClassEnum.IN.code", "", "", "");
	
	public static final GateLaneClassEnum OUT = new GateLaneClassEnum("OUT", "atom.GateLaneClassEnum.OUT.description",
							"atom.GateLaneClassEnum.OUT.code", "", "", "");

	public static final GateLaneClassEnum INOUT = new GateLaneClassEnum("INOUT", "atom.GateLaneClassEnum.INOUT.description",
							"atom.GateLaneClassEnum.INOUT.code", "", "", "");

	public static final GateLaneClassEnum TROUBLE = new GateLaneClassEnum("TROUBLE", "atom.GateLaneClassEnum.TROUBLE.description",
							"atom.GateLaneClassEnum.TROUBLE.code", "", "", "");

	/**
	 * Takes names like "INOUT". "IO", a GateLaneClassAtom key, is not among the keys given to
	 * these constructors.
	 */
	public static GateLaneClassEnum getEnum(String inName) {
		return (GateLaneClassEnum) AtomizedEnum.getEnum(GateLaneClassEnum.class, inName);
	}

	public static Map getEnumMap() {
		return AtomizedEnum.getEnumMap(GateLaneClassEnum.class);
	}

	public static List getEnumList() {
		return AtomizedEnum.getEnumList(GateLaneClassEnum.class);
	}

	public static Collection getList() {
		return AtomizedEnum.getEnumList(GateLaneClassEnum.class);
	}

	public static Iterator iterator() {
		return AtomizedEnum.iterator(GateLaneClassEnum.class);
	}

	protected GateLaneClassEnum(String inKey, String inDescriptionResKey, String inCodeResKey, 
							String inBackgroundColor, String inForegroundColor, String inIconIdPath) {
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}

	/**
	 * Each enum of this kind returns its own persistence class name, so copying this class for a
	 * new enum means changing this string too.
	 */
	public String getMappingClassName() {
		return "com.talbero.road.persistence.atoms.UserTypeGateLaneClassEnum";
	}

}

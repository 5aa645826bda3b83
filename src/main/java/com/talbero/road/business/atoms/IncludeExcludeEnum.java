package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Describes whether something is included or excluded
 */
@SuppressWarnings("serial")
public class IncludeExcludeEnum extends AtomizedEnum {
	/**
	 * INCLUDE passes an empty foreground color while EXCLUDE passes black. The icon path is empty
	 * for both.
	 */
	public static final IncludeExcludeEnum INCLUDE = new IncludeExcludeEnum("INCLUDE", "atom.IncludeExcludeEnum.INCLUDE.description", "atom.IncludeExcludeEnum.INCLUDE.code", "green", "", "");
	public static final IncludeExcludeEnum EXCLUDE = new IncludeExcludeEnum("EXCLUDE", "atom.IncludeExcludeEnum.EXCLUDE.description", "atom.IncludeExcludeEnum.EXCLUDE.code", "lightslategray", "black", "");

	/**
	 * 
	 * @param inName
	 * @return returns the AtomizedEnum type that corresponds to the string name passed
	 */
	public static IncludeExcludeEnum getEnum (final String inName) {
		// The cast depends on the lookup being scoped to IncludeExcludeEnum.class.
		return (IncludeExcludeEnum)getEnum (IncludeExcludeEnum.class, inName);
	}
		
	/**
	 * 
	 * @return map of AtomizedEnum for all objects derived from ClassName
	 */
	public static Map getEnumMap() {
		return getEnumMap (IncludeExcludeEnum.class);
	}
	
	/**
	 * 
	 * @return List of AtomizedEnum for all objects derived from ClassName
	 */
	public static List getEnumList() {
		return getEnumList (IncludeExcludeEnum.class);
	}

	/**
	 * 
	 * @return List of AtomizedEnum for all objects derived from ClassName
	 */
	public static Collection getList() {
		// Returns the same list as getEnumList, typed only as Collection.
		return getEnumList (IncludeExcludeEnum.class);
	}
	
	/**
           * 
           * @return Iterator on all AtomizedEnum for all objects derived from this class name
           */
	public static Iterator iterator() {
		return iterator(IncludeExcludeEnum.class);
	}

	/**
	 * Creates a value of this enumeration
	 * @param inKey
	 * @param inDescriptionResKey
	 * @param inCodeResKey
	 * @param inBackgroundColor
	 * @param inForegroundColor
	 * @param inIconIdPath
	 */
	protected IncludeExcludeEnum(final String inKey, final String inDescriptionResKey, final String inCodeResKey, final String inBackgroundColor, final String inForegroundColor, final String inIconIdPath) {
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
	}
	
	public  String getMappingClassName () {		
		// The mapping class is given as a string, so the compiler does not check it and it must be
		// kept in step by hand.
		return "com.talbero.road.persistence.atoms.UserTypeIncludeExcludeEnum";
	}
}

package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Three placements, LEFT, MIDDLE and RIGHT. None sets colors or an icon, and each resource key
 * repeats the constant's name.
 */
public class ColumnPlacementEnum extends AtomizedEnum {
	public static final ColumnPlacementEnum 
		LEFT = new ColumnPlacementEnum("LEFT"
		, "atom.ColumnPlacementEnum.LEFT.description"
		, "atom.ColumnPlacementEnum.LEFT.code"
		, ""
		, ""
		, "");


	public static final ColumnPlacementEnum 
		MIDDLE = new ColumnPlacementEnum("MIDDLE"
		, "atom.ColumnPlacementEnum.MIDDLE.description"
		, "atom.ColumnPlacementEnum.MIDDLE.code"
		, ""
		, ""
		, "");


	public static final ColumnPlacementEnum 
		RIGHT = new ColumnPlacementEnum("RIGHT"
		, "atom.ColumnPlacementEnum.RIGHT.description"
		, "atom.ColumnPlacementEnum.RIGHT.code"
		, ""
		, ""
		, "");


/**
 * Static getter method for this enum.
 */
	public static ColumnPlacementEnum getEnum(String inName){
		// Scoped to this class, so the result is cast to ColumnPlacementEnum.
		return (ColumnPlacementEnum) getEnum(ColumnPlacementEnum.class, inName);
	}
	
/**
 * Static getter method that returns a map of (id, enum) tuples.
 */
	public static Map getEnumMap(){
		return getEnumMap(ColumnPlacementEnum.class);
	}

/**
 * Static getter method that returns a list of enum values.
 */
	public static List getEnumList(){
		return getEnumList(ColumnPlacementEnum.class);
	}
	
/**
 * Static getter method that returns a collection of enum values.
 */
	public static Collection getList(){
		// Same call as getEnumList(); only the declared return type is wider.
		return getEnumList(ColumnPlacementEnum.class);
	}

/**
 * Static getter method that returns a descriptive iterator of enum values.
 */
	public static Iterator iterator(){
		return iterator(ColumnPlacementEnum.class);
	}
	
/**
 * Protected constructor;i.e., only enum subclasses may construct, or the AtomizedEnum hierarchy.
 */
	protected ColumnPlacementEnum(String inKey, String inDescriptionResKey
							, String inCodeResKey, String inBackgroundColor
							, String inForegroundColor, String inIconIdPath) {
		super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor
							, inForegroundColor, inIconIdPath);
	}

/**
 * Inherited overide.
 */	
	public String getMappingClassName() {
		// Held as a plain string, so the compiler will not catch a rename of the persistence class
		// this names.
		return ("com.talbero.road.persistence.atoms.UserTypeColumnPlacementEnum");
	}
	

	}

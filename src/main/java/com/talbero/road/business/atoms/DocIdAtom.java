/*
 * Registers five atoms in a shared map keyed by their string ids, and answers lookups, validity
 * checks and ordered listings from that map. Each atom is created once in the static block; its
 * constructor stores it under its key, so there is no separate registration step. Accessors return
 * the description and code resource keys, wrap them as property keys, and report an empty color
 * and no icon.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.Atom;
import com.talbero.framework.util.internationalization.IconKey;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.SequencedHashMap;

public class DocIdAtom implements Atom {
	/**
	 * Insertion-ordered, so getList lists EIR, PICKUP, DROPOFF, DNH, REEFER in the order the
	 * static block builds them; it must stay declared above the static block so it exists when the
	 * constructors run.
	 */
	private static final Map _atomMap = new SequencedHashMap();
    
	public static final String EIR = "EIR";
	public static final String PICKUP = "PICKUP";
	public static final String DROPOFF = "DROPOFF";
	public static final String DNH = "DNH";
	public static final String REEFER = "REEFER";

	private String _key;
	private int    _persistValue;
	private String _descriptionResKey;
	private String _codeResKey;
	private String _color;


	static {
		// Each key equals its constant's name, so lookup("PICKUP") returns the second atom built
		// here.
		DocIdAtom eir =
			new DocIdAtom(
				EIR,
				0,
				"atom.DocIdAtom.EIR.description",
				"atom.DocIdAtom.EIR.code",
				""
			);

		DocIdAtom pickup =
			new DocIdAtom(
				PICKUP,
				0,
				"atom.DocIdAtom.PICKUP.description",
				"atom.DocIdAtom.PICKUP.code",
				""
			);

		DocIdAtom dropoff =
			new DocIdAtom(
				DROPOFF,
				0,
				"atom.DocIdAtom.DROPOFF.description",
				"atom.DocIdAtom.DROPOFF.code",
				""
			);

		DocIdAtom dnh =
			new DocIdAtom(
				DNH,
				0,
				"atom.DocIdAtom.DNH.description",
				"atom.DocIdAtom.DNH.code",
				""
			);

		DocIdAtom reefer =
			new DocIdAtom(
				REEFER,
				0,
				"atom.DocIdAtom.REEFER.description",
				"atom.DocIdAtom.REEFER.code",
				""
			);

	}

	public static boolean isValidId(String inAtomKey) {
		//noinspection RedundantIfStatement
		if (_atomMap.get(inAtomKey) == null) {
			return (false);
		}
		return (true);
	}

	/**
	 * Returns null for any key that was never registered, such as "FAX"; isValidId gives the same
	 * answer as a boolean.
	 */
	public static DocIdAtom lookup(String inAtomKey) {
		return ((DocIdAtom) _atomMap.get(inAtomKey));
	}

	public static Collection getList() {
		return (_atomMap.values());
	}


	/**
	 * Return the atom key.
	 */
	public String getKey() {
		return (_key);
	}

	/**
	 * Get the decription resource key
	 */
	public String getDescriptionResKey() {
		return (_descriptionResKey);
	}

	/**
	 * Get the code resource key
	 */
	public String getCodeResKey() {
		return (_codeResKey);
	}


	/**
	 * Wraps the stored description resource key, e.g. atom.DocIdAtom.EIR.description for the EIR
	 * atom.
	 */
	public PropertyKey getDescriptionPropertyKey() {
		return PropertyKeyFactory.valueOf(_descriptionResKey);
	}


	public PropertyKey getCodePropertyKey() {
		return PropertyKeyFactory.valueOf(_codeResKey);
	}


	/**
	 * Get the color code for rendering the font
	 */
	public String getColor() {
		return (_color);
	}

	/**
	 * Return the key to an icon.
	 */
	public IconKey getIconKey() {
		return null;
	}


	public String toString() {
		return ("atom:" + _key);
	}

	/**
	 * Fields are set before the put, so an atom is complete by the time it is visible in the map;
	 * a duplicate key would replace the earlier atom.
	 */
	protected DocIdAtom(String inKey, int inPersistValue, String inDescriptionResKey, String inCodeResKey, String inColor) {
		this._key = inKey;
		this._persistValue = inPersistValue;
		this._descriptionResKey = inDescriptionResKey;
		this._codeResKey = inCodeResKey;
		this._color = inColor;
		_atomMap.put(inKey, this);
	}
}

/*
 * Holds a fixed registry of three atoms keyed by short strings, each carrying resource keys for
 * its description and code. The static block builds each instance, and the constructor itself
 * registers it in a shared ordered map, so lookup, isValidId and getList all read that one map.
 * The map field is declared above the static block, and Java runs static initializers in textual
 * order, so the map exists before the first constructor call puts into it.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.Atom;
import com.talbero.framework.util.internationalization.IconKey;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.SequencedHashMap;

public class BundledEqClassAtom implements Atom {
	/**
	 * Shared by every instance and subclass; it keeps keys in insertion order, so getList yields
	 * CHS, CTR, ACC.
	 */
	private static final Map _atomMap = new SequencedHashMap();

	public static final String CHS = "CHS";
	public static final String CTR = "CTR";
	public static final String ACC = "ACC";

	private String _key;
	private int    _persistValue;
	private String _descriptionResKey;
	private String _codeResKey;
	private String _color;


	static {
		// The local variables are never read; constructing is enough because the constructor puts
		// each atom in the map.
		BundledEqClassAtom chs = new BundledEqClassAtom(CHS, 0, "atom.BundledEqClassAtom.CHS.description", "atom.BundledEqClassAtom.CHS.code", "");
		BundledEqClassAtom ctr = new BundledEqClassAtom(CTR, 0, "atom.BundledEqClassAtom.CTR.description", "atom.BundledEqClassAtom.CTR.code", "");
		BundledEqClassAtom acc = new BundledEqClassAtom(ACC, 0, "atom.BundledEqClassAtom.ACC.description", "atom.BundledEqClassAtom.ACC.code", "");

	}

	/**
	 * True exactly when lookup would return an atom, e.g. "CTR" gives true and "XYZ" gives false.
	 */
	public static boolean isValidId(String inAtomKey) {
		//noinspection RedundantIfStatement
		if (_atomMap.get(inAtomKey) == null) {
			return (false);
		}
		return (true);
	}

	public static BundledEqClassAtom lookup(String inAtomKey) {
		return ((BundledEqClassAtom) _atomMap.get(inAtomKey));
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
	 * Registering is the last step, after all fields are set; a second atom with an existing key
	 * replaces the earlier one in the map.
	 */
	protected BundledEqClassAtom(String inKey, int inPersistValue, String inDescriptionResKey, String inCodeResKey, String inColor) {
		this._key = inKey;
		this._persistValue = inPersistValue;
		this._descriptionResKey = inDescriptionResKey;
		this._codeResKey = inCodeResKey;
		this._color = inColor;
		_atomMap.put(inKey, this);
	}
}

/*
 * Template for walking the chassis of a ScanSet. iterate calls the subclass's handle for each
 * chassis whose id is not used as the chassis id of any scanned container in the same set.
 * Subclasses may set _break to stop early and _result to return a value through getResult, and
 * both are reset at the start of every iterate call.
 */
package com.talbero.road.business.model;

import com.talbero.framework.util.BizViolation;

import java.util.Iterator;

/**
 * Helper class for iterating through a scanned chassis list
 */
public abstract class ScanChassisIterator {

	private ScanSet _scan;

	protected Object _result;
	protected boolean _break;

	public ScanChassisIterator(ScanSet inScanSet) {
		_scan = inScanSet;
	}

	public void iterate() throws BizViolation {
		_break = false;
		_result = null;
		if (_scan != null && _scan.hasChassis()) {
			Iterator itr = _scan.getScanChassis().iterator();
			while (itr.hasNext() && !_break) {
				ScanChassis scanchs = (ScanChassis)itr.next();


				Boolean skipChassis = false;
				if (_scan.hasContainers()) {

					Iterator ctrItr2 = _scan.getScanContainers().iterator();

					outer: {
					while (ctrItr2.hasNext() && !_break) {

						ScanContainer scanctr = (ScanContainer)ctrItr2.next();
						if (scanctr != null) {

							String containerChassisId = scanctr.getScanctrChsId();
							// Skip a chassis already referenced by a scanned container
							if (containerChassisId != null) {
								// The chassis id must be non-null here whenever a container
								// carries a chassis id.
								if (scanchs.getScanchsId().equals(containerChassisId)) {
									skipChassis = true;
									break outer;
								}
							}
						}
					}
					}	// end outer

				}

				if (!skipChassis){
					handle(scanchs);
				}
			}
		}
	}

	public Object getResult() {
		return _result;
	}

	protected abstract void handle(ScanChassis inScanChassis) throws BizViolation;
}

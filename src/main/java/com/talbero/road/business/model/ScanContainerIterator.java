/*
 * Walks a ScanSet's containers and passes each one, with the first chassis whose id equals the
 * container's chassis id or null, to the subclass's handle method. A subclass sets _break to stop
 * early and _result to report a value read through getResult; iterate resets both first.
 */
package com.talbero.road.business.model;

import com.talbero.framework.util.BizViolation;

import java.util.Iterator;

public abstract class ScanContainerIterator {

    protected Object _result;
    private ScanSet _scan;
    protected boolean _break;


    public ScanContainerIterator(ScanSet inScanSet) {
        _scan = inScanSet;
    }

    public void iterate() throws BizViolation {
        _break = false;
        _result = null;
        ScanContainer scanctr;
        ScanChassis scanchs;
        // A null set or one without containers ends at once, leaving the result null.
        if (_scan != null && _scan.hasContainers()) {
            final Iterator<ScanContainer> itr = _scan.getScanContainers().iterator();
            while (itr.hasNext() && !_break) {
                scanctr = itr.next();
                scanchs = null;
                // look up the chassis the container sits on, if any
                if (scanctr != null && scanctr.getScanctrChsId() != null && _scan.hasChassis()) {
                    final Iterator<ScanChassis> chsItr = _scan.getScanChassis().iterator();
                    while (chsItr.hasNext() && !_break) {
                        ScanChassis candidate = chsItr.next();
                        if (candidate.getScanchsId().equals(scanctr.getScanctrChsId())) {
                            scanchs = candidate;
                            // Leaves only the chassis loop, so the first matching chassis wins and
                            // the outer loop goes on.
                            break;
                        }
                    }
                }
                handle(scanctr, scanchs);
            }
        }
    }

    public Object getResult() {
        return _result;
    }

    abstract protected void handle(ScanContainer inScanctr, ScanChassis inScanchs) throws BizViolation;
}

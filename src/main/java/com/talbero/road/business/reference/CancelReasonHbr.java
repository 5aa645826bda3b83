/*
 * Holds the stored fields of a cancel reason and bases identity on the generated key crGkey.
 * Before a key is assigned, an instance equals only itself and hashes by identity. Once the key is
 * set, any two instances with the same key are equal, for example two loaded copies with key 5.
 * Most setters are protected, so other classes change state through CancelReason's factory
 * methods, except for the public life-cycle setter.
 */
package com.talbero.road.business.reference;

import com.talbero.argo.business.reference.EntitySet;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.ReferenceEntity;

import java.io.Serializable;
import java.util.Date;

	public abstract class CancelReasonHbr extends ReferenceEntity implements Serializable {

		// --------------------------------------------------------
		// public functions

		public Serializable getPrimaryKey() {
			return getCrGkey();
		}

		/**
		 * Any CancelReasonHbr subclass can match, because the check uses instanceof rather than
		 * the exact class.
		 */
		public boolean equals(Object other) {
			if (this == other) {
				return true;
			}

			Object id = getCrGkey();
			if (id == null)
				return false;

			if (! (other instanceof CancelReasonHbr))
				return false;

			CancelReasonHbr that = (CancelReasonHbr) other;
			return id.equals(that.getCrGkey());
		}

		/**
		 * The hash switches from identity to the key's hash when crGkey is set, so an instance
		 * placed in a hash set before it gets a key is filed under its old hash.
		 */
		public int hashCode() {

			Object id = getCrGkey();
			return (id == null) ?
					System.identityHashCode(this) :
					id.hashCode();
		}

		public Long getCrGkey() {
			return this.crGkey;
		}
		
		/**
		 * Protected, so callers outside the class hierarchy and package cannot reassign the key
		 * that equals and hashCode depend on.
		 */
		protected void setCrGkey(Long crGkey) {
			this.crGkey = crGkey;
		}

		// --------------------------------------------------------
		// private data

		private Long crGkey;
		private String crCode;		// Cancel Reason Code
		private String crDescription;
		private Date crCreated;
		private String crCreator;
		private Date crChanged;
		private String crChanger;
		/**
		 * CancelReason's constructor starts this as ACTIVE, and the lookups in CancelReason only
		 * return rows in that state.
		 */
		private LifeCycleStateEnum crLifeCycleState;
		private EntitySet crScope;

		
		public String getCrCode() {
			return crCode;
		}

		protected void setCrCode(String crCode) {
			this.crCode = crCode;
		}

		public String getCrDescription() {
			return crDescription;
		}
		
		protected void setCrDescription(String crDescription) {
			this.crDescription = crDescription;
		}

		public Date getCrCreated() {
			return crCreated;
		}
		
		protected void setCrCreated(Date crCreated) {
			this.crCreated = crCreated;
		}

		public String getCrCreator() {
			return crCreator;
		}

		protected void setCrCreator(String crCreator) {
			this.crCreator = crCreator;
		}

		public Date getCrChanged() {
			return crChanged;
		}

		protected void setCrChanged(Date crChanged) {
			this.crChanged = crChanged;
		}

		public String getCrChanger() {
			return crChanger;
		}

		protected void setCrChanger(String crChanger) {
			this.crChanger = crChanger;
		}

		public LifeCycleStateEnum getCrLifeCycleState() {
			return crLifeCycleState;
		}

		public void setCrLifeCycleState(LifeCycleStateEnum crLifeCycleState) {
			this.crLifeCycleState = crLifeCycleState;
		}

		public EntitySet getCrScope() {
			return crScope;
		}

		protected void setCrScope(EntitySet crScope) {
			this.crScope = crScope;
		}

	}

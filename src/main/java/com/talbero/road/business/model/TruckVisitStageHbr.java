/*
 * Holds the persisted state of one stage of a truck visit: its stage id and sequence, start and
 * end times, queue time, trouble flag, trouble resolve time and extra time allowance, tied to a
 * TruckVisitStats owner and a gate. TruckVisitStage computes and records these values through the
 * protected setters. Equality and hashing use the generated gkey and fall back to object identity
 * while it is null.
 */
package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

public abstract class TruckVisitStageHbr extends HibernatingEntity implements Serializable {

	public TruckVisitStageHbr() {
	}

	public Serializable getPrimaryKey() {
		return getTvstageGkey();
	}

	/**
	 * Identity. We use the gkey if available; otherwise, use default java identity.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		// An unsaved instance, one with a null gkey, is equal only to itself.
		Object id = getTvstageGkey();
		if (id == null) {
			return false;
		}
		if (!(other instanceof TruckVisitStageHbr)) {
			return false;
		}
		TruckVisitStageHbr that = (TruckVisitStageHbr) other;
		return id.equals(that.getTvstageGkey());
	}

	/**
	 * Uses the identity hash before the gkey is set and the gkey hash after, to stay consistent
	 * with equals.
	 */
	public int hashCode() {
		Object id = getTvstageGkey();
		if (id == null) {
			return System.identityHashCode(this);
		}
		return id.hashCode();
	}

	private Long tvstageGkey;

	private Long tvstageSeq;
	private String tvstageId;
	/**
	 * recordStageStart sets the start only when it is null and clears the end; recordStageEnd sets
	 * the end and copies it into a null start, so a stage ended without being started has zero
	 * duration.
	 */
	private Date tvstageStart;
	private Date tvstageEnd;
	private Long tvstageQueueTime;

	/**
	 * Boxed; both TruckVisitStage constructors set it to false, and recordTroubleResolveTime
	 * unboxes it, so it must not be null there.
	 */
	private Boolean tvstageHadTrouble;
	/**
	 * In milliseconds: the stage duration minus the span covered by other stages overlapping this
	 * one; it stays null until the trouble is found resolved.
	 */
	private Long tvstageTroubleResolveTime;
	/**
	 * Capped by the configured stage's extra minutes: with 5 already allowed, 8 taken and a cap of
	 * 10, the sum 13 is stored as 10.
	 */
	private Integer tvstageExtraTimeAllowanceMins; // Extra time allowed for this stage, in minutes

	private Date tvstageChanged;
	private String tvstageChanger;

	private Date tvstageCreated;
	private String tvstageCreator;

	/**
	 * Its stage collection is what the overlap calculations in TruckVisitStage scan, and it also
	 * leads to the truck visit.
	 */
	private TruckVisitStats tvstageTvStats;

	private Gate tvstageGate;

	public Long getTvstageGkey() {
		return tvstageGkey;
	}

	protected void setTvstageGkey(Long tvstageGkey) {
		this.tvstageGkey = tvstageGkey;
	}

	public Long getTvstageSeq() {
		return tvstageSeq;
	}

	protected void setTvstageSeq(Long tvstageSeq) {
		this.tvstageSeq = tvstageSeq;
	}

	public String getTvstageId() {
		return tvstageId;
	}

	protected void setTvstageId(String tvstageId) {
		this.tvstageId = tvstageId;
	}

	public Date getTvstageStart() {
		return tvstageStart;
	}

	protected void setTvstageStart(Date tvstageStart) {
		this.tvstageStart = tvstageStart;
	}

	public Date getTvstageEnd() {
		return tvstageEnd;
	}

	protected void setTvstageEnd(Date tvstageEnd) {
		this.tvstageEnd = tvstageEnd;
	}

	public Long getTvstageQueueTime() {
		return tvstageQueueTime;
	}

	protected void setTvstageQueueTime(Long tvstageQueueTime) {
		this.tvstageQueueTime = tvstageQueueTime;
	}

	public Boolean getTvstageHadTrouble() {
		return tvstageHadTrouble;
	}

	protected void setTvstageHadTrouble(Boolean tvstageHadTrouble) {
		this.tvstageHadTrouble = tvstageHadTrouble;
	}

	public Long getTvstageTroubleResolveTime() {
		return tvstageTroubleResolveTime;
	}

	protected void setTvstageTroubleResolveTime(Long tvstageTroubleResolveTime) {
		this.tvstageTroubleResolveTime = tvstageTroubleResolveTime;
	}

	public Integer getTvstageExtraTimeAllowanceMins() {
		return tvstageExtraTimeAllowanceMins;
	}

	protected void setTvstageExtraTimeAllowanceMins(Integer tvstageExtraTimeAllowanceMins) {
		this.tvstageExtraTimeAllowanceMins = tvstageExtraTimeAllowanceMins;
	}

	public Date getTvstageChanged() {
		return tvstageChanged;
	}

	protected void setTvstageChanged(Date tvstageChanged) {
		this.tvstageChanged = tvstageChanged;
	}

	public String getTvstageChanger() {
		return tvstageChanger;
	}

	protected void setTvstageChanger(String tvstageChanger) {
		this.tvstageChanger = tvstageChanger;
	}

	public Date getTvstageCreated() {
		return tvstageCreated;
	}

	protected void setTvstageCreated(Date tvstageCreated) {
		this.tvstageCreated = tvstageCreated;
	}

	public String getTvstageCreator() {
		return tvstageCreator;
	}

	protected void setTvstageCreator(String tvstageCreator) {
		this.tvstageCreator = tvstageCreator;
	}

	public TruckVisitStats getTvstageTvStats() {
		return tvstageTvStats;
	}

	protected void setTvstageTvStats(TruckVisitStats tvstageTvStats) {
		this.tvstageTvStats = tvstageTvStats;
	}

	public Gate getTvstageGate() {
		return tvstageGate;
	}

	protected void setTvstageGate(Gate tvstageGate) {
		this.tvstageGate = tvstageGate;
	}
}

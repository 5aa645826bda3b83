/*
 * Appointment stage of a gate configuration. It always reports the APPT stage type and writes that
 * type's key into the discriminator field on insert or update. It rejects changes when another
 * active stage of the same configuration is also an appointment stage. Static helpers find a stage
 * by id within a configuration, create one, or find or create one. When the stage already exists,
 * the helper updates its description.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;

import java.util.Iterator;

public class GateConfigAppointmentStage extends com.talbero.road.business.appointment.model.GateConfigAppointmentStageHbr
{
	@Override
    public BizViolation validateChanges( FieldChanges inChanges )
    {
        // Starts from the superclass violations and chains each new one onto them, so every
        // conflicting stage is reported, not just the first.
        BizViolation bv = super.validateChanges( inChanges );

        GateConfiguration gateConfig = getStageGateConfig();
        for ( Iterator iterator = gateConfig.getActiveStages().iterator(); iterator.hasNext(); )
        {
            GateConfigStage stage = (GateConfigStage)iterator.next();
            // Stages are compared by gkey to skip this stage itself. For example, with active
            // stages A (APPT, this one), B (APPT) and C (another type), only B produces a
            // violation.
            if ( ( GateStageTypeEnum.APPT.equals( stage.getStageType() ) ) && ( !( stage.getStageGkey().equals( getStageGkey() ) ) ) )
            {
                bv = BizViolation.create( RoadApptsPropertyKeys.ERROR_ONLY_ONE_APPOINTMENT_STAGE_PER_GATE_CONFIG_ALLOWED, bv, gateConfig.getGateConfigId(), stage.getStageId() );
            }
        }
        return bv;
    }
   
    /**
      * Overriding to set the stage type discriminator
      *
      * @param inOutMoreChanges
      */
     @Override
     public void preProcessInsertOrUpdate( FieldChanges inOutMoreChanges )
     {
         super.preProcessInsertOrUpdate( inOutMoreChanges );

         // Runs after the superclass processing. It sets the discriminator on this object and also
         // adds it to the outgoing change set.
         setSelfAndFieldChange( RoadApptsField.APPTSTAGE_DISCRIMINATOR, GateStageTypeEnum.APPT.getKey(), inOutMoreChanges );
     }
     


     public GateConfigAppointmentStage()
     {
         this( true );
     }

     /**
      * The no-argument constructor passes true here. createGateConfigAppointmentStage passes
      * false.
      */
     public GateConfigAppointmentStage(boolean inValidateStageId)
     {
     	_validateStageId = inValidateStageId;
     }
    
     @Override
     public GateStageTypeEnum getStageType()
     {
         return GateStageTypeEnum.APPT;
     }
     
     public static GateConfigAppointmentStage findOrCreateGateConfigAppointmentStage(String inApptStageId, GateConfiguration inGateConfig, String inDescription)
     {
         GateConfigAppointmentStage appStage = findGateConfigAppointmentStage(inApptStageId, inGateConfig);
         if (appStage == null)
        	 appStage = createGateConfigAppointmentStage(inApptStageId, inGateConfig, inDescription);
         else
         {
        	 // An existing stage keeps its id and configuration. Only the description is
        	 // overwritten and written back through update.
        	 appStage.setStageDescription(inDescription);
        	 Roastery.getHibernateApi().update(appStage);
         }
         
         return appStage;
     }

     public static GateConfigAppointmentStage createGateConfigAppointmentStage(String inApptStageId, GateConfiguration inGateConfig, String inDescription)
     {
         // A null configuration fails at once with a BizFailure, before any object is built or
         // saved.
         if (inGateConfig == null)
         {
             throw BizFailure.create("Method createGateConfigAppointmentStage called with null value for inGateConfig paramtere; can not proceed");
         }
         GateConfigAppointmentStage appStage = new GateConfigAppointmentStage(false);
         appStage.setStageId(inApptStageId);
         appStage.setStageDescription(inDescription);
         appStage.setStageGateConfig(inGateConfig);
         Roastery.getHibernateApi().save(appStage);
         return appStage;
     }
     
     public static GateConfigAppointmentStage findGateConfigAppointmentStage(String inApptStageId, GateConfiguration inGateConfig)
     {
         // A null configuration fails here with a BizFailure, before the query runs.
         if (inGateConfig == null)
         {
             throw BizFailure.create("Method findGateConfigAppointmentStage called with null value for inGateConfig paramtere; can not proceed");
         }
         DomainQuery dq = QueryUtils.createDomainQuery("GateConfigAppointmentStage")  // hibernate query alias
                 .addDqPredicate(PredicateFactory.eq(RoadField.STAGE_ID, inApptStageId))
                 .addDqPredicate(PredicateFactory.eq(RoadField.STAGE_GATE_CONFIG, inGateConfig.getGateConfigGkey()));
         // At most one stage is expected per id and configuration. When no stage matches, the
         // result is null, and that null is what makes findOrCreate build a new stage.
         return (GateConfigAppointmentStage)Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
     }
}

// Stand-in for the host platform's com.talbero.orders.business.eqorders.Booking: a stored booking (number, line, vessel visit, freight kind, load and discharge points, category) holding only the members the module calls.
package com.talbero.orders.business.eqorders;

/**
 * In this stub bookings exist only as stored entities: create saves a new one, findBookingsByNbr
 * scans the stored bookings, and the eight-argument findOrCreateBooking reuses a match or calls
 * create; many other members return a fixed null or false.
 */
public class Booking extends com.talbero.orders.business.eqorders.EquipmentOrder implements com.talbero.argo.business.api.IReleaseDocument {

    public void attachHazards(com.talbero.inventory.business.imdg.Hazards a0) { super.attachHazards(a0); }

    public static com.talbero.orders.business.eqorders.Booking findBookingByUniquenessCriteria(java.lang.String a0, boolean a1, java.lang.Object a2) throws com.talbero.framework.util.BizViolation { return null; }

    public static com.talbero.orders.business.eqorders.Booking findBookingByUniquenessCriteria(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, java.lang.Object a2) throws com.talbero.framework.util.BizViolation { return null; }

    /**
     * @return the stored bookings of that number
     */
    public static java.util.List<com.talbero.orders.business.eqorders.Booking> findBookingsByNbr(java.lang.String a0) {
        java.util.List<Booking> bookings = new java.util.ArrayList<Booking>();
        // All entities named Booking are loaded and filtered in memory, so a null number matches
        // none and gives an empty list.
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("Booking")) {
            if (a0 != null && a0.equals(((Booking) o).getEqboNbr())) {
                bookings.add((Booking) o);
            }
        }
        return bookings;
    }

    public com.talbero.orders.business.eqorders.EquipmentOrderItem findMatchingItemRcv(com.talbero.argo.business.reference.EquipType a0, boolean a1, boolean a2) throws com.talbero.framework.util.BizViolation { return null; }

    /**
     * This eleven-argument overload always returns null in this stub: it neither finds nor creates
     * a booking, unlike the eight-argument overload below.
     */
    public static com.talbero.orders.business.eqorders.Booking findOrCreateBooking(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.model.CarrierVisit a2, com.talbero.argo.business.atoms.FreightKindEnum a3, com.talbero.argo.business.reference.RoutingPoint a4, com.talbero.argo.business.reference.RoutingPoint a5, com.talbero.argo.business.reference.RoutingPoint a6, com.talbero.argo.business.reference.ScopedBizUnit a7, java.lang.Object a8, com.talbero.argo.business.atoms.UnitCategoryEnum a9, com.talbero.argo.business.reference.ScopedBizUnit a10) throws com.talbero.framework.util.BizViolation { return null; }

    public java.lang.String getDocumentNbr() { return getEqboNbr(); }

    public com.talbero.argo.business.atoms.UnitCategoryEnum getEqoCategory() { return super.getEqoCategory(); }

    public com.talbero.inventory.business.imdg.Hazards getEqoHazards() { return super.getEqoHazards(); }

    public java.lang.Object getEqoHazardsHazItemsVao() { return null; }

    public com.talbero.argo.business.reference.ScopedBizUnit getEqoLine() { return super.getEqoLine(); }

    public java.lang.String getEqoMilitaryTcn() { return null; }

    public boolean getEqoOverrideCutoff() { return false; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPod1() { return super.getEqoPod1(); }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPodOptional() { return null; }

    public com.talbero.argo.business.reference.RoutingPoint getEqoPol() { return super.getEqoPol(); }

    public com.talbero.argo.business.reference.SpecialStow getEqoSpecialStow() { return null; }

    public com.talbero.argo.business.reference.SpecialStow getEqoSpecialStow2() { return null; }

    public com.talbero.argo.business.reference.SpecialStow getEqoSpecialStow3() { return null; }

    public com.talbero.framework.util.ValueObject getValueObject(com.talbero.framework.metafields.MetafieldIdList a0) { return super.getValueObject(a0); }

    public boolean isDrayOff() { return false; }

    public boolean isHazardous() { return false; }

    public static com.talbero.orders.business.eqorders.Booking resolveBkgFromEqo(com.talbero.orders.business.eqorders.EquipmentOrder a0) { return a0 instanceof Booking ? (Booking) a0 : null; }

    public java.lang.Object setIsEqoOOD(java.lang.Boolean a0) { return null; }

    public com.talbero.inventory.business.units.Routing getRoutingInfo() { return null; }

    public static java.lang.Long findBookingGkeyByUniquenessCriteria(java.lang.String a0, com.talbero.argo.business.reference.LineOperator a1, com.talbero.argo.business.model.CarrierVisit a2) { return null; }

    public void setDrayOff(com.talbero.argo.business.atoms.DrayStatusEnum a0) {}

    public void setSpecialStow(com.talbero.argo.business.reference.SpecialStow a0) {}

    /**
     * @return a new, stored export booking of that number, line, vessel visit, freight kind, load point and first
     * discharge point
     */
    public static com.talbero.orders.business.eqorders.Booking create(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.model.CarrierVisit a2, com.talbero.argo.business.atoms.FreightKindEnum a3, com.talbero.argo.business.reference.RoutingPoint a4, com.talbero.argo.business.reference.RoutingPoint a5, java.lang.Object a6) {
        Booking bkg = new Booking();
        bkg.setEqboNbr(a0);
        bkg.setEqboSubType(com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum.BOOK);
        bkg.setEqoLine(a1);
        bkg.setEqoVesselVisit(a2);
        bkg.setEqoEqStatus(a3);
        bkg.setEqoPol(a4);
        bkg.setEqoPod1(a5);
        bkg.setEqoCategory(com.talbero.argo.business.atoms.UnitCategoryEnum.EXPORT);
        com.talbero.framework.persistence.HibernateApi.getInstance().save(bkg);
        return bkg;
    }

    public void updateEqoShipper(java.lang.String a0) {}

    public static com.talbero.orders.business.eqorders.Booking hydrate(java.io.Serializable a0) { return (Booking) com.talbero.framework.persistence.HibernateApi.getInstance().get(Booking.class, a0); }

    public java.lang.Long getEqoTally() { return null; }

    public void setIsOverrideCutoff(java.lang.Boolean a0) {}

    public void updateEqoConsignee(java.lang.String a0) {}

    public static com.talbero.orders.business.eqorders.Booking findOrCreateBooking(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.model.CarrierVisit a2, com.talbero.argo.business.atoms.FreightKindEnum a3, com.talbero.argo.business.reference.RoutingPoint a4, com.talbero.argo.business.reference.RoutingPoint a5, com.talbero.argo.business.reference.RoutingPoint a6) throws com.talbero.framework.util.BizViolation { return findOrCreateBooking(a0, a1, a2, a3, a4, a5, a6, null); }

    /**
     * @return the stored booking of that number, line and vessel visit, else a new, stored one (of that category,
     * export when none is given)
     */
    public static com.talbero.orders.business.eqorders.Booking findOrCreateBooking(java.lang.String a0, com.talbero.argo.business.reference.ScopedBizUnit a1, com.talbero.argo.business.model.CarrierVisit a2, com.talbero.argo.business.atoms.FreightKindEnum a3, com.talbero.argo.business.reference.RoutingPoint a4, com.talbero.argo.business.reference.RoutingPoint a5, com.talbero.argo.business.reference.RoutingPoint a6, com.talbero.argo.business.atoms.UnitCategoryEnum a7) throws com.talbero.framework.util.BizViolation {
        for (Booking bkg : findBookingsByNbr(a0)) {
            // A null line or vessel visit matches any booking, so with both null the first stored
            // booking of that number is returned.
            if ((a1 == null || a1.equals(bkg.getEqoLine())) && (a2 == null || a2.equals(bkg.getEqoVesselVisit()))) {
                return bkg;
            }
        }
        // The third routing point a6 is not passed on, so a new booking never records it.
        Booking bkg = create(a0, a1, a2, a3, a4, a5, null);
        if (a7 != null) {
            bkg.setEqoCategory(a7);
        }
        return bkg;
    }
}

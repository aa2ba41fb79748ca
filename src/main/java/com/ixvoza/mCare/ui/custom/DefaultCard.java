/*
 * Uses the inherited card builder behaviour unchanged and adds no members.
 */
package com.ixvoza.mCare.ui.custom;

public class DefaultCard extends DashboardCardBuilder {

}

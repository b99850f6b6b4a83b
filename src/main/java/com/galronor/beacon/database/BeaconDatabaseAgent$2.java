package com.galronor.beacon.database;

/**
 * Deletes the beacons of a range area that have no app id.
 */
class BeaconDatabaseAgent$2 extends AbstractDatabaseAgent.SqlTask {
  final BeaconDatabaseAgent agent;
  private final long rangeAreaId;
  
  BeaconDatabaseAgent$2(BeaconDatabaseAgent agent, AbstractDatabaseAgent parentAgent, long rangeAreaId)
  {
    super(parentAgent);
    this.agent = agent;
    this.rangeAreaId = rangeAreaId;
  }
  
  private Boolean deleteByRangeAreaId()
  {
    try
    {
      // Matches only an empty-string appid. Rows whose appid is NULL do not match = and are kept.
      String str = "rangeareaid = " + this.rangeAreaId + " and " + "appid" + " = " + "''";
      this.db.delete("beacons", str, null);
      // True even when no row matched. False only if the delete throws.
      return Boolean.valueOf(true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return Boolean.valueOf(false);
  }
  
  @Override
  protected Object doExecute()
  {
    return deleteByRangeAreaId();
  }
}

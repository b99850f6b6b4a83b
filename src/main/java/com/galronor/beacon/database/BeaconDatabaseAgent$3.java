package com.galronor.beacon.database;

class BeaconDatabaseAgent$3 extends AbstractDatabaseAgent.SqlTask {
  final BeaconDatabaseAgent agent;
  private final String appId;

   BeaconDatabaseAgent$3(BeaconDatabaseAgent agent, AbstractDatabaseAgent parentAgent, String appId)
  {
    super(parentAgent);
    this.agent = agent;
    this.appId = appId;
  }
  
  private Boolean deleteByAppId()
  {
    try
    {
      // A null appId becomes the text "null" here, so it deletes rows holding that literal value.
      this.db.delete("beacons", "appid = ?", new String[]{String.valueOf(this.appId)});
      // True whatever the number of deleted rows.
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
    return deleteByAppId();
  }
}

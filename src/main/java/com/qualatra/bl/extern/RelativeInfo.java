/*
 * Gson record of a related subspace or POI: spaceId, spaceName, spaceCode, spaceType and
 * floornumber, all marked @Expose.
 */
package com.qualatra.bl.extern;

import com.google.gson.annotations.Expose;

/**
*
* 相关的子空间或POI
*
*/
public class RelativeInfo {
    @Expose
    public int spaceId = 0;

    @Expose
    public String spaceName = null;

    @Expose
    public String spaceCode = null;

    @Expose
    public int spaceType = 0;
    
	@Expose
	public float floornumber = 0;
}

/*
 * Gson-mapped entity whose only content is a list of BLResource items under the key otherResource,
 * null when the JSON lacks it.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class BLAdDeploy extends BLEntity {
    @Expose
    private List<BLResource> otherResource;

    public List<BLResource> getOtherResource() {
        return otherResource;
    }

    public void setOtherResource(List<BLResource> otherResource) {
        this.otherResource = otherResource;
    }

}

/*
 * Carries one Gson-mapped string, resCode, with a plain getter and setter; it stays null when the
 * JSON omits the key.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 广告收藏结果
 */
public class BLConcernResult extends BLEntity {

    @Expose
    @SerializedName("resCode")
    private String resCode; //收藏结果

    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

}

/*
 * A serializable bean pairing an id and index with a validdatetime long, an Area and an infos
 * string; serializing it also writes the Area, which must therefore be serializable too.
 */
package com.galronor.beacon.model;

import java.io.Serializable;

public class RangeArea implements Serializable {
    private long id;

    private long index;

    /**
     * Stored as a raw long; no unit or conversion is applied here.
     */
    private long validdatetime;

    private Area area;

    private String infos;

    public Area getArea() {
        return area;
    }

    public long getId() {
        return id;
    }

    public long getIndex() {
        return index;
    }

    public String getInfos() {
        return infos;
    }

    public long getValiddatetime() {
        return validdatetime;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public void setInfos(String infos) {
        this.infos = infos;
    }

    public void setValiddatetime(long validdatetime) {
        this.validdatetime = validdatetime;
    }

}

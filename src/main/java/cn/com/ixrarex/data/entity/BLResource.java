/*
 * Groups the ad entries of one resource slot under its id. resourceId is a Long, so a missing id
 * reads as null rather than 0, and advList is null when its key is absent.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 一个资源位: 资源位ID和它的广告列表.
 */
public class BLResource extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	private Long resourceId;
	@Expose
	private List<BLResourceItem> advList;

	public Long getResourceId() {
		return resourceId;
	}

	public void setResourceId(Long resourceId) {
		this.resourceId = resourceId;
	}

	public List<BLResourceItem> getAdvList() {
		return advList;
	}

	public void setAdvList(List<BLResourceItem> advList) {
		this.advList = advList;
	}
}

/*
 * One x/y point of a recorded track, stored as two doubles.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 轨迹中的一个点
 */
public class RecordPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public double x;

	@Expose
	public double y;
}

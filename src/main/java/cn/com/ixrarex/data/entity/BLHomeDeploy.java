/*
 * Holds a store's marketing setup as nested lists: activity groups, each with deploy entries that
 * carry an activity id and a picture, plus optional parking info. The nested classes implement
 * Serializable directly with fixed version ids, so the whole tree can be written with Java
 * serialization.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 门店的营销配置（请求230）：门店活动与停车场空位。
 */
public class BLHomeDeploy extends BLEntity {

	private static final long serialVersionUID = 7329035813566427619L;

	/** 活动组，首页只用第一组的前两项 */
	@Expose
	private List<BLActivity> activity;

	/** 停车场信息，请求带 parkId 时才有 */
	@Expose
	private ParkInfo parkinfo;

	public List<BLActivity> getActivity() {
		return activity;
	}

	public ParkInfo getParkinfo() {
		return parkinfo;
	}

	/**
	 * 一组活动配置。
	 */
	public static class BLActivity implements Serializable {

		private static final long serialVersionUID = -8475870011429513052L;

		@Expose
		private List<BLDeploy> list;

		/**
		 * May be null or hold fewer than two entries, so reading the first two needs size checks.
		 */
		public List<BLDeploy> getList() {
			return list;
		}

		/**
		 * 一个活动：活动号与活动图片。
		 */
		public static class BLDeploy implements Serializable {

			private static final long serialVersionUID = 4100727315616196370L;

			@Expose
			private String campNewId;

			@Expose
			private String subjectPicUrl;

			public String getCampNewId() {
				return campNewId;
			}

			public String getSubjectPicUrl() {
				return subjectPicUrl;
			}
		}
	}

	/**
	 * 停车场：空余车位数。
	 */
	public static class ParkInfo implements Serializable {

		private static final long serialVersionUID = -3169409913474410275L;

		/**
		 * Integer rather than int, so a reply without the count leaves null rather than 0, and
		 * callers can tell "unknown" from "no free spaces". Unboxing it without a null check
		 * throws.
		 */
		@Expose
		private Integer freeSpaceNum;

		public Integer getFreeSpaceNum() {
			return freeSpaceNum;
		}
	}
}

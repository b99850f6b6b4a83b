package cn.com.ixrarex.bailianmobile.page.boomSale;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 活动列表(请求220 "list")中的一个活动档期. new Gson() 按字段名填充.
 * cdate 为服务器当前时间 "yyyy-MM-dd HH:mm:ss", 秒杀页据此选定当前场次;
 * timeList[0].startDate 的 "HH:mm:ss" 部分决定活动属于哪一场(0/9/13/17/21点).
 */
public class ActivityEntity extends BLEntity {

	private static final long serialVersionUID = 1L;

	//活动编号, 查询商品时以 "BK"+actNo 作为 actCode
	@Expose
	private String actNo;
	//服务器当前时间
	@Expose
	private String cdate;
	//活动图片, 第一张作为标题图
	@Expose
	private List<Pic> pics;
	//活动时间段
	@Expose
	private List<Time> timeList;

	public String getActNo() {
		return actNo;
	}

	public String getCdate() {
		return cdate;
	}

	public List<Pic> getPics() {
		return pics;
	}

	public List<Time> getTimeList() {
		return timeList;
	}

	public static class Pic extends BLEntity {

		private static final long serialVersionUID = 1L;

		@Expose
		private String picUrl;

		public String getPicUrl() {
			return picUrl;
		}
	}

	public static class Time extends BLEntity {

		private static final long serialVersionUID = 1L;

		//开始时间 "yyyy-MM-dd HH:mm:ss"
		@Expose
		private String startDate;

		public String getStartDate() {
			return startDate;
		}
	}
}

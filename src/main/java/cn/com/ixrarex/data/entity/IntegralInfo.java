/*
 * Holds the member level points reply as plain strings that Gson fills through the @Expose fields.
 * The accessors only copy values, with no parsing, range check or null check, so a missing key
 * stays null.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

/**
 * 会员等级积分信息 (请求123): 当前等级积分、下一等级代码及其所需积分、当前等级有效期.
 * 积分以文本保存, MineFragment 解析为整数.
 */
public class IntegralInfo extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	private String curLevelPoints;
	@Expose
	private String nextLevelCode;
	@Expose
	private String nextLevelPoints;
	/** 当前等级有效期, yyyy-MM-dd */
	@Expose
	private String limitTime;

	/**
	 * The no-argument constructor leaves every field null until Gson or a setter fills it.
	 */
	public IntegralInfo() {
	}

	public String getCurLevelPoints() {
		return curLevelPoints;
	}

	public void setCurLevelPoints(String curLevelPoints) {
		this.curLevelPoints = curLevelPoints;
	}

	public String getNextLevelCode() {
		return nextLevelCode;
	}

	public void setNextLevelCode(String nextLevelCode) {
		this.nextLevelCode = nextLevelCode;
	}

	public String getNextLevelPoints() {
		return nextLevelPoints;
	}

	public void setNextLevelPoints(String nextLevelPoints) {
		this.nextLevelPoints = nextLevelPoints;
	}

	public String getLimitTime() {
		return limitTime;
	}

	public void setLimitTime(String limitTime) {
		this.limitTime = limitTime;
	}
}

/*
 * Holds a logged-in member's profile as mapped by Gson and keeps several pairs of fields in step
 * through its setters. setMobile, setNickName, setMemberLevelCode and setAvatarUrl each write both
 * a plain field and its member_ counterpart, and setIdFlag derives hasAuth. Gson's reflective
 * mapping writes fields directly, so these pairings and the derived hasAuth hold only for values
 * changed through the setters.
 */
package cn.com.ixrarex.data.entity;

import com.google.gson.annotations.Expose;

public class BLUserInfo
{
	@Expose
	private String idFlag;
	@Expose
	private String	member_token;
	@Expose
	private String	expire_in;
	@Expose
	private String	member_id;
	@Expose
	private String	member_name;
	@Expose
	private String member_mobile;
	@Expose
	private String	nickName;
	@Expose
	private String member_nickname;
	@Expose
	private String	memberLevel;
	@Expose
	private String	loginCode;
	@Expose
	private String encode_mobile;
	private String virtualMerId;
	@Expose
	private String member_level;
	@Expose
	private String memberLevelCode;
	@Expose
	private String member_avatarUrl;
	@Expose
	private String avatarUrl;
	@Expose
	private String payNotifyCommonUrl;
	@Expose
	private String payNotifyUrl;
	@Expose
	private String mobile;
	@Expose
	private boolean hasAuth;
	
	public String getVirtualMerId() {
		return virtualMerId;
	}
	public void setVirtualMerId(String virtualMerId) {
		this.virtualMerId = virtualMerId;
	}
	public String getEncode_mobile() {
		return encode_mobile;
	}
	public void setEncode_mobile(String encode_mobile) {
		this.encode_mobile = encode_mobile;
	}
	public boolean isHasAuth() {
		return hasAuth;
	}
	public void setHasAuth(boolean hasAuth) {
		this.hasAuth = hasAuth;
	}
	public String getIdFlag() {
		return idFlag;
	}
	/**
	 * hasAuth becomes true only for the exact string "1"; null, "0", " 1" or any other value gives
	 * false.
	 */
	public void setIdFlag(String idFlag) {
		this.idFlag = idFlag;
		if("1".equals(idFlag)){
			setHasAuth(true);
		}else{
			setHasAuth(false);
		}
	}
	public String getMember_token() {
		return member_token;
	}
	public void setMember_token(String member_token) {
		this.member_token = member_token;
	}
	public String getExpire_in() {
		return expire_in;
	}
	public void setExpire_in(String expire_in) {
		this.expire_in = expire_in;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getMember_name() {
		return member_name;
	}
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}
	public String getMobile() {
		return this.mobile;
	}
	/**
	 * Writes both mobile and member_mobile; member_mobile has no setter of its own, so this is the
	 * only method that changes it.
	 */
	public void setMobile(String member_mobile) {
		this.mobile = member_mobile;
		this.member_mobile = member_mobile;
	}
	public String getMember_mobile() {
		return this.member_mobile;
	}
	public String getNickName() {
		return nickName;
	}
	/**
	 * Also copies into member_nickname, which has no separate setter.
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
		this.member_nickname = nickName;
	}
	public String getMember_nickname(){
		return this.member_nickname;
	}
	public String getMemberLevel() {
		return memberLevel;
	}
	public void setMemberLevel(String memberLevel) {
		this.memberLevel = memberLevel;
	}
	public String getLoginCode() {
		return loginCode;
	}
	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}
	public String getMemberLevelCode() {
		return this.memberLevelCode;
	}
	/**
	 * Mirrors the code into member_level, which getMember_level reads.
	 */
	public void setMemberLevelCode(String memberLevelCode) {
		this.memberLevelCode = memberLevelCode;
		this.member_level = memberLevelCode;
	}
	public String getMember_level() {
		// Falls back to "10" when member_level is null or empty, e.g. before setMemberLevelCode
		// runs or after setMemberLevelCode(""); after setMemberLevelCode("20") it returns "20".
		return (member_level != null && !("".equals(member_level)) ) ? member_level : "10";
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	/**
	 * Also copies into member_avatarUrl, which has no setter of its own.
	 */
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
		this.member_avatarUrl = avatarUrl;
	}
	public String getMember_avatarUrl(){
		return this.member_avatarUrl;
	}
	
	public String getPayNotifyCommonUrl()
	{
		return payNotifyCommonUrl;
	}
	public void setPayNotifyCommonUrl(String payNotifyCommonUrl)
	{
		this.payNotifyCommonUrl = payNotifyCommonUrl;
	}
	public String getPayNotifyUrl()
	{
		return payNotifyUrl;
	}
	public void setPayNotifyUrl(String payNotifyUrl)
	{
		this.payNotifyUrl = payNotifyUrl;
	}

}

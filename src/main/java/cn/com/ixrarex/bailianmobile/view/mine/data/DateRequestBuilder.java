/*
 * Builds request objects for a set of numeric interface ids. getRequest maps an id to a new inner
 * request subclass. Each subclass reports its id as a string through getReqId and renders a JSON
 * body through getReqParams. Most subclasses need a value set through their own setter first, so a
 * caller must cast the returned BLBaseDataRequest to the concrete type, call the setter, and only
 * then read the parameters. The request classes are inner classes, so every request created by one
 * builder shares that builder's date formatter for its timestamp field.
 */
package cn.com.ixrarex.bailianmobile.view.mine.data;

import cn.com.ixrarex.bailianmobile.utils.Strings;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateRequestBuilder {
	/**
	 * Formats the current time as a 14-digit year-to-second string for the timestamp field of
	 * requests 59, 101 and 137. It lives on the builder and is shared by every request this
	 * builder creates.
	 */
	private SimpleDateFormat sp = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
	
	public DateRequestBuilder(){
	}
	/**
	 * Returns a fresh request on every call, so setter state never carries over between calls. An
	 * id not listed in the switch falls through to default and the method returns null, which
	 * callers must check before use.
	 */
	public BLBaseDataRequest getRequest(int id){
		BLBaseDataRequest request = null;
		switch (id) {
		case 204:
			request = new ReuqestId204();
			break;
		case 59:
			request = new RequestId59();
			break;
		case 101:
			request = new RequestId101();
			break;
		case 137:
			request = new RequestId137();
			break;
		case 240:
			request = new RequestId240();
			break;
		case 241:
			request = new RequestId241();
			break;
		case 108:
			request = new RequestId108();
			break;
		case 246:
			request = new RequestId246();
			break;
		case 243:
			request = new RequestId243();
			break;
		case 244:
			request = new RequestId244();
			break;
		case 133:
			request =new RequestId133();
			break;
		case 123:
			request =new RequestId123();
			break;
		case 142:
			request = new RequestId142();
			break;
		default:
			break;
		}
		return request;
	}
	
	
	/**
	 * Request that needs no caller input; its parameters come only from the fixed resource id
	 * array.
	 */
	class ReuqestId204 extends BLBaseDataRequest{
		private final String reqId="204";
		
		private final int[] mResourceIds = {701,702,703};// 广告位id，逗号分隔
		private String reqParams=null;
		ReuqestId204(){
			
		}
		
		@Override
		public String getReqId() {
			return reqId;
		}
		
		@Override
		public String getReqParams() {
			// The JSON is built on the first call, from the id array and a comma passed to
			// Strings.join. The same string is returned on every later call because the ids never
			// change.
			if(reqParams==null){
				reqParams = String.format("{\"otherresource\": {\"resourceId\":\"%s\" }, activity:[]}"
					, Strings.join(mResourceIds,','));
			}
			return reqParams;
		}
	}
	/**
	 * 查询证书
	 */
	public class RequestId59 extends BLBaseDataRequest{
		
		private final String reqID = "59";
		private String member_token = null;
		
		public RequestId59(){
		}
		
		@Override
		public String getReqId() {
			return reqID;
		}
		
		public void setMember_token(String member_token) {
			this.member_token = member_token;
		}
		
		/**
		 * Renders the token with the fixed sysid literal and a timestamp taken at call time, so
		 * two calls a second apart give different strings.
		 */
		@Override
		public String getReqParams() {
			Date dt = new Date ();
			// The check runs before formatting, so a missing setMember_token call fails here with
			// a named message rather than putting the text "null" into the JSON.
			if(member_token==null)
				throw new NullPointerException("member_token is null");
			
			return String.format("{\"member_token\":\"%s\",\"sysid\":\"1103\",\"timestamp\":\"%s\"}"
					,member_token ,sp.format(dt));
		}
	}
	
	/**
	 * 查询优惠券
	 */
	public class RequestId101 extends BLBaseDataRequest{
		
		private final String reqID = "101";
		private String member_token = null;
		
		public RequestId101(){
		}
		
		@Override
		public String getReqId() {
			return reqID;
		}
		
		public void setMember_token(String member_token) {
			this.member_token = member_token;
		}
		
		/**
		 * Same fields as request 137, with fixed paging of page 1 and size 1, so only one record
		 * is asked for. A new timestamp is formatted on each call.
		 */
		@Override
		public String getReqParams() {
			Date dt = new Date ();
			if(member_token==null)
				throw new NullPointerException("member_token is null");
			
			return String.format("{\"member_token\":\"%s\",\"timestamp\":\"%s\",\"currentPage\":1,\"pagesize\":1,\"sysid\":\"1103\"}"
					,member_token ,sp.format(dt));
		}
	}
	
	/**
	 * 我的收藏
	 */
	public class RequestId137 extends BLBaseDataRequest{
		
		private final String reqID = "137";
		private String member_token = null;
		
		public RequestId137(){
		}
		
		@Override
		public String getReqId() {
			return reqID;
		}
		
		public void setMember_token(String member_token) {
			this.member_token = member_token;
		}
		
		/**
		 * Identical body layout to request 101; only the id differs.
		 */
		@Override
		public String getReqParams() {
			Date dt = new Date ();
			if(member_token==null)
				throw new NullPointerException("member_token is null");
			
			return String.format("{\"member_token\":\"%s\",\"timestamp\":\"%s\",\"currentPage\":1,\"pagesize\":1,\"sysid\":\"1103\"}"
					,member_token ,sp.format(dt));
		}
	}
	/**
	 * 我的订单
	 */
	public class RequestId240 extends BLBaseDataRequest{
		
		private final String reqID = "240";
		private String memberId = null;
		
		public RequestId240(){
		}
		
		@Override
		public String getReqId() {
			return reqID;
		}
		
		public void setMemberId(String memberId) {
			this.memberId = memberId;
		}
		
		/**
		 * Sends the member id with a fixed status list string and a fixed order type array;
		 * neither list can be changed from outside.
		 */
		@Override
		public String getReqParams() {
			if(memberId==null)
				throw new NullPointerException("memberId is null");
			
			return String.format(
					"{\"memberId\":\"%s\",\"statusList\":\"1001,1005,1006,1009\",\"orderTypeList\":[\"1\",\"3\",\"5\",\"6\",\"8\",\"26\",\"27\",\"28\",\"25\",\"4\",\"30\",\"13\",\"37\",\"38\"]}"
					,memberId );
		}
	}
	
	/**
	 * 我的购物卡接口
	 */
	public class RequestId241 extends BLBaseDataRequest{
		
		private final String reqID = "241";
		private String memberId = null;
		
		public RequestId241(){
		}
		
		@Override
		public String getReqId() {
			return reqID;
		}
		
		public void setMemberId(String memberId) {
			this.memberId = memberId;
		}
		
		/**
		 * The body carries only the member id, and the method throws NullPointerException if
		 * setMemberId was not called.
		 */
		@Override
		public String getReqParams() {
			if(memberId==null)
				throw new NullPointerException("memberId is null");
			
			return String.format(
					"{\"memberId\":\"%s\"}"
					,memberId );
		}
	}
	
	/**
	 * 我的优惠停车券
	 */
	public class RequestId108 extends BLBaseDataRequest{
		
		private final String reqID = "108";
		private String token = null;
		
		public RequestId108(){
		}
		
		@Override
		public String getReqId() {
			return reqID;
		}
		
		public void setToken(String token) {
			this.token = token;
		}
		
		/**
		 * The token set through setToken is sent under the key userToken, with status 0 and page
		 * size 1 fixed.
		 */
		@Override
		public String getReqParams() {
			if(token==null)
				throw new NullPointerException("token is null");
			
			/**
			 * status：券状态,0 可用券，1 当天将到期券
			 * pageSize：	每页数量
			 */
			return String.format(
					"{\"userToken\":\"%s\",\"status\":0,\"pageSize\":1}"
					,token );
		}
	}
	
	/**
	 * 已领取的优惠券
	 */
	public class RequestId246 extends BLBaseDataRequest{
		
		private final String reqID = "246";
		private String memberNo = null;

		public RequestId246() {
		}

		@Override
		public String getReqId() {
			return reqID;
		}

		public void setMemberNo(String memberNo) {
			this.memberNo = memberNo;
		}

		/**
		 * Requires setMemberNo first; otherwise it throws NullPointerException before any
		 * formatting.
		 */
		@Override
		public String getReqParams() {
			if (memberNo == null)
				throw new NullPointerException("token is null");

			String req = String.format(
					"{\"memberNo\":\"%s\"}", memberNo);
			return req;
		}
	}
	
	/**
	 * 交易记录
	 */
	public class RequestId243 extends BLBaseDataRequest{

		private final String reqID = "243";
		private String memberNo = null;

		public RequestId243() {
		}

		@Override
		public String getReqId() {
			return reqID;
		}

		/**
		 * The argument is stored as the member number sent in the body.
		 */
		public void setMemberNo(String userId) {
			this.memberNo = userId;
		}

		@Override
		public String getReqParams() {
			if (memberNo == null)
				throw new NullPointerException("memberNo is null");

			// Adds a fixed channel value of APP ahead of the member number.
			String req = String.format(
					"{\"chnannel\":\"APP\",\"memberNo\":\"%s\"}", memberNo);
			return req;
		}
	}
	/**
	 * 积分记录
	 */
	public class RequestId244 extends BLBaseDataRequest {

		private final String reqID = "244";
		private String memberNo = null;

		public RequestId244() {
		}

		@Override
		public String getReqId() {
			return reqID;
		}

		public void setMemberNo(String userId) {
			this.memberNo = userId;
		}

		@Override
		public String getReqParams() {
			if (memberNo == null)
				throw new NullPointerException("memberNo is null");

			// The format string is split into two literals that Java joins at compile time. The
			// body holds a fixed accType of 100 and the member number.
			String req = String.format(
					"{\"accType\":100,\"memberNo\":\"%s\"" + "}", memberNo);
			return req;
		}
	}
	
	/**
	 * 退出登陆接口
	 */
	public class RequestId133 extends BLBaseDataRequest{
		
		private final String reqID = "133";
		private String token = null;
		
		public RequestId133(){
		}
		
		@Override
		public String getReqId() {
			return reqID;
		}
		
		public void setToken(String token) {
			this.token = token;
		}
		
		/**
		 * The value set through setToken is sent under the key member_token, the same body shape
		 * request 123 uses.
		 */
		@Override
		public String getReqParams() {
			if(token==null)
				throw new NullPointerException("token is null");
			
			return String.format(
					"{\"member_token\":\"%s\"}"
					,token );
		}
	}
	/**
	 * 微利记录
	 */
	public class RequestId123 extends BLBaseDataRequest{
		
		private final String reqID = "123";
		private String token = null;
		
		public RequestId123(){
		}
		
		@Override
		public String getReqId() {
			return reqID;
		}
		
		public void setToken(String token) {
			this.token = token;
		}
		
		/**
		 * Same body shape as request 133; only the id differs.
		 */
		@Override
		public String getReqParams() {
			if(token==null)
				throw new NullPointerException("token is null");
			
			return String.format(
					"{\"member_token\":\"%s\"}"
					,token );
		}
	}
	
	/**
	 * 查询收益比
	 */
	public class RequestId142 extends BLBaseDataRequest{
		
		private final String reqID = "142";
		private String memberLevelCode = null;
		
		public RequestId142(){
		}
		
		@Override
		public String getReqId() {
			return reqID;
		}
		
		public void setMemberLevelCode(String memberLevelCode) {
			this.memberLevelCode = memberLevelCode;
		}
		
		/**
		 * Sends only the member level code, and throws NullPointerException if setMemberLevelCode
		 * was not called first.
		 */
		@Override
		public String getReqParams() {
			if(memberLevelCode==null)
				throw new NullPointerException("memberLevelCode is null");
			
			return String.format(
					"{\"memberLevelCode\":\"%s\"}"
					,memberLevelCode );
		}
	}
}

/*
 * Stand-in for the WeChat Open SDK's com.tencent.mm.sdk.modelpay.PayResp (not served on Maven
 * Central): WeChat's answer to a PayReq (errCode 0 paid, -1 failed, -2 cancelled by the user).
 */
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String prepayId;
	public String returnKey;
	public String extData;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}

	@Override
	public void toBundle(Bundle bundle) {
		super.toBundle(bundle);
		bundle.putString("_wxapi_payresp_prepayid", prepayId);
		bundle.putString("_wxapi_payresp_returnkey", returnKey);
		bundle.putString("_wxapi_payresp_extdata", extData);
	}

	@Override
	public void fromBundle(Bundle bundle) {
		super.fromBundle(bundle);
		prepayId = bundle.getString("_wxapi_payresp_prepayid");
		returnKey = bundle.getString("_wxapi_payresp_returnkey");
		extData = bundle.getString("_wxapi_payresp_extdata");
	}
}

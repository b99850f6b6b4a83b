/*
 * Callbacks a BLRequestTask makes: onSuccess or onFail, then onFinal.
 */
package cn.com.ixrarex.data;

public interface BLDataResultDelegate {
	void onSuccess(BLRequest req, BLEntity entity, String response);
	void onFail(BLRequest req, String error);
	void onFinal(BLRequest req);
}

/*
 * Callback receiving a view model, its result status and extra data.
 */
package cn.com.ixrarex.bailianmobile.viewmodel;

public interface BLViewModelResultDelegate {
	public abstract void onResult(BLViewModel model,BLViewModel.BLViewModelResultStatus status,Object extra);
}

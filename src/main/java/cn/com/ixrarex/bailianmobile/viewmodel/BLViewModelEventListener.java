package cn.com.ixrarex.bailianmobile.viewmodel;

/**
 * Runs on the handler's thread with the values passed to fireEvent.
 */
public interface BLViewModelEventListener {
	/**
	 * 有事件被触发
	 * @param event
	 * @param extra
	 */
	public void onEvent(String event,BLViewModel model, BLViewModel.BLViewModelResultStatus status,Object extra);
}

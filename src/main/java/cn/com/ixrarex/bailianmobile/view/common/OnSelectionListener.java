/*
 * Callback that receives one column index per row, or null for a row with nothing selected.
 */
package cn.com.ixrarex.bailianmobile.view.common;

import java.util.List;

public interface OnSelectionListener {

	void onSelection(List<Integer> selection);
	
}

package cn.com.ixrarex.bailianmobile.view.widget.stickyheadergridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Header-indexed variant. Items are counted per header, and getHeaderView takes a header index,
 * with the recycled view first and the index last.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	/**
	 * Get the number of headers in the grid.
	 */
	int getNumHeaders();

	/**
	 * Get the number of items associated with the specified header.
	 * 
	 * @param header
	 *            - the index of the header whose count is wanted.
	 */
	int getCountForHeader(int header);

	/**
	 * Get a View that displays the header data at the specified position in the
	 * data set.
	 * 
	 * @param header
	 *            - the index of the header view
	 * @param convertView
	 *            - View to recycle, can be null
	 * @param parent
	 *            - the parent ViewGroup
	 * @return a View representing the header
	 */
	View getHeaderView(View convertView, ViewGroup parent, int header);

}

package cn.com.ixrarex.bailianmobile.view.widget.stickyheadergridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    /**
     * In StickyGridAdapter, the position is an item position, mapped to its group's id.
     */
    String getHeaderTitle(int position);

    /**
	 * Get a View that displays the header data at the specified position in the
	 * data set.
	 * 
	 * @param position
	 *            - the position of the header
	 * @param convertView
	 *            - View to recycle, can be null
	 * @param parent
	 *            - the parent ViewGroup
	 * @return a View representing the header.
	 */
	View getHeaderView(View convertView, ViewGroup parent, int position);
}

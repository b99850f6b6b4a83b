/*
 * Flattens groups of children into one position sequence for a sticky-header grid, in group order.
 * Subclasses supply the group and child data; getCount sums the child counts, and each position is
 * mapped to a group index and a child index inside that group, which drive getItem, getView and
 * the header title and view. Every mapping walks the groups from the start, so each lookup costs
 * one pass over the groups.
 */
package cn.com.ixrarex.bailianmobile.view.widget.stickyheadergridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    @Override
    public int getCount() {
        int c = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            c += getChildrenCount(i);
        }
        return c;
    }

    @Override
    public Object getItem(int position) {
        int gp = getGroupPosition(position);
        int cp = getChildrenPosition(position);
        return getChild(gp, cp);
    }

    /**
     * Subtracts each group's count from position + 1 until it reaches zero or below; e.g. counts
     * [3, 2] and position 4: 5 - 3 = 2, then 2 - 2 = 0, so group 1. Empty groups never stop the
     * walk, and a position past the end gives -1.
     */
    private int getGroupPosition(int position) {
        int i = position + 1;
        for (int group = 0; group < getGroupCount(); group++) {
            if ((i -= getChildrenCount(group)) <= 0) {
                return group;
            }
        }
        return -1;
    }

    private int getChildrenPosition(int position) {
        int i = position + 1;
        for (int group = 0; group < getGroupCount(); group++) {
            int c = getChildrenCount(group);
            if ((i -= c) <= 0) {
                // i + c - 1 is the offset inside the group; in the example above 0 + 2 - 1 = 1,
                // the second child of group 1. A position past the end gives 0.
                return i + c - 1;
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int gp = getGroupPosition(position);
        int cp = getChildrenPosition(position);
        View view = getChildView(gp, cp, convertView, parent);
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public abstract int getChildrenCount(int groupPosition);

    public abstract Object getChild(int groupPosition, int childPosition);

    public abstract long getChildId(int groupPosition, int childPosition);

    public abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

    public abstract Object getGroup(int groupPosition);

    public abstract String getGroupId(int groupPosition);

    @Override
    public String getHeaderTitle(int position) {
        int gp = getGroupPosition(position);
        return getGroupId(gp);
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent, int position) {
        int gp = getGroupPosition(position);
        return getGroupView(gp, convertView, parent);
    }

    public abstract View getGroupView(int groupPosition, View convertView, ViewGroup parent);

    public abstract int getGroupCount();
}

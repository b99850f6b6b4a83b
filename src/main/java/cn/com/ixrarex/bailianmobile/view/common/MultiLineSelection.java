/*
 * A LinearLayout that shows one child row per adapter position and reports the user's choices.
 * setAdapter builds the rows first and then registers an observer. On each data change, rows are
 * rebound or appended, and one selected column index per row goes to the OnSelectionListener. The
 * listener should therefore be set before any data change.
 */
package cn.com.ixrarex.bailianmobile.view.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MultiLineSelection extends LinearLayout{

	protected SelectionsAdapter selAdapter;
	
	/**
	 * Maps each position to its row view; the keys run from 0 without gaps because
	 * appendOptionView always uses the current size.
	 */
	protected SparseArray<View> optionViews=new SparseArray<View>();
	
	protected OnSelectionListener osl;
	
	public MultiLineSelection(Context context) {
		super(context);
	}
	
	public MultiLineSelection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MultiLineSelection(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnSelectionListener(OnSelectionListener osl){
		this.osl=osl;
	}
	
	public void setAdapter(SelectionsAdapter adapter){
		this.selAdapter=adapter;
		this.updataOptionViews();
		selAdapter.registerDataSetObserver(new DataObserver());
	}
	
	/**
	 * Appends at index size(); for example, with 2 rows it calls getView(2) and adds the result as
	 * child 2.
	 */
	protected void appendOptionView(){
		int depth=optionViews.size();
		View v=selAdapter.getView(depth, null, this);
		this.addView(v, depth);
		optionViews.put(depth, v);
	}

	/**
	 * Existing rows are rebound in place and missing rows are appended; rows beyond the adapter
	 * count are not removed here.
	 */
	void updataOptionViews() {
		for (int i = 0; i < selAdapter.getCount(); i++) {
			if (optionViews.get(i) != null) {
				selAdapter.getView(i, optionViews.get(i), null);
			} else {
				this.appendOptionView();
			}
		}
	}
	
	protected void removeOptionView() {
		int depth = optionViews.size() - 1;
		this.removeViewAt(depth);
		optionViews.remove(depth);
	}
	

	class DataObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			super.onChanged();
			MultiLineSelection.this.updataOptionViews();
			List<SelectionGroup> lst = MultiLineSelection.this.selAdapter
					.getDataSource().displayGroups;
			List<Integer> l = new ArrayList<Integer>();
			for (int row = 0; row < lst.size(); row++) {
				SelectionGroup sg = lst.get(row);
				for (int col = 0; col < sg.items.size(); col++) {
					SelectionItem s = sg.items.get(col);
					if (s.isSel) {
						l.add(col);
					}
				}
				// If a row had no selected item, a null keeps list indices aligned with rows; for
				// example, picks 1, none and 0 give [1, null, 0].
				if (l.size() == row)
					l.add(null);
			}
			MultiLineSelection.this.osl.onSelection(l);
		}
	}
	
	
}

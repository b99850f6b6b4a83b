/*
 * One named row of SelectionItems that can be copied. clone gives the copy a new items list filled
 * with each item's own clone().
 */
package cn.com.ixrarex.bailianmobile.view.common;

import java.util.ArrayList;
import java.util.List;

public class SelectionGroup implements Cloneable{

	public String name;
	public List<SelectionItem> items = new ArrayList<SelectionItem>();
	public List<SelectionItem> tmpItems = new ArrayList<SelectionItem>();

	@Override
	protected Object clone() {
		SelectionGroup sg=null;
		try {
			// super.clone copies the fields shallowly, so tmpItems remains the same list in both
			// groups.
			sg=(SelectionGroup)super.clone();
		} catch (CloneNotSupportedException e) {
		}
		//deep clone
		sg.items=new ArrayList<SelectionItem>();
		for(int i=0;i<items.size();i++){
			SelectionItem tmp=(SelectionItem) items.get(i).clone();
			sg.items.add(tmp);
		}
		return sg;
	}
	
	
}

/*
 * Keeps product option groups and rules, where each rule is a list of item indices that form a
 * valid combination, and works out which items stay selectable. setData builds the groups from the
 * non-null props. setRules then maps each goods entry's property ids to indices and registers them
 * through addRule, so it must run after setData. updateItemStatusWithUserSelection clears the
 * enable flags in the groups passed in and re-enables them from the rules.
 */
package cn.com.ixrarex.bailianmobile.view.common;

import android.util.SparseArray;

import cn.com.ixrarex.data.entity.BLProductDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectionDataMini {

	/**
	 * Maps group index to item index to item, using the same item objects as displayGroups;
	 * checkIlleagueItems uses it to turn rule indices back into items.
	 */
	protected SparseArray<SparseArray<SelectionItem>> itemsHolder = new SparseArray<SparseArray<SelectionItem>>();

	protected ArrayList<SelectionGroup> displayGroups = new ArrayList<SelectionGroup>();

	/**
	 * For each level, maps an item index to every rule that uses that index at that level.
	 */
	protected SparseArray<Map<Integer, RuleSet>> rules = new SparseArray<Map<Integer, RuleSet>>();

	/**
	 * Holds every rule in the order it was added.
	 */
	protected List<List<Integer>> rulesLst = new ArrayList<List<Integer>>();


	// demo data
	public void setDefaultData(int width, int depth) {
		// For example, depth 2 and width 3 give groups "0" and "1" with items "0_0" to "1_2";
		// addDisplayOptionItems then disables them all.
		for (int row = 0; row < depth; row++) {
			ArrayList<SelectionItem> l = new ArrayList<SelectionItem>();
			for (int col = 0; col < width; col++) {
				SelectionItem si = new SelectionItem();
				si.isEnable=true;
				si.itemId = row + "_" + col;
				si.txt = si.itemId;
				l.add(si);
			}
			this.addDisplayOptionItems(String.valueOf(row), l);
		}

	}
	
	
	protected void parseSelectionGroup(BLProductDetails.Product.PropCommon pc ){
		ArrayList<SelectionItem> l = new ArrayList<SelectionItem>();
		for (BLProductDetails.Values v : pc.getValues()) {
			SelectionItem si = new SelectionItem();
			si.isEnable=true;
			si.itemId=v.getId();
			si.txt=v.getValue();
			l.add(si);
		}
		
		this.addDisplayOptionItems(pc.getName(), l);
	}
	
	
	public void setData(BLProductDetails.Product p){
		
		// Props are added in order and null ones are skipped, so if prop2 is null, prop3 becomes
		// group 1.
		if(p.getProp1()!=null ){
			parseSelectionGroup(p.getProp1());
		}
		if(p.getProp2()!=null ){
			parseSelectionGroup(p.getProp2());
		}
		if(p.getProp3()!=null ){
			parseSelectionGroup(p.getProp3());
		}
		if(p.getProp4()!=null ){
			parseSelectionGroup(p.getProp4());
		}
		if(p.getProp5()!=null ){
			parseSelectionGroup(p.getProp5());
		}
		
		
	}
	
	public void setRules(BLProductDetails.Product p){
		for(BLProductDetails.Product.GoodsList gl:p.getGoodsList()){
			ArrayList<Integer> l = new ArrayList<Integer>();
			// i advances only while groups remain, so a rule has one entry per group, up to five;
			// with two groups it is [prop1 index, prop2 index].
			int i=0;
			l.add(getIndex(gl.getProp1Sid(),this.displayGroups.get(i)));
			if(displayGroups.size()>++i)
			l.add(getIndex(gl.getProp2Sid(),this.displayGroups.get(i)));
			
			if(displayGroups.size()>++i)
			l.add(getIndex(gl.getProp3Sid(),this.displayGroups.get(i)));
			
			if(displayGroups.size()>++i)
			l.add(getIndex(gl.getProp4Sid(),this.displayGroups.get(i)));
			
			if(displayGroups.size()>++i)
			l.add(getIndex(gl.getProp5Sid(),this.displayGroups.get(i)));
			
			// An id that getIndex cannot find yields null, and such goods entries are dropped
			// before reaching addRule.
			if (!l.contains(null))
			this.addRule(l);
		}
	}

	/**
	 * Searches by itemId in order and returns the first match, or null when the id is null or
	 * absent.
	 */
	protected Integer getIndex(String id, SelectionGroup sg) {
		if (id != null)
			for (int i = 0; i < sg.items.size(); i++) {
				if (sg.items.get(i).itemId.equals(id))
					return i;
			}
		return null;
	}

	// init stage data
	public void addDisplayOptionItems(String title, List<SelectionItem> items) {

		// Keyed by the current group count, which is the index this group is about to get.
		SparseArray<SelectionItem> tmp = itemsHolder.get(displayGroups.size());
		if (tmp == null) {
			tmp = new SparseArray<SelectionItem>();
			itemsHolder.put(displayGroups.size(), tmp);
		}

		for (int i = 0; i < items.size(); i++)
			tmp.put(i, items.get(i));

		SelectionGroup sg = new SelectionGroup();
		sg.name = title;
		sg.items.addAll(items);

		displayGroups.add(sg);

		// New items always start disabled, overriding the flag set by callers; addRule later
		// enables each item some rule uses.
		for (SelectionItem s : items) {
			s.isEnable = false;
		}
	}

	// init stage data
	public void addRule(List<Integer> rule) {
		// The rule's length must equal the group count and each index must be below its group's
		// item count; otherwise a RuntimeException is thrown.
		if (rule.size() != displayGroups.size())
			throw new RuntimeException("rule: " + rule
					+ "; does not match length of conditions: "
					+ displayGroups.size());

		this.rulesLst.add(rule);
		for (int row = 0; row < rule.size(); row++) {
			if (rule.get(row) >= displayGroups.get(row).items.size()) {
				throw new RuntimeException("row: " + row
						+ ";  in rule with index: " + String.valueOf(rule.get(row))
						+ "; outof index which items length is : "
						+ displayGroups.get(row).items.size());
			}

			// set rule
			Map<Integer, RuleSet> m = rules.get(row);
			if (m == null) {
				m = new HashMap<Integer, SelectionDataMini.RuleSet>();
				rules.put(row, m);
			}

			// For example, rule [1, 0] is filed under rules[0][1] and rules[1][0].
			RuleSet r = m.get(rule.get(row));
			if (r == null) {
				r = new RuleSet();
				m.put(rule.get(row), r);
			}

			r.add(rule);
		}

		// Every item that appears in an accepted rule becomes enabled.
		for (int i = 0; i < rule.size(); i++) {
			int index = rule.get(i);
			// set items enable state
			displayGroups.get(i).items.get(index).isEnable = true;
		}
	}

	// update stage
	public List<SelectionGroup> updateItemStatusWithUserSelection(
			List<SelectionItem> selection, List<SelectionGroup> dispData) {
		// return init data when no selection
		if (selection == null) {
			// With no selection, the initial displayGroups themselves are returned, not the
			// dispData passed in.
			dispData = displayGroups;
		} else {
			// Matches selection item i against group i by itemId, disabling every item along the
			// way; l gets the matched index, or null when nothing matched.
			List<Integer> l = new ArrayList<Integer>();
			for (int i = 0; i < dispData.size(); i++) {
				SelectionItem si = null;
				if (selection.size() > i) {
					si = selection.get(i);
				}
				SelectionGroup sg = dispData.get(i);

				for (int j = 0; j < sg.items.size(); j++) {
					SelectionItem s = sg.items.get(j);
					s.isEnable = false;
					if (si != null && si.itemId.equals(s.itemId))
						l.add(j);
				}

				if (l.size() == i) // selection not of this level
					l.add(null);
			}

			// find enable items according to user selection
			Set<SelectionItem> s = new HashSet<SelectionItem>();
			// For each level, enables the items whose rules agree with the selection on every
			// other level, and gathers them into one set.
			for (int i = 0; i < displayGroups.size(); i++) {
				Set<SelectionItem> si = checkItemsEnableBySelection(l, i,
						dispData);
				s.addAll(si);
			}
			// Items of rules that isMatch accepts are taken out of the set, and whatever is left
			// is disabled again.
			checkIlleagueItems(l, dispData, s);
		}
		return dispData;
	}

	protected void checkIlleagueItems(List<Integer> selections,
			List<SelectionGroup> dispData, Set<SelectionItem> enableItems) {
		for (int col = 0; col < rulesLst.size(); col++) {
			List<Integer> rule = rulesLst.get(col);

			if (isMatch(selections, rule)) {
				for (int row = 0; row < rule.size(); row++) {
					enableItems.remove(itemsHolder.get(row).get(rule.get(row)));
				}
			}
		}

		for (SelectionItem si : enableItems) {
			si.isEnable = false;
		}
	}

	protected void collect() {

	}

	protected boolean isConflict(Integer i, Integer j) {
		return i != null && j != null && i != j;
	}

	protected boolean isMatch(List<Integer> selections, List<Integer> rule) {
		int c = 0;
		// Counts the positions from 1 to size minus 2 where both values are non-null and differ
		// under != on Integer; the rule matches when fewer than two such positions are found. With
		// three groups, only position 1 is checked.
		for (int i = 1; i < selections.size() - 1; i++) {
			if (isConflict(selections.get(i), rule.get(i)))
				c++;
		}
		return c < 2;
	}

	protected Set<SelectionItem> checkItemsEnableBySelection(List<Integer> sel,
			int level, List<SelectionGroup> dispData) {

		Set<SelectionItem> s = new HashSet<SelectionItem>();

		// Holds the rules that have an entry at this level.
		Map<Integer, RuleSet> m = rules.get(level);

		for (RuleSet rs : m.values()) {
			for (List<Integer> rule : rs) {
				// For example, with sel [0, null] at level 1, every rule starting with 0 enables
				// its item in group 1.
				if (isMatch(sel, rule, level)) {
					SelectionItem si = dispData.get(level).items.get(rule.get(level));
					si.isEnable = true;
					s.add(si);
				}
			}
		}

		return s;
	}

	protected boolean isMatch(List<Integer> selection, List<Integer> rule,
			int atLevel) {
		// The level being evaluated is skipped, as are null selections; any other position
		// compared with != rejects the rule.
		for (int i = 0; i < selection.size(); i++) {
			if (i != atLevel && selection.get(i) != null
					&& selection.get(i) != rule.get(i))
				return false;
		}
		return true;
	}

	protected void setDisable(List<SelectionGroup> groups) {
		for (SelectionGroup sg : groups) {
			for (SelectionItem si : sg.items) {
				si.isEnable = false;
			}
		}
	}

	/**
	 * Holds the rules that share one item index at one level.
	 */
	class RuleSet extends ArrayList<List<Integer>> {

	}

}

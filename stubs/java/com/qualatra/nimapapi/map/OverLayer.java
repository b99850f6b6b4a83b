/*
 * Stand-in for the indoor map engine "nimapapi" (not served): the overlay layer of marks drawn over
 * the map.
 */
package com.qualatra.nimapapi.map;

import com.qualatra.nimapapi.geometry.Mark;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OverLayer {
	private final MapView view;
	private final List<Mark> marks = new ArrayList<Mark>();

	OverLayer(MapView view) {
		this.view = view;
	}

	/** A mark without a floor name goes on the floor shown when it is added. */
	public synchronized void addMark(Mark mark) {
		if ((mark.getFloorName() == null || mark.getFloorName().isEmpty()) && view.getCurBuilding() != null
				&& view.getCurBuilding().getCurFloor() != null) {
			mark.setFloorName(view.getCurBuilding().getCurFloor().getName());
		}
		marks.add(mark);
	}

	public synchronized void deleteMarkByType(String markType) {
		for (Iterator<Mark> it = marks.iterator(); it.hasNext();) {
			if (it.next().getMarkType().equals(markType)) {
				it.remove();
			}
		}
	}

	/** The marks, in the order added (later ones are drawn on top). */
	public synchronized List<Mark> getMarks() {
		return new ArrayList<Mark>(marks);
	}

	synchronized void clear() {
		marks.clear();
	}
}

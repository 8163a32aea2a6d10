/*
 * Matches swipes, fed one at a time through setNextAction, against the fixed sequence DOWN, DOWN,
 * UP, LEFT, LEFT, RIGHT, and reports when the whole sequence has been completed.
 */
package com.veltenia.edsa.dtg.model.debug;

import com.veltenia.edsa.dtg.model.SwipeEventEnum;

import java.util.ArrayList;
import java.util.List;

public class DebugTriggerModel
{
	private final List<SwipeEventEnum> motions;
	private int index;

	public DebugTriggerModel()
	{
		index = 0;
		motions = new ArrayList<>();
		motions.add(SwipeEventEnum.DOWN);
		motions.add(SwipeEventEnum.DOWN);
		motions.add(SwipeEventEnum.UP);
		motions.add(SwipeEventEnum.LEFT);
		motions.add(SwipeEventEnum.LEFT);
		motions.add(SwipeEventEnum.RIGHT);
	}

	public boolean setNextAction(SwipeEventEnum event) {
		boolean debug = false;
		if (motions.get(index).equals(event))
		{
			index++;
			if (index >= motions.size()) {
				index = 0;
				// A completed run returns true once and restarts the index, so the sequence can
				// trigger again.
				debug = true;
			}
		}
		else
		{
			// A mismatch restarts from step one without re-testing this swipe, so after DOWN,
			// DOWN, DOWN the index is 0 and all six swipes are needed again.
			index = 0;
		}

		return debug;
	}
}

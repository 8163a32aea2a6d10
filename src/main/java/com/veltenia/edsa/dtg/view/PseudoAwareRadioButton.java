/*
 * A radio button that adds state_first and state_last to its drawable state based on its position
 * among the parent's children, so a state list drawable can style the end buttons. It can also
 * swap its label between a checked text and an unchecked text, each of which can be led by an
 * icon.
 */
package com.veltenia.edsa.dtg.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RadioButton;

public class PseudoAwareRadioButton extends RadioButton {

	private CharSequence[] checkedAndUncheckedText;

	public PseudoAwareRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static final int[] STATE_ONLY_ONE = new int[] { android.R.attr.state_first, android.R.attr.state_last };

	private static final int[] STATE_FIRST = new int[] { android.R.attr.state_first };

	private static final int[] STATE_LAST = new int[] { android.R.attr.state_last };

	@Override
	protected int[] onCreateDrawableState( int extraSpace ) {
		int[] drawableState;
		final ViewGroup parent = ((ViewGroup) getParent());

		if (parent == null) {
			drawableState = super.onCreateDrawableState(extraSpace);
		} else {

			final int size = parent.getChildCount();
			final boolean first = parent.getChildAt(0) == this;
			final boolean last = parent.getChildAt(size - 1) == this;

			// Two extra slots are reserved because up to two states are merged. In a group of
			// three buttons the first gets state_first, the middle gets none and the last gets
			// state_last; a sole child gets both.
			drawableState = super.onCreateDrawableState(extraSpace + 2);

			if (first && last) {
				mergeDrawableStates(drawableState, STATE_ONLY_ONE);
			} else if (first) {
				mergeDrawableStates(drawableState, STATE_FIRST);
			} else if (last) {
				mergeDrawableStates(drawableState, STATE_LAST);
			}
		}

		return drawableState;
	}

    public void setCheckedAndUncheckedDrawablesWithText(int[] drawableIds, int[] textIds) {
        Context context = getContext();
        checkedAndUncheckedText = new CharSequence[2];
        for (int i=0; i<2; i++) {
            // Index 0 holds the checked text and index 1 the unchecked one, so both arrays need at
            // least two entries. The ImageSpan over index 0 to 1 draws the icon in place of the
            // first space, and the second space separates the icon from the text.
            checkedAndUncheckedText[i] = new SpannableString("  " + context.getText(textIds[i]));
            ((SpannableString) checkedAndUncheckedText[i]).setSpan(new ImageSpan(context, drawableIds[i], DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Reapplies the current checked state so the new text shows at once.
        setChecked(isChecked());
    }

    public void setCheckedAndUncheckedText(CharSequence[] newCheckedAndUncheckedText) {
        // Unlike the method above, this does not update the text until the next setChecked call.
        checkedAndUncheckedText = newCheckedAndUncheckedText;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Until an array is supplied, the label from the layout stays unchanged.
        if (checkedAndUncheckedText != null) {
            setText(checked ? checkedAndUncheckedText[0] : checkedAndUncheckedText[1]);
        }
    }
}

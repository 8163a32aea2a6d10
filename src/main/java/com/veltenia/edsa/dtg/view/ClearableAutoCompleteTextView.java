/*
 * Adds a clear icon to an autocomplete text field and lets the field take the adapter's first
 * suggestion. Each constructor calls init, which sets up the icon and registers the view as its
 * own touch, focus, item-click and text listener. Touch and focus listeners set by callers are
 * stored and called from those handlers. Each text change cancels the adapter's pending fetch and
 * shows or hides the icon. Tapping the icon empties the field and notifies the Listener. Picking
 * the first suggestion fills the field and arranges for the next focus to clear it.
 */
package com.veltenia.edsa.dtg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.veltenia.edsa.dtg.R;
import com.veltenia.edsa.dtg.adapter.AutocompleteAdapter;

public class ClearableAutoCompleteTextView extends AutoCompleteTextView implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher, AdapterView.OnItemClickListener {
	private Drawable clearDrawable;
	private View.OnFocusChangeListener focusChangeListener;
	/**
	 * True when the next gain of focus should empty the field; setClearOnNextFocus only stores
	 * true while the view is unfocused.
	 */
	private boolean clearOnNextFocus;

	@Override
	public boolean enoughToFilter() {
		// Returning true lets filtering run for any length, even for empty text, instead of
		// waiting for the threshold.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Only the suggestion at position 0 counts as the first result; any other pick clears the
		// flag.
		setUseFirstResult(position == 0);
	}

	public void setUseFirstResult(boolean useFirstResult) {
		CharSequence firstResult;
		if (useFirstResult && (firstResult = ((AutocompleteAdapter) getAdapter()).getFirstResult()) != null) {
			isUsingFirstResult = true;
			setText(firstResult);
			// Focus is cleared before the flag update below, because setClearOnNextFocus drops the
			// request while the view is focused.
			clearFocus();
		} else {
			isUsingFirstResult = false;
		}
		// Once set, the clear-on-focus request stays set until onFocusChange uses it, even if a
		// later call passes false.
		setClearOnNextFocus(clearOnNextFocus || isUsingFirstResult);
	}

	public interface Listener {
		void didClearText();
	}

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

    private View.OnTouchListener touchListener;
	private boolean isUsingFirstResult;

	public ClearableAutoCompleteTextView(Context context) {
		super(context);
		init();
	}

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
		super.setAdapter(adapter);
		// Other methods cast getAdapter() to AutocompleteAdapter, so any other adapter type is
		// rejected.
		if (!(adapter instanceof AutocompleteAdapter)) {
			throw new RuntimeException("AutoCompleteTextView only supports AutocompleteAdapter");
		}
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener l) {
		// init registers this view through super, so the caller's listener is only stored here;
		// onTouch calls it for touches outside the clear icon.
		this.touchListener = l;
	}

	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener f) {
		this.focusChangeListener = f;
	}

	private void setClearOnNextFocus(boolean clearOnNextFocus) {
		this.clearOnNextFocus = clearOnNextFocus && !isFocused();
	}


	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Example: a width of 400, right padding of 16 and a 48-pixel icon give left 336, so a
		// touch at x 350 is in the clear zone while the icon is shown.
		final int left = getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth();
		boolean wasInClearZone = getCompoundDrawables()[2] != null && event.getX() > left;

		if (wasInClearZone) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setText("");
				setUseFirstResult(false);
				if (listener != null) {
					listener.didClearText();
				}
			}
			// Every event in the zone is consumed, so the caller's listener never sees it. Only
			// ACTION_UP clears the field, resets the first-result state and notifies the listener.
			return true;
		} else if (touchListener != null) {
			return touchListener.onTouch(view, event);
		} else {
			return false;
		}
	}


	@Override
	public void onFocusChange(final View view, final boolean hasFocus) {
		if (hasFocus) {
			if (clearOnNextFocus) {
				// Emptying the text also runs afterTextChanged, which hides the icon.
				setText("");
				clearOnNextFocus = false;
				isUsingFirstResult = false;
			} else {
				final Editable text = getText();
				setClearIconVisible(text != null && text.length() > 0);
			}
		}
		// The caller's focus listener hears about both gains and losses of focus, after the view's
		// own handling.
		if (focusChangeListener != null) {
			focusChangeListener.onFocusChange(view, hasFocus);
		}
	}


	// TextWatcher
	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		// Cancel the adapter's pending get
		((AutocompleteAdapter) getAdapter()).cancelGet();
	}

	@Override
	public void onTextChanged(CharSequence textChars, int start, int lengthBefore, int lengthAfter) {
		// nothing to do here
	}

	@Override
	public void afterTextChanged(Editable editable) {
		final Editable text = getText();
		setClearIconVisible(text != null && text.length() != 0);
	}


	private void init() {
		// A right drawable given in the layout takes precedence over the default resource.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.clear_field);
		}
		// setCompoundDrawables uses the drawable's bounds as they are, so they must be set to its
		// intrinsic size first.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		super.setOnTouchListener(this);
		super.setOnFocusChangeListener(this);
		super.setOnItemClickListener(this);
		addTextChangedListener(this);
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable[] compoundDrawables = getCompoundDrawables();
		Drawable rightDrawableIcon = visible ? clearDrawable : null;
		// Index 2 of the left, top, right, bottom array is the right slot; the other three
		// drawables are kept.
		setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], rightDrawableIcon, compoundDrawables[3]);
	}

	public boolean isUsingFirstResult() {
		return isUsingFirstResult;
	}
}

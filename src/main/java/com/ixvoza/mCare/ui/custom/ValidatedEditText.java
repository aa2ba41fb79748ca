/*
 * A compound input made of an edit text and an error label, each inflated into a ViewStub from a
 * layout chosen by attributes. Validators are read from a dash-separated list of method names,
 * resolved by reflection on ValidationUtils, and paired by position with error messages. validate
 * runs them and copies the message of the first failure into the label. setState then switches the
 * icon, icon size and label visibility, and IMMUTABLE ends all further state changes. The text and
 * focus listeners installed on the edit text stay fixed and forward to replaceable external ones.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.StyleableAttrIds;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.ui.base.MCareEditText;
import com.ixvoza.mCare.ui.base.MCareLinearLayout;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.drawables.EditTextInnerShadowDisabledDrawable;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.ValidationUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ValidatedEditText extends MCareLinearLayout {
	/**
	 * Starts as null and only changes through setState, so it stays null until that is first
	 * called.
	 */
	protected ValidationState state;
	private ErrorVisibilityListener errorVisibilityListener;

	protected MCareEditText editText;
	protected MCareTextView errorTextView;
	protected boolean validateOnFocusLost;
	/**
	 * A HashMap, so validators run in its iteration order and not in the order they were declared
	 * in the attribute.
	 */
	protected Map<Method, String> validators;

	protected int rightIconResId = 0;
	protected OnClickListener rightIconClickListener = null;
	protected TextWatcher externalTextWatcher;

	protected int defaultDrawableWidth;
	protected int defaultDrawableHeight;
	protected int validDrawableWidth;
	protected int validDrawableHeight;

	protected OnFocusChangeListener externalFocusListener;

	/**
	 * Registered once in loadAttributes; setTextWatcher only swaps the delegate, so the forwarding
	 * never has to be re-registered.
	 */
	protected TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (externalTextWatcher != null) {
				externalTextWatcher.beforeTextChanged(s, start, count, after);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (externalTextWatcher != null) {
				externalTextWatcher.onTextChanged(s, start, before, count);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (externalTextWatcher != null) {
				externalTextWatcher.afterTextChanged(s);
			}
		}
	};

	/**
	 * Validation happens before the external listener is called, so that listener already sees the
	 * updated state when focus leaves.
	 */
	protected OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (validateOnFocusLost && !hasFocus) {
				validateAndUpdateState();
			}

			if (externalFocusListener != null) {
				externalFocusListener.onFocusChange(v, hasFocus);
			}
		}
	};

	/**
	 * Used as the click handler of the red cross icon in the INVALID state, so tapping it clears
	 * the input.
	 */
	protected OnClickListener clearClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			editText.setText("");
		}
	};

	/**
	 * This flag only decides whether INVALID shows the label; the visibility listener is told
	 * VISIBLE either way.
	 */
	protected boolean showErrorTextView;

	public ValidatedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs, 0, 0);
	}

	private void notifyErrorVisibility(int visibility) {
		if (errorVisibilityListener != null) {
			errorVisibilityListener.onErrorVisibilityChanged(visibility);
		}
	}

	/**
	 * Names that cannot be resolved are dropped, which shifts the pairing with messages; for "a-b"
	 * with a missing a, one method remains against two messages.
	 */
	private List<Method> parseValidatorMethods(String methods) {
		List<Method> result = new ArrayList<>();

		if (!StringUtils.isEmpty(methods)) {
			String[] validatorsStrings = methods.split("-");
			for (String validatorString : validatorsStrings) {
				Method method = findValidationMethod(validatorString);
				if (method != null) {
					result.add(method);
				}
			}
		}

		return result;
	}

	/**
	 * Message keys take priority and are looked up through Session; literal messages are used only
	 * when no keys are given.
	 */
	private List<String> parseErrorMessages(String errorMessageKey, String errorMessages) {
		List<String> result = new ArrayList<>();

		if (!StringUtils.isEmpty(errorMessageKey)) {
			String[] errorMessageKeys = errorMessageKey.split("-");
			for (String key : errorMessageKeys) {
				result.add(Session.getInstance().getStringOrKey(key));
			}
		} else if (!StringUtils.isEmpty(errorMessages)) {
			String[] messages = errorMessages.split("-");
			result.addAll(Arrays.asList(messages));
		}

		return result;
	}

	/**
	 * A count mismatch, as in the dropped-method case, or an empty side yields an empty map, which
	 * leaves the field without validation; repeated method names collapse into one entry that
	 * keeps the last message.
	 */
	private Map<Method, String> buildValidatorMap(String errorMessageKey, String errorMessages, String method) {
		Map<Method, String> result = new HashMap<>();

		List<Method> methods = parseValidatorMethods(method);
		List<String> messages = parseErrorMessages(errorMessageKey, errorMessages);

		if (!methods.isEmpty() && !messages.isEmpty() && methods.size() == messages.size()) {
			Iterator<Method> methodIterator = methods.iterator();
			Iterator<String> messageIterator = messages.iterator();

			while (methodIterator.hasNext() && messageIterator.hasNext()) {
				result.put(methodIterator.next(), messageIterator.next());
			}
		}

		return result;
	}

	private void loadAttributes(Context context, AttributeSet attrs, int style, int defaultStyle) {
		int errorTextViewResourceId = R.layout.view_validated_edit_text_error_light;
		int editTextResourceId = R.layout.view_validated_edit_text_input_shadowed_phone;
		int paddingEnd = 0;
		int maxLength = 0;
		showErrorTextView = true;
		int marginLeft = 0;
		String hint = null;
		String errorMessages = null;
		String errorMessageKeys = null;
		String validatorMethod = null;
		validators = new HashMap<>();
		validateOnFocusLost = false;
		state = null;

		// The attribute indices follow the order of R.styleable.ValidatedEditText.
		if (attrs != null || style > 0 || defaultStyle > 0) {
			// The defaults assigned above remain in place for any attribute that is missing.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ValidatedEditText, style, defaultStyle);
			errorTextViewResourceId = typedArray.getResourceId(7, errorTextViewResourceId);
			editTextResourceId = typedArray.getResourceId(2, editTextResourceId);
			paddingEnd = typedArray.getDimensionPixelSize(4, paddingEnd);
			marginLeft = typedArray.getDimensionPixelSize(3, marginLeft);
			String hintKey = typedArray.getString(0);
			String defaultHint = typedArray.getString(1);
			errorMessageKeys = typedArray.getString(5);
			errorMessages = typedArray.getString(6);
			maxLength = typedArray.getInt(8, maxLength);
			validatorMethod = typedArray.getString(11);
			showErrorTextView = typedArray.getBoolean(9, showErrorTextView);
			validateOnFocusLost = typedArray.getBoolean(10, validateOnFocusLost);

			// Hint fallback order: the language entry for the key, then the literal default hint,
			// then the raw key itself.
			if (!StringUtils.isEmpty(hintKey)) {
				hint = Session.getInstance().getLanguageEntry(hintKey);
			}

			if (hint == null && !StringUtils.isEmpty(defaultHint)) {
				hint = defaultHint;
			}

			if (hint == null && !StringUtils.isEmpty(hintKey)) {
				hint = hintKey;
			}

			// In the layout editor the validators stay as an empty map.
			if (!isInEditMode()) {
				validators = buildValidatorMap(errorMessageKeys, errorMessages, validatorMethod);
			}

			typedArray.recycle();
		}

		// Each stub's layout resource must be set before inflate(), which replaces the stub with
		// the chosen layout.
		LayoutInflater.from(context).inflate(R.layout.view_validated_edit_text, this, true);

		ViewStub errorTextViewStub = findViewById(R.id.view_validated_edit_text_text_view);
		errorTextViewStub.setLayoutResource(errorTextViewResourceId);

		ViewStub editTextStub = findViewById(R.id.view_validated_edit_text_edit_text);
		editTextStub.setLayoutResource(editTextResourceId);

		errorTextView = (MCareTextView) errorTextViewStub.inflate();
		editText = (MCareEditText) editTextStub.inflate();

		// The label is seeded from the validator map before any validation, and is null when no
		// validators exist.
		errorTextView.setText(getErrorString());

		editText.addTextChangedListener(textWatcher);
		editText.setOnFocusChangeListener(focusChangeListener);
		editText.setHint(hint);

		// A max length of 0 or less adds no filter; otherwise setFilters replaces any filters the
		// inflated layout declared.
		if (maxLength > 0) {
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		}

		((LinearLayout.LayoutParams) editText.getLayoutParams()).rightMargin = paddingEnd;
		((LinearLayout.LayoutParams) editText.getLayoutParams()).leftMargin = marginLeft;

		// Both size pairs start from the inflated edit text's own drawable size; setState applies
		// the valid pair in VALID and INVALID and the default pair in UNDEFINED.
		validDrawableWidth = editText.getDrawableWidthPx();
		validDrawableHeight = editText.getDrawableHeightPx();
		defaultDrawableWidth = validDrawableWidth;
		defaultDrawableHeight = validDrawableHeight;
	}

	/**
	 * Maps a tri-state result to a state: null gives UNDEFINED, true gives VALID and false gives
	 * INVALID.
	 */
	public static ValidationState toValidationState(Boolean valid) {
		if (valid == null) {
			return ValidationState.UNDEFINED;
		} else if (valid) {
			return ValidationState.VALID;
		} else {
			return ValidationState.INVALID;
		}
	}

	/**
	 * Only a public ValidationUtils method taking one String and returning primitive boolean is
	 * accepted; any other match is logged and null is returned.
	 */
	private Method findValidationMethod(String methodName) {
		Method method = null;

		if (!StringUtils.isEmpty(methodName)) {
			try {
				method = ValidationUtils.class.getMethod(methodName, String.class);

				if (method.getReturnType() != Boolean.TYPE) {
					throw new NoSuchMethodException("Invalid return type (expected boolean)");
				}

			} catch (NoSuchMethodException reason) {
				method = null;
				AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Validation method not found in class ValidationUtils [Method name: " + methodName + "]", reason);
			}
		}

		return method;
	}

	public void addTextWatcher(TextWatcher textWatcher) {
		editText.addTextChangedListener(textWatcher);
	}

	public MCareEditText getEditText() {
		return editText;
	}

	/**
	 * Takes the first value in map order, which need not be the first message declared; returns
	 * null when there are no validators.
	 */
	public String getErrorString() {
		String errorString = null;
		LinkedList<String> errorStrings = new LinkedList<>(validators.values());

		if (!errorStrings.isEmpty()) {
			errorString = errorStrings.getFirst();
		}

		return errorString;
	}

	@Override
	public OnFocusChangeListener getOnFocusChangeListener() {
		return externalFocusListener;
	}

	public String getText() {
		return getTextTrimmed(true);
	}

	public TextWatcher getTextWatcher() {
		return externalTextWatcher;
	}

	/**
	 * The getText variant always trims; pass false to get the raw text.
	 */
	public String getTextTrimmed(boolean trim) {
		String text = editText.getText().toString();
		return (text != null && trim) ? text.trim() : text;
	}

	/**
	 * Returns null with no validators, true if all pass, or false at the first failure after
	 * setting its message; a failed invoke keeps the previous validator's result.
	 */
	public Boolean validate() {
		Boolean result = null;

		for (Map.Entry<Method, String> entry : validators.entrySet()) {
			try {
				// The class object is passed as the receiver, which reflection ignores for static
				// methods.
				result = (Boolean) entry.getKey().invoke(ValidationUtils.class, getText());
			} catch (IllegalAccessException reason) {
				AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Could not validate input.", reason);
			} catch (InvocationTargetException reason) {
				AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Could not validate input.", reason);
			}

			if (result != null && !result) {
				errorTextView.setText(entry.getValue());
				break;
			}
		}

		return result;
	}

	public Boolean validateAndUpdateState() {
		Boolean valid = validate();
		// A null result counts as INVALID, so a field with no validators turns invalid whenever
		// this runs.
		setState(Boolean.TRUE.equals(valid) ? ValidationState.VALID : ValidationState.INVALID);
		return valid;
	}

	@Override
	protected void onAttachedToWindow() {
		// A fixed positive width or height set on this wrapper is moved onto the edit text, and
		// the wrapper switches to wrap-content; match-parent and wrap-content values are left as
		// they are.
		ViewGroup.LayoutParams selfLayoutParams = getLayoutParams();
		ViewGroup.LayoutParams editTextLayoutParams = editText.getLayoutParams();

		if (selfLayoutParams.height > 0) {
			editTextLayoutParams.height = selfLayoutParams.height;
			selfLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		if (selfLayoutParams.width > 0) {
			editTextLayoutParams.width = selfLayoutParams.width;
			selfLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		super.onAttachedToWindow();
	}

	@Override
	public void setBackground(Drawable background) {
		// The background goes to the inner edit text once it exists; before that it stays on this
		// layout.
		if (editText == null) {
			super.setBackground(background);
			return;
		}
		editText.setBackground(background);
	}

	public void setEditTextImeOptions(int imeOptions) {
		editText.setImeOptions(imeOptions);
	}

	public void setEditTextPageName(String pageName) {
		editText.setPageName(pageName);
	}

	public void setErrorText(String text) {
		errorTextView.setText(text);
	}

	public void setErrorTextViewVisibilityChangeListener(ErrorVisibilityListener errorVisibilityListener) {
		this.errorVisibilityListener = errorVisibilityListener;
	}

	public void setInputType(int inputType) {
		editText.setInputType(inputType);
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener focusChangeListener) {
		// Keeps the widget's own focus listener in place on the edit text; the given listener is
		// only stored and then called by focusChangeListener.
		externalFocusListener = focusChangeListener;
	}

	public void setOnKeyboardListener(MCareEditText.KeyboardListener keyboardListener) {
		editText.setOnKeyboardListener(keyboardListener);
	}

	public void setOnRightIconClickListener(OnClickListener onClickListener) {
		this.rightIconClickListener = onClickListener;
		editText.setCustomOnRightIconClickListener(onClickListener);
	}

	public void setOnSelectionChangedListener(MCareEditText.SelectionListener listener) {
		editText.setOnSelectionChangedListener(listener);
	}

	/**
	 * The icon and click listener are stored so that UNDEFINED can restore them, and the clear
	 * button is turned off.
	 */
	public void setRightIcon(int rightIconResId) {
		this.rightIconResId = rightIconResId;
		editText.setDrawableRightResId(rightIconResId);
		editText.setHasClearButton(false);
	}

	public void setSelection(int location) {
		editText.setSelection(location);
	}

	public void setShowErrorTextView(boolean showErrorTextView) {
		this.showErrorTextView = showErrorTextView;
	}

	/**
	 * newState must not be null, because switching on null throws; once the state is IMMUTABLE,
	 * every later call does nothing.
	 */
	public void setState(ValidationState newState) {
		// If state is not immutable do changes.
		if (state != ValidationState.IMMUTABLE) {
			// Change state.
			switch (newState) {
				case VALID:
					editText.setValidatable(true);
					editText.setValid(true);
					editText.setDrawableWidthPx(validDrawableWidth);
					editText.setDrawableHeightPx(validDrawableHeight);
					// The checkmark gets no click listener; only INVALID makes the icon clickable,
					// and there it clears the text.
					editText.setRightIcon(R.drawable.ic_checkmark_green_inverted, null);
					state = ValidationState.VALID;
					errorTextView.setVisibility(GONE);
					notifyErrorVisibility(GONE);
					break;
				case INVALID:
					editText.setValidatable(true);
					editText.setValid(false);
					editText.setDrawableWidthPx(validDrawableWidth);
					editText.setDrawableHeightPx(validDrawableHeight);
					editText.setRightIcon(R.drawable.ic_cross_red_inverted, clearClickListener);
					state = ValidationState.INVALID;
					if (showErrorTextView) {
						errorTextView.setVisibility(VISIBLE);
					}
					// The listener hears VISIBLE even when showErrorTextView keeps the label
					// hidden.
					notifyErrorVisibility(VISIBLE);
					break;
				case UNDEFINED:
					editText.setValid(false);
					editText.setValidatable(false);
					editText.setDrawableWidthPx(defaultDrawableWidth);
					editText.setDrawableHeightPx(defaultDrawableHeight);
					// Restores the caller's icon and listener, and the default drawable size, from
					// setRightIcon and setOnRightIconClickListener.
					editText.setRightIcon(rightIconResId, rightIconClickListener);
					state = ValidationState.UNDEFINED;
					errorTextView.setVisibility(GONE);
					notifyErrorVisibility(GONE);
					break;
				case IMMUTABLE:
					// The edit text stops taking focus and loses its right icon; nothing shown
					// switches these back, because IMMUTABLE blocks all further changes.
					editText.setBackground(new EditTextInnerShadowDisabledDrawable(getContext()));
					editText.setFocusable(false);
					editText.setRightIcon(0, null);
					state = ValidationState.IMMUTABLE;
					errorTextView.setVisibility(GONE);
					notifyErrorVisibility(GONE);
					break;
			}
		}
	}

	public void setText(CharSequence text) {
		editText.setText(text);
	}

	public void setTextWatcher(TextWatcher textWatcher) {
		externalTextWatcher = textWatcher;
	}

	public enum ValidationState {
		VALID, INVALID, UNDEFINED, IMMUTABLE
	}

	/**
	 * Receives GONE or VISIBLE from setState on every state change except a blocked one.
	 */
	public interface ErrorVisibilityListener {
		void onErrorVisibilityChanged(int errorVisibility);
	}
}

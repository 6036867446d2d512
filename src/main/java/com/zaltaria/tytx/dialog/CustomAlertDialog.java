/*
 * Shows a themed dialog built from one fixed layout that has a title bar, a message, a custom
 * content area and up to two buttons. init inflates the layout and hides the message, the button
 * row and both buttons; each setter shows the part it fills, so the dialog shows only what the
 * caller set. The setContentView overrides add views into the custom area instead of replacing the
 * layout. Button listeners are wrapped so a click runs the caller's listener and then dismisses,
 * and dismiss does nothing while the hosting Activity is finishing or the dialog is not showing.
 */
package com.zaltaria.tytx.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zaltaria.tytx.R;

public class CustomAlertDialog extends Dialog {
	private ViewGroup mCustomViewContainer;

	private ViewGroup mTitleContainer;

	private TextView mTitle;

	private TextView mMessage;

	private ViewGroup mOperationButtonContainer;

	private Button mNegativeButton;

	private Button mPositiveButton;

	public CustomAlertDialog(Context context) {
		this(context, R.style.custom_dialog_style);
	}

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
		// requestWindowFeature has to run before any content is set, and init sets the content
		// next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
	}

	private void init() {
		View view = android.view.View.inflate(getContext(),
				R.layout.dialog_custom_alertdialog_two, null);
		// Calls the superclass directly because this class's setContentView adds into
		// mCustomViewContainer, which is still null at this point.
		super.setContentView(view);
		ViewGroup root = (ViewGroup) view.findViewById(R.id.dialog_main);
		mCustomViewContainer = (ViewGroup) view
				.findViewById(R.id.dialog_custom_view_container);
		mTitleContainer = (ViewGroup) view
				.findViewById(R.id.dialog_title_container);
		mTitle = (TextView) view.findViewById(R.id.dialog_title);
		mMessage = (TextView) view.findViewById(R.id.dialog_message);
		mOperationButtonContainer = (ViewGroup) view
				.findViewById(R.id.dialog_operation_button_container);
		mNegativeButton = (Button) view.findViewById(R.id.dialog_negative_button);
		mPositiveButton = (Button) view.findViewById(R.id.dialog_positive_button);
		// The optional parts start hidden; setMessage and the button setters make them visible.
		mMessage.setVisibility(View.GONE);
		mOperationButtonContainer.setVisibility(View.GONE);
		mNegativeButton.setVisibility(View.GONE);
		mPositiveButton.setVisibility(View.GONE);
	}
	/**
	 * 不显示cancle按钮
	 */
	public void setNegativeButtonGone(){
		// Hides only the negative button and gives the positive button a different background
		// drawable; the button row keeps its visibility.
		mNegativeButton.setVisibility(View.GONE);
		mPositiveButton.setBackgroundResource(R.drawable.rounded_corners_pop_right_left);
	}
	

	@Override
	public void setContentView(int layoutResID) {
		View view = android.view.View.inflate(getContext(), layoutResID, null);
		// Views are appended, so each call adds one more view to the container.
		mCustomViewContainer.addView(view);
	}

	@Override
	public void setContentView(View view) {
		mCustomViewContainer.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mCustomViewContainer.addView(view, params);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitleContainer.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}

	public void setIcon(int resId) {
		setIcon(getContext().getResources().getDrawable(resId));
	}

	public void setIcon(Drawable icon) {
		mTitleContainer.setVisibility(View.VISIBLE);
	}

	public void setMessage(int textId) {
		setMessage(getContext().getString(textId));
	}

	public void setMessage(CharSequence message) {
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setText(message);
	}

	public void setNegativeName(CharSequence text) {
		mOperationButtonContainer.setVisibility(View.VISIBLE);
		mNegativeButton.setVisibility(View.VISIBLE);
		// A null or empty text falls back to the text_dialog_cancle string.
		mNegativeButton.setText(TextUtils.isEmpty(text) ? getContext().getString(R.string.text_dialog_cancle) : text);
		
	}

	public void setNegativeName(int textId) {
		// A resource id of 0 becomes null, which selects the default text.
		setNegativeName(textId == 0 ? null : getContext().getString(textId));
	}

	public void setNegativeClickListener(View.OnClickListener listener) {
		mOperationButtonContainer.setVisibility(View.VISIBLE);
		mNegativeButton.setVisibility(View.VISIBLE);
		// The wrapper dismisses the dialog after the listener has run.
		mNegativeButton.setOnClickListener(new OperationButtonClickListener(
				listener));
	}

	public void setPositiveName(CharSequence text) {
		mOperationButtonContainer.setVisibility(View.VISIBLE);
		mPositiveButton.setVisibility(View.VISIBLE);
		mPositiveButton.setText(TextUtils.isEmpty(text) ? getContext().getString(R.string.text_dialog_cancle) : text);
		
	}

	public void setPositiveName(int textId) {
		setPositiveName(textId == 0 ? null : getContext().getString(textId));
	}

	public void setPositiveClickListener(View.OnClickListener listener) {
		mOperationButtonContainer.setVisibility(View.VISIBLE);
		mPositiveButton.setVisibility(View.VISIBLE);
		mPositiveButton.setOnClickListener(new OperationButtonClickListener(
				listener));
	}

	@Override
	public void dismiss() {
		Context context = getContext();
		// Returns early while the Activity is finishing, and only dismisses a dialog that is
		// showing, so repeated calls do nothing.
		if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		}
		if (isShowing()) {
			super.dismiss();
		}

	}

	/**
	 * Runs the wrapped listener if there is one, then dismisses; with a null listener the click
	 * still closes the dialog.
	 */
	class OperationButtonClickListener implements View.OnClickListener {

		private View.OnClickListener listener;

		public OperationButtonClickListener(View.OnClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onClick(v);
			}
			dismiss();
		}

	}

}

package com.youku.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.youku.lib.R;

/**
 * This class extends from the Dialog class.<br>
 * This dialog can show Message, Title, Callback, Neutral Button<br>
 */
public class BaseDialog extends Dialog {

	/**
	 * Button text resource ids. They are static, so every dialog instance shares them, and 0 keeps
	 * that button hidden in onCreate.
	 */
	public static int btnStrId1;
	
	public static int btnStrId2;
	
	public static int btnStrId3;
	
	/**
	 * Bound in onCreate and null until then. They are static, so they always point at the buttons
	 * of the most recently created dialog.
	 */
	public static Button button1;
	
	public static Button button2;
	
	public static Button button3;
	
	/**
	 * B1, B2 and B3 pick a button for setGray. requestFocus uses -1, -2 and -3 instead.
	 */
	public static final int B_DEFAULT = -1;
	
	public static final int B1=1;
	
	public static final int B2=2;
	
	public static final int B3=3;
	
	/**
	 * Read by SelectDialog after show() to choose the focused button.
	 */
	public static int focus = B_DEFAULT;

	/** Whether the dialog can be cancelled, default: false */
	public static boolean cancelable = false;

	/**
	 * layout resources id
	 */
	protected static int layout_dialog;

	private View.OnClickListener neutralListener;

	private View.OnClickListener positiveListener;

	private View.OnClickListener negativeListener;

	private String message;

	private String title;
	
	private Context context;

	/**
	 * Static, so the setting applies to every dialog shown later.
	 */
	public static void cancelable(boolean Cancelable) {
		cancelable = Cancelable;
	}

	public static void setFocus(int Focus) {
		focus = Focus;
	}

	public BaseDialog(Context context,int theme,int dialogLayout) {
		super(context,theme);
		// The layout is static, so the most recently constructed dialog's layout is used by every
		// later onCreate.
		layout_dialog = dialogLayout;
		this.context = context;
	}

	@Override
	protected void onStop() {
	}
	/**
	 * Set message of the dialog. Message support by resource id.
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessage(int messageId) {
		// Resolved immediately, so the id must be a valid string resource of this context.
		this.message = context.getString(messageId);
	}

	/**
	 * Set title of the dialog. Title can support by resource id.
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void setTitle(int titleId) {
		this.title = context.getString(titleId);
	}
	/**
	 * Add a Button to a ButtonGroup in a Dialog.
	 * 
	 * @param strId
	 *            The resource id of the text for the Button
	 * @param ls
	 *            A click listener for the Button, {@code null} if no
	 *            response desired.
	 */
	public void setButton1(int strId, final View.OnClickListener ls) {
		setNeutralButton(strId, ls);
	}

	/**
	 * Add a Button to a ButtonGroup in a Dialog.
	 * 
	 * @param strId
	 *            The resource id of the text for the Button
	 * @param ls
	 *            A click listener for the Button, {@code null} if no
	 *            response desired.
	 */
	public void setButton2(int strId, final View.OnClickListener ls) {
		setPositiveButton(strId, ls);
	}

	/**
	 * Add a Button to a ButtonGroup in a Dialog.
	 * 
	 * @param strId
	 *            The resource id of the text for the Button
	 * @param ls
	 *            A click listener for the Button, {@code null} if no
	 *            response desired.
	 */
	public void setButton3(int strId, View.OnClickListener ls) {
		setNegativeButton(strId, ls);
	}

	/**
	 * Add a Button to a ButtonGroup in a Dialog.
	 * 
	 * @param strId
	 *            The resource id of the text for the Button
	 * @param ls
	 *            A click listener for the Button, {@code null} if no
	 *            response desired.
	 */
	public void setNeutralButton(int strId, View.OnClickListener ls) {
		btnStrId1 = strId;
		neutralListener = ls;
	}

	/**
	 * Add a Button to a ButtonGroup in a Dialog.
	 * 
	 * @param strId
	 *            The resource id of the text for the Button
	 * @param ls
	 *            A click listener for the Button, {@code null} if no
	 *            response desired.
	 */
	public void setPositiveButton(int strId, View.OnClickListener ls) {
		btnStrId2 = strId;
		positiveListener = ls;
	}

	/**
	 * Add a Button to a ButtonGroup in a Dialog.
	 * 
	 * @param strId
	 *            The resource id of the text for the Button
	 * @param ls
	 *            A click listener for the Button, {@code null} if no
	 *            response desired.
	 */
	public void setNegativeButton(int strId, View.OnClickListener ls) {
		btnStrId3 = strId;
		negativeListener = ls;
	}
	
	/**
	 * Codes are B_DEFAULT (-1) for button1, -2 for button2 and -3 for button3. A button that has
	 * not been bound yet is skipped, and any other code does nothing.
	 */
	public void requestFocus(int focus) {
	    switch (focus) {
            case B_DEFAULT:
                if (button1 != null) {
                    button1.setFocusable(true);
                    button1.requestFocus();
                }
                break;
            case -2:
                if (button2 != null) {
                    button2.setFocusable(true);
                    button2.requestFocus();
                }
                break;
            case -3:
                if (button3 != null) {
                    button3.setFocusable(true);
                    button3.requestFocus();
                }
                break;
            default:
                break;
        }
	}
	
	/**
	 * SelectDialog passes -1, -2 or -3 to identify the clicked button.
	 */
	public interface ButtonCallback{
		void callback(int btnStrId);
	}
	public interface Callback{
		void callback();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before any findViewById below.
		setContentView(layout_dialog);

		// Title and message views are shown only when a value was set. Otherwise they keep the
		// layout's own visibility.
		if (title != null) {
			TextView titleView = (TextView) findViewById(R.id.title);
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		if (message != null) {
			TextView messageView = (TextView) findViewById(R.id.message);
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		}
		// A text id of 0 means the button was never configured and stays as the layout declares
		// it.
		if(btnStrId1 != 0){
			button1 = (Button) findViewById(R.id.button1);
			button1.setVisibility(View.VISIBLE);
			button1.setText(context.getString(btnStrId1));
			// With a null listener the button is shown but has no click handler of its own.
			if (neutralListener != null) {
				button1.setOnClickListener(neutralListener);
			}
		}
		if(btnStrId2 != 0){
			button2 = (Button) findViewById(R.id.button2);
			button2.setVisibility(View.VISIBLE);
			button2.setText(context.getString(btnStrId2));
			if (positiveListener != null) {
				button2.setOnClickListener(positiveListener);
			}
		}
		if(btnStrId3 != 0){
			button3 = (Button) findViewById(R.id.button3);
			button3.setVisibility(View.VISIBLE);
			button3.setText(context.getString(btnStrId3));
			if (negativeListener != null) {
				button3.setOnClickListener(negativeListener);
			}
		}
	}

	/**
	 * Call only after show(), which runs onCreate and binds the buttons. Any value other than B1,
	 * B2 or B3 is ignored.
	 */
	public void setGray(int which) {
		ColorStateList csl = context.getResources().getColorStateList(
				R.color.common_btn_textcolor_grey_dialog);
		switch (which) {
		case B1:
			button1.setBackgroundResource(R.drawable.selector_common_btn_grey_dialog);
			if (csl != null)
				button1.setTextColor(csl);
			break;
		case B2:
			button2.setBackgroundResource(R.drawable.selector_common_btn_grey_dialog);
			if (csl != null)
				button2.setTextColor(csl);
			break;
		case B3:
			button3.setBackgroundResource(R.drawable.selector_common_btn_grey_dialog);
			if (csl != null)
				button3.setTextColor(csl);
			break;
		default:
			break;
		}
	}
}

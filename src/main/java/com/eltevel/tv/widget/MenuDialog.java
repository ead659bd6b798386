/*
 * Shows one button per TinyMenu item and gives each button the item's id. A click passes that id
 * to an optional listener and then dismisses the dialog. Releasing the menu key also closes it.
 */
package com.eltevel.tv.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eltevel.tv.R;
import com.eltevel.tv.ui.activity.BaseActivity;

public class MenuDialog extends Dialog implements View.OnClickListener {

	public interface OnTinyMenutItemClickListener {
		void onTinyMentItemClick(int itemId);
	}

	private BaseActivity.TinyMenu mMenu;
	private LinearLayout mContainer;

	private OnTinyMenutItemClickListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI() {

		ViewGroup vp = (ViewGroup) android.view.View.inflate(getContext(),
				R.layout.dialog_menu, null);
		mContainer = (LinearLayout) vp.findViewById(R.id.menu_item_container);

		// Each item layout is inflated separately, and its placeholder button takes the item's id
		// so onClick can report the chosen item through v.getId(). mMenu must be non-null here,
		// since it is set only by the constructor.
		for (BaseActivity.TinyMenuItem item : mMenu.all()) {
			View v = android.view.View.inflate(getContext(),
					R.layout.dialog_menu_item, null);
			Button itemV = (Button) v.findViewById(R.id.temp_id);
			itemV.setId(item.getId());
			itemV.setText(item.getTitle());
			itemV.setOnClickListener(this);
			mContainer.addView(v);
		}
		setContentView(vp);
	}

	public MenuDialog(Context context, BaseActivity.TinyMenu menu) {
		this(context, menu, 0);
	}

	public MenuDialog(Context context, BaseActivity.TinyMenu menu, int theme) {
		super(context, theme);
		this.mMenu = menu;
	}

	public MenuDialog setOnTinyMenutItemClickListener(
			OnTinyMenutItemClickListener l) {
		this.mListener = l;
		return this;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Starts as true, so a Menu key release, or an exception thrown before super returns,
		// counts as handled.
		boolean val = true;
		try {
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
					&& event.getAction() == KeyEvent.ACTION_UP) {
				dismiss();
			} else {
				val = super.dispatchKeyEvent(event);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null)
			mListener.onTinyMentItemClick(v.getId());
		dismiss();
	}
}

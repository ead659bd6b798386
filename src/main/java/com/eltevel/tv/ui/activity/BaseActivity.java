/*
 * Gives every screen the same MENU behaviour. Each release of MENU builds a new TinyMenu, lets
 * onCreateTinyMenu fill it, and shows a MenuDialog only if the menu holds items. A chosen item
 * comes back by id to onTinyMenuItemClick, which subclasses override together with
 * onCreateTinyMenu to add their own entries. onResume also records the screen as the shared
 * current context.
 */
package com.eltevel.tv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.widget.MenuDialog;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.lib.util.YoukuUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the app's screens: keeps the screen as the current context,
 * and opens the tiny menu on MENU (items from onCreateTinyMenu, clicks to onTinyMenuItemClick).
 */
public class BaseActivity extends TVBaseActivity {

	/** Tiny menu item ids of the default menu. */
	private static final int MENU_SEARCH = 1;
	private static final int MENU_HISTORY = 2;

	/** The last focused cell of a paged grid and its index. */
	public static class FocusView {
		public View focusView;
		public int selectIndex;
	}

	public static class TinyMenuItem {
		private final int id;
		private final String title;

		public TinyMenuItem(int id, String title) {
			this.id = id;
			this.title = title;
		}

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}
	}

	public static class TinyMenu {
		private final List<TinyMenuItem> items = new ArrayList<TinyMenuItem>();

		public void addItem(int id, String title) {
			items.add(new TinyMenuItem(id, title));
		}

		/**
		 * Removes every item with that id, not just the first; the iterator's own remove avoids a
		 * ConcurrentModificationException inside the loop.
		 */
		public void remove(int id) {
			Iterator<TinyMenuItem> it = items.iterator();
			while (it.hasNext()) {
				if (it.next().getId() == id) {
					it.remove();
				}
			}
		}

		/**
		 * Returns the live list, so changes made through it show in the menu.
		 */
		public List<TinyMenuItem> all() {
			return items;
		}
	}

	protected FocusView mFocusView = new FocusView();

	@Override
	protected void onResume() {
		super.onResume();
		// A weak reference, so the shared context does not keep a finished screen in memory.
		YoukuUtil.gCurrentContext = new WeakReference<Context>(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			TinyMenu menu = new TinyMenu();
			onCreateTinyMenu(menu);
			if (!menu.all().isEmpty()) {
				new MenuDialog(this, menu, R.style.YoukuTVDialog).setOnTinyMenutItemClickListener(
						new MenuDialog.OnTinyMenutItemClickListener() {
							@Override
							public void onTinyMentItemClick(int itemId) {
								onTinyMenuItemClick(itemId);
							}
						}).show();
			}
			// MENU is consumed even when the menu is empty, so it never reaches the base class.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	protected void onCreateTinyMenu(TinyMenu menu) {
		menu.addItem(MENU_SEARCH, getString(R.string.lib_menu_search));
		menu.addItem(MENU_HISTORY, getString(R.string.lib_menu_history));
	}

	/**
	 * Ids other than the two defaults start nothing, so a subclass that handles its own ids can
	 * pass the rest here.
	 */
	protected void onTinyMenuItemClick(int itemId) {
		Intent intent = new Intent();
		switch (itemId) {
		case MENU_SEARCH:
			intent.setClass(this, SearchActivity.class);
			break;
		case MENU_HISTORY:
			intent.setClass(this, HistoryActivity.class);
			break;
		default:
			return;
		}
		Youku.startActivity(this, intent);
	}
}

/*
 * Gives a player part first pick of each remote key; its single int answer packs both whether the
 * key was used and a request to show or hide the part.
 */
package com.youku.lib.util;

import android.view.KeyEvent;

/**
 * A part of the player that takes the remote's keys first. The result's low nibble asks the
 * player to show (5) or hide (6) that part; a high nibble of 0xF0 means the key was not used.
 */
public interface KeyEventListener {
	int OnKeyEvent(int keyCode, KeyEvent event);
}

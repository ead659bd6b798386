/*
 * The values run 0, 1 and 2 without gaps, so they index the registered layouts directly; a new
 * type takes 3.
 */
package com.eltevel.tv.ui.adapter;

/**
 * Row types of the vertical page lists; each is the index of the row layout the list registers
 * (AddType) in the same order: head, horizontal posters, vertical posters.
 */
public class TypeConfig {

	public static final int TYPE_HEAD = 0;

	public static final int TYPE_BODY_HORIZONTAL = 1;

	public static final int TYPE_BODY_VERTICAL = 2;
}

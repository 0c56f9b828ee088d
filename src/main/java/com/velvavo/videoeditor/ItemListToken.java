package com.velvavo.videoeditor;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import unnamed.EditorItem;

// Gson type token for the editor's item list.
class ItemListToken extends TypeToken<ArrayList<EditorItem>> {
	final Editor outer;

	/**
	 * Gson reads the element type from the superclass; outer plays no part.
	 */
	public ItemListToken(Editor outer) {
		this.outer = outer;
	}
}

package com.braretix.mobile.assistant.domain;

/**
 * One entry of a function menu: its id and the text shown.
 */
public class FunctionMenuItem {

	private int id;
	private String text;

	/**
	 * Both fields are fixed once the item is built, since there are no setters.
	 */
	public FunctionMenuItem(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

}

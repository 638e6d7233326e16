package com.elvalio.itelmobiledialer.dialer;

/**
 * One cell of the More page. The id is the screen the cell opens, so a new item is one line.
 */
final class MenuItem2 {
	final int icon;
	final int title;
	final Class<?> id;

	MenuItem2(int icon, int title, Class<?> id) {
		this.icon = icon;
		this.title = title;
		this.id = id;
	}
}

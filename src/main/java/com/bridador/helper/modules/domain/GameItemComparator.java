/*
 * Orders GameItems by title using a Chinese-locale collator.
 */
package com.bridador.helper.modules.domain;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 按游戏名称排序
 */
public class GameItemComparator implements Comparator<GameItem> {

	/**
	 * The Collator ranks Chinese titles by locale collation rules instead of raw char codes.
	 */
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(GameItem lhs, GameItem rhs) {
		return collator.compare(lhs.getTitle(), rhs.getTitle());
	}
}

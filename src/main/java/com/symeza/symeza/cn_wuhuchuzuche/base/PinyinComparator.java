/*
 * Orders country items by their letter string, then by their names turned into pinyin through
 * pinyin4j. Each character uses its first reading, and characters with no reading are kept as they
 * are. Both steps use plain, case-sensitive String order.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 先按首字母, 再按名称的拼音排序
 */
public class PinyinComparator implements Comparator<LetterSlideBarContent> {

	@Override
	public int compare(LetterSlideBarContent o1, LetterSlideBarContent o2) {
		int r = o1.getLetter().compareTo(o2.getLetter());
		if (r != 0) {
			return r;
		}
		return toPinyin(o1.getName()).compareTo(toPinyin(o2.getName()));
	}

	private String toPinyin(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
			if (py != null && py.length > 0) {
				sb.append(py[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

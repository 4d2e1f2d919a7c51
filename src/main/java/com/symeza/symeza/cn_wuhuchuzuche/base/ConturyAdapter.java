/*
 * Backs a country list and acts as the SectionIndexer for LetterSlideBar. Rows appear in the order
 * of the given list, which the adapter never reorders. A row shows its letter header only when its
 * letter differs from the row before, so the list must already be grouped by letter, as
 * PinyinComparator sorting gives. Sections are the character codes of each item's first letter,
 * not indices into getSections.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;

/**
 * 国家列表, 每个字母的第一行显示字母标题
 */
public class ConturyAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<LetterSlideBarContent> list;

	public ConturyAdapter(Context context, List<LetterSlideBarContent> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused as they are, so both branches below set the letter's
			// visibility explicitly.
			convertView = LayoutInflater.from(context).inflate(R.layout.select_contury_item, null);
		}
		LetterSlideBarContent content = list.get(position);
		TextView letter = (TextView) convertView.findViewById(R.id.contury_letter);
		if (position == 0 || !content.getLetter().equals(list.get(position - 1).getLetter())) {
			letter.setText(content.getLetter());
			letter.setVisibility(View.VISIBLE);
		} else {
			letter.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.contury_name)).setText(content.getName());
		((TextView) convertView.findViewById(R.id.contury_code)).setText("+" + content.getCode());
		return convertView;
	}

	/**
	 * 第一个首字母为 section 的行, 没有则返回 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			// section is compared as a char code, for example 'C' is 67; the scan is linear and
			// returns the first match.
			if (list.get(i).getLetter().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).getLetter().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}

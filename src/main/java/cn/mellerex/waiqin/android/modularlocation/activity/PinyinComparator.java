/*
 * Orders contacts by the uppercased first character of pinyinFullName, placing "#" entries after
 * all others.
 */
package cn.mellerex.waiqin.android.modularlocation.activity;

import cn.mellerex.common.library.contact.dto.ContactUserDto;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContactUserDto> {

	public int compare(ContactUserDto o1, ContactUserDto o2) {
		String catalog1 = o1.pinyinFullName.substring(0, 1).toUpperCase();
		String catalog2 = o2.pinyinFullName.substring(0, 1).toUpperCase();
		 
		// pinyinFullName must be non-empty. Other first characters compare in String order, so "A"
		// precedes "B", and equal characters return 0.
		int flag = 1;
		if(catalog1.equals("#") && catalog2.equals("#")){
			flag = 0;
		}else if(catalog2.equals("#")){
			flag = -1;
		}else if(catalog1.equals("#")){
			flag = 1;
		}else{
			flag = catalog1.compareTo(catalog2);
		}
		return flag;
	}
}

/*
 * Adds to the shared view-setup contract a callback for removing a given list of contact users.
 */
package cn.mellerex.waiqin.android.modularlocation.dto;

import cn.mellerex.common.library.baseinterface.IBaseMethod;
import cn.mellerex.common.library.contact.dto.ContactUserDto;

import java.util.List;

public interface IEmp extends IBaseMethod {
	void deleteEmp(List<ContactUserDto> cudList);
}

/*
 * Wraps the employee trajectory reply so that its locationList can be unwrapped by the caller.
 */
package cn.mellerex.waiqin.android.modularlocation.dto;

import java.io.Serializable;
import java.util.List;

public class EmpTrajectoryDto implements Serializable
{
	public List<LastLocationDto> locationList;
}

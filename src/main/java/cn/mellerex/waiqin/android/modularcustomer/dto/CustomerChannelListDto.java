/*
 * Serializable wrapper for a channel list. The list starts empty, so callers can add to it without
 * a null check.
 */
package cn.mellerex.waiqin.android.modularcustomer.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerChannelListDto implements Serializable{
    public List<FileBean> customerChannelList = new ArrayList<FileBean>();
}

/*
 * Wrapper for a customer list that starts empty; unlike the other wrappers here, it is not
 * Serializable.
 */
package cn.mellerex.waiqin.android.modularcustomer.dto;

import java.util.ArrayList;
import java.util.List;

public class CustomerListDto {
    public List<CustomersDto> customerList = new ArrayList<>();
}

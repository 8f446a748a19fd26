/*
 * Gathers action name strings in one class, so other code can use one shared value instead of
 * repeating the literal.
 */
package cn.mellerex.waiqin.android.workassistcommon.common;

public class ModularActionConstant {
    

    public static final String  LOCATION_HELP_ACTION="location_help.action";
    
    /**
     * Two values are package-style names and the rest are short snake_case words; code that
     * matches on them must use the exact string.
     */
    public static final String  MODULAR_PREDEFINED_GROUP_ACTION="cn.mellerex.modular.qchat";
    
    public static final String  MODULAR_CONTACT_ACTION="cn.mellerex.modularcontact";
    
    public static final String CUSTOMER_LIST_TO_MAIN_ACTION = "customer_list_to_main_action";

    public static final String CUSTOMER_LIST_TO_MAP_ACTION = "customer_list_to_map_action";

    public static final String CUSTOMER_UPDATE_LIST_ACTION = "customer_update_list_action";
    
    public static final String LOCATION_CHANGE_TIME_ACTION = "location_change_time_action";
    
    
}

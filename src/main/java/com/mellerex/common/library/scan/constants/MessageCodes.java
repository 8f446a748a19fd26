package com.mellerex.common.library.scan.constants;

/** Message Codes*/
public interface MessageCodes {

	/**success message*/
	int SUCCESS = 0;

	/**error message*/
	/**reason error*/
	int ERROR_REASON = 1;

	/**session is not regular*/
	int ERROR_SESSION_TIME_OUT = 2;

	/**unknown message*/
	int ERROR_UNKNOWN_MSG = 3;

	/**
	 * Order codes start at 100 so they never collide with the result codes 0 to 3 above.
	 */
	int ORDER_REFRESH_VIEW = 100;
	int ORDER_REFRESH_PHOTO = 101;
	int ORDER_REFRESH_CLOCK = 102;
	int ORDER_CHECK_SUM = 103;
	int ORDER_REFRESH_ADDRESS = 104;

	/**
	 * Keep 105 and 106 distinct from the order codes; one int cannot carry two meanings.
	 */
	int SCANNIN_GREQUEST_CODE = 105;

	int UPLOAD_GREQUEST_CODE = 106;
}

/*
 * Declares an empty public class with no fields or methods.
 */
package cn.mellerex.common.library.http;

public class MySyncHttpClient {
}

/*
 * Default timeout in seconds and protocol version applied by RbspService, plus method name strings
 * for requests.
 */
package com.quatedex.node.adapter.comm;

public class RbspConsts {
    public static final String TIMEOUT = "60";
    public static final String VERSION = "02";
    public static final String METHOD_QUERY = "Query";
    public static final String METHOD_PAGEQUERY = "PageQuery";
    public static final String METHOD_EXCHANGE_ARRAY = "PutExchangeInfo";
    public static final String METHOD_EXCHANGE_XML = "PutXMLInfo";
    public static final String METHOD_TRACKING = "RequestInfoTracking";
    public static final String METHOD_MATCHING = "SubmitDataMatching";
}

package com.quatedex.node.adapter.comm;

/**
 * 常量信息
 * 
 */
public class RbspConsts {
	
	/**
	 * 通用超时时间
	 */
	public final static String TIMEOUT = "60";
	
	/**
	 * 通用协议版本
	 */
	public final static String VERSION = "02";
	
	/**
	 * 查询方法
	 */
	public final static String METHOD_QUERY = "Query";
	
	/**
	 * 分页查询方法
	 */
	public final static String METHOD_PAGEQUERY = "PageQuery";
	
	/**
	 * 明文交换方法
	 */
	public final static String METHOD_EXCHANGE_ARRAY = "PutExchangeInfo";
	
	/**
	 * 报文交换方法
	 */
	public final static String METHOD_EXCHANGE_XML = "PutXMLInfo";
		
	/**
	 * 信息跟踪方法
	 */
	public final static String METHOD_TRACKING = "RequestInfoTracking";
	
	/**
	 * 数据碰撞方法（碰撞结果回调）
	 */
	public final static String METHOD_MATCHING = "SubmitDataMatching";
	
	/**
	 * 开启
	 */
	public final static String METHOD_START = "Start";
	
	/**
	 * 关闭
	 */
	public final static String METHOD_STOP = "Stop";

}

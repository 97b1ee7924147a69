package com.quatedex.node.adapter.comm;

import com.quatedex.node.adapter.info.SafeParam;
import com.quatedex.pci.exception.InvokeServiceException;

/**
 * RBSP协议服务请求发送工具类
  
 */

public interface IAdapterSend { 

	
	/**
	 * 功能描述：接口转换为底层调用
	 * 
	 * @param param
	 *            请求参数
	 * @param user
	 *            用户
	 * @return 返回的响应报文
	 * @throws InvokeServiceException
	 *             调用异常，包含异常信息及原始异常
	 */
	public String sendService(RequestContext param, SafeParam user) throws InvokeServiceException ;

}

/*
 * Represents one request on an RbspService: invoke writes the URL, method and parameters into the
 * service's RequestContext. It then passes that context to CommonAdapterSend, both as the
 * constructor argument and as the parameter sent, along with the service's user.
 */
package com.quatedex.node.adapter.comm;

import com.quatedex.pci.exception.InvokeServiceException;

import java.util.Map;

/**
 * 一次服务调用，由RbspService.createCall()创建
 */
public class RbspCall {

	private RbspService service;

	public RbspCall(RbspService service) {
		this.service = service;
	}

	/**
	 * 调用服务
	 * 
	 * @param url
	 *            节点地址
	 * @param method
	 *            方法名(RbspConsts.METHOD_*)
	 * @param params
	 *            方法参数
	 * @return 返回的响应报文
	 * @throws InvokeServiceException
	 */
	public String invoke(String url, String method, Map<String, Object> params)
			throws InvokeServiceException {
		RequestContext context = service.getContext();
		context.setDestUrl(url);
		context.setMethod(method);
		context.setParams(params);
		return new CommonAdapterSend(context).sendService(context, service.getUser());
	}
}

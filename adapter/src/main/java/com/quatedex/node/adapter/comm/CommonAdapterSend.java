/*
 * Adapts a RequestContext into an RBSP request and sends it. verify requires a method name and a
 * well-formed receiver ID. sendTask renders the request with createXML, which adds Name and Items
 * under the common header, each item through a template picked by its value's class. It then wraps
 * the bytes in a subtask, builds a send Parameter, and submits both under the caller's task ID,
 * which the base class then polls with. The method name GetAccessToken switches both the subtask
 * type and the parameter message type to reverse proxy.
 */
package com.quatedex.node.adapter.comm;

import com.quatedex.node.adapter.AbstratorAdapterSend;
import com.quatedex.node.adapter.info.BaseParam;
import com.quatedex.node.adapter.info.SafeParam;
import com.quatedex.node.adapter.template.ItemTemplate;
import com.quatedex.node.adapter.template.TemplateFactory;
import com.quatedex.node.adapter.utils.CheckParam;
import com.quatedex.pci.api.ISendReceiveTask;
import com.quatedex.pci.api.Parameter;
import com.quatedex.pci.api.TaskFactory;
import com.quatedex.pci.exception.InvokeServiceException;
import com.quatedex.pci.message.MessageType;
import com.quatedex.pci.task.SubTask;
import com.quatedex.pci.util.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/** 通用接口转换发送类

 
 */

public class CommonAdapterSend extends AbstratorAdapterSend<RequestContext>  implements IAdapterSend {

	public CommonAdapterSend(BaseParam baseParam)
			throws InvokeServiceException {
		super(baseParam);

	}

	/**
	 * Running verify here makes the Method and ReceiveID checks happen before the user-parameter
	 * checks. super.sendService runs verify again afterwards.
	 */
	public String sendService(RequestContext request, SafeParam safeParam)
			throws InvokeServiceException {
		verify(request);
		return super.sendService(request, safeParam);
	}

	protected void verify(RequestContext request)
			throws InvokeServiceException {
		
		// Method only has to be non-empty, while ReceiveID must also match its pattern.
		checkParameter("Method", request.getMethod(), null,
				false);
		checkParameter("ReceiveID", request.getReceiverID(), CheckParam.getReceiverIDForMatchExp(),
				true);
	}

	protected byte[] createXML(RequestContext request, SafeParam user) {

		Document doc = this.createCommonXml(request, user);
		Element root = doc.getRootElement();
		Element method = root.element("Method");
		Element name = method.addElement("Name");
		name.addText(request.getMethod());
		Element items = method.addElement("Items");

		Map<String, Object> param = request.getParams();

		Set<String> keys = param.keySet();
		// Null values are skipped. The template key is the value's simple class name, so a String
		// value is rendered by the "String" template.
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			String key = it.next();
			Object v = param.get(key);
			if (v == null) {
				continue;
			}
			ItemTemplate templ = TemplateFactory.getTemplate(v.getClass()
					.getSimpleName());
			templ.render(items, key, v);
		}

		byte[] body = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Output is pretty-printed UTF-8. If writing fails, the stack trace is printed and body
		// holds whatever bytes reached the stream.
		try {
			OutputFormat outformat = OutputFormat.createPrettyPrint(); // 格式化生成的XML
			outformat.setEncoding("UTF-8");
			XMLWriter writer = new XMLWriter(baos, outformat);
			writer.write(doc);
			writer.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		body = baos.toByteArray();

		return body;
	}

	protected String sendTask(RequestContext request, SafeParam safeParam) throws InvokeServiceException{
		byte[] body = this.createXML(request, safeParam);
		
		List<SubTask> subTaskList = new ArrayList<SubTask>();		
		// The list holds a clone of the built subtask, not the instance buildTask returned.
		subTaskList.add(buildTask(request, body).clone());		
		Parameter parameter = this.buildParameter(request, safeParam);
		
		ISendReceiveTask sendTask = TaskFactory.getInstance().getSendTask();	
		// The caller-supplied task ID identifies the submission, and it is returned so that send
		// polls with the same ID.
		sendTask.operator(request.getDestUrl(), subTaskList, parameter, request.getTaskId());
		
		return request.getTaskId();
	}
	
	private SubTask buildTask(RequestContext request, byte[] taskbody) {
		SubTask childTask = new SubTask();
		// 服务发送者ID
		childTask.setSenderID(request.getSenderid());
		// 服务接收者ID
		childTask.setReceiverID(request.getReceiverID());
		// 将调度代理token的调用及刷新作为一个异步物理隔离服务来看
		if(!"GetAccessToken".equals(request.getMethod())) {
			childTask.setTaskType(MessageType.MSG_REQUEST);		
		} else {
			childTask.setTaskType(MessageType.MSG_REVERSE_PROXY);
		}
		// 请求的服务的有效期
		childTask.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1), 1, 1, 1));
		// 服务类型
		childTask.setTaskName(request.getTaskName());
		// 服务体
		childTask.setTaskBody(taskbody);
		return childTask;	
	}
	
	/**
	 * Extends the base Parameter with COMMAND_SEND and the same request or reverse-proxy message
	 * type that buildTask chose for the subtask.
	 */
	private Parameter buildParameter(RequestContext request, SafeParam safeParam) throws InvokeServiceException {
		// 拼接底层使用参数
		Parameter parameter = super.getParameter(request, safeParam);
		// 设置服务类别
		parameter.setCommand(MessageType.COMMAND_SEND);
		// 将调度代理token的调用及刷新作为一个异步物理隔离服务来看
		if(!"GetAccessToken".equals(request.getMethod())) {
			parameter.setMessageType(MessageType.MSG_REQUEST);
		} else {
			parameter.setMessageType(MessageType.MSG_REVERSE_PROXY);
		}
		
		return parameter;
	}

}

/*
 * Sends a RequestContext as an RBSP XML request through the PCI send task and returns its source
 * task id for the base class to poll. createXML extends the common envelope with the method name
 * and one Items entry per non-null parameter, each rendered by a template looked up by the value's
 * simple class name. The document is then written as pretty-printed UTF-8 bytes. buildTask and
 * buildParameter both pick the message type from the method name.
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

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class CommonAdapterSend extends
		AbstratorAdapterSend<RequestContext> implements IAdapterSend {

	public CommonAdapterSend(BaseParam baseParam) throws InvokeServiceException {
		super(baseParam);
	}

	@Override
	public String sendService(RequestContext param, SafeParam safeParam)
			throws InvokeServiceException {
		// verify runs here and again inside the base sendService, so method and receiver are
		// checked before the user fields.
		verify(param);
		return super.sendService(param, safeParam);
	}
	
	@Override
	protected void verify(RequestContext param) throws InvokeServiceException {
		// Method only has to be non-empty; ReceiveID must also fully match its pattern.
		checkParameter("Method", param.getMethod(), null, false);
		checkParameter("ReceiveID", param.getReceiverID(),
				CheckParam.getReceiverIDForMatchExp(), true);
	}

	@Override
	protected byte[] createXML(RequestContext param, SafeParam safeParam) {
		Document doc = super.createCommonXml(param, safeParam);
		Element rootEle = doc.getRootElement();
		Element methodEle = rootEle.element("Method");
		methodEle.addElement("Name").addText(param.getMethod());
		Element itemEle = methodEle.addElement("Items");
		Map<String, Object> params = param.getParams();
		for (Iterator<?> iterator = params.keySet().iterator(); iterator
				.hasNext();) {
			String key = (String) iterator.next();
			Object o = params.get(key);
			// Null values produce no item; an Integer value, for instance, is rendered by the
			// template getTemplate returns for "Integer".
			if (o == null)
				continue;
			ItemTemplate template = TemplateFactory.getTemplate(o.getClass()
					.getSimpleName());
			template.render(itemEle, key, o);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			XMLWriter xmlWriter = new XMLWriter(out, format);
			xmlWriter.write(doc);
			xmlWriter.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	@Override
	protected String sendTask(RequestContext param, SafeParam safeParam) throws InvokeServiceException {
		String srcTaskId = null;
		byte[] xmlByte = createXML(param, safeParam);
		List initTaskList = new ArrayList();
		// The list holds a clone of the built subtask rather than the instance itself.
		initTaskList.add(buildTask(param, xmlByte).clone());
		Parameter parameter = buildParameter(param, safeParam);
		ISendReceiveTask send = TaskFactory.getInstance().getSendTask();
		srcTaskId = send.operator(param.getDestUrl(), initTaskList, parameter);
		return srcTaskId;
	}

	private SubTask buildTask(RequestContext param, byte[] taskbody) {
		SubTask st = new SubTask();
		st.setSenderID(param.getSenderid());
		st.setReceiverID(param.getReceiverID());
		// GetAccessToken requests are sent as MSG_REVERSE_PROXY and all others as MSG_REQUEST;
		// buildParameter makes the same choice, and the two must stay in agreement.
		if (!"GetAccessToken".equals(param.getMethod())) {
			st.setTaskType(MessageType.MSG_REQUEST);
		} else {
			st.setTaskType(MessageType.MSG_REVERSE_PROXY);
		}
		st.setInvalidation(DateUtils.add(DateUtils.getCurrTimeStr(1), 1, 1,
				1));
		st.setTaskName(param.getTaskName());
		st.setTaskBody(taskbody);
		return st;
	}

	private Parameter buildParameter(RequestContext param, SafeParam safeParam)
			throws InvokeServiceException {
		Parameter parameter = super.getParameter(param, safeParam);
		parameter.setCommand(MessageType.COMMAND_SEND);
		if (!"GetAccessToken".equals(param.getMethod())) {
			parameter.setMessageType(MessageType.MSG_REQUEST);
		} else {
			parameter.setMessageType(MessageType.MSG_REVERSE_PROXY);
		}
		return parameter;
	}
}

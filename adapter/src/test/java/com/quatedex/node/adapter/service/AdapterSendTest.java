/*
 * Tests each adapter send service directly with hand-built parameter objects, decoding the
 * returned message through Messages.method and Messages.item so each item's type and values are
 * compared exactly. Shared helpers fill the base fields and the caller identity. nodeAnswer asks
 * the node's receive task what it recorded under a task ID, which lets the refusal tests show that
 * no request arrived.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.comm.RbspConsts;
import com.quatedex.node.adapter.comm.RbspService;
import com.quatedex.node.adapter.info.*;
import com.quatedex.node.ftpclient.domain.TransferProcess;
import com.quatedex.pci.api.Parameter;
import com.quatedex.pci.api.TaskFactory;
import com.quatedex.pci.exception.InvokeServiceException;
import com.quatedex.pci.task.SubTask;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.quatedex.node.adapter.Messages.item;
import static com.quatedex.node.adapter.Messages.method;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * One test a service of the adapter module: each sends through the PCI stand-in, whose node
 * answers with the request itself, so the returned message is the one the adapter built.
 */
public class AdapterSendTest {

	/**
	 * Every send here targets this URL and nodeAnswer queries the same one, so both must stay
	 * equal.
	 */
	static final String URL = "http://127.0.0.1:9080/node";
	static final String RECEIVER = "S10-12345678";
	static final String[][] ROWS = { { "1", "张三" }, { "2", "李四" } };

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The generic signature returns the concrete type for further setters. It sets valid values
	 * for all four checked base fields, so a test wanting a refusal changes one field afterwards.
	 * Each test passes its own task ID so that nodeAnswer lookups do not see another test's sends.
	 */
	public static <P extends BaseParam> P fill(P param, String taskId) {
		param.setVersion("02");
		param.setSenderid("C00-12345678");
		param.setDestUrl(URL);
		param.setTimeOut("60");
		param.setTaskId(taskId);
		return param;
	}

	public static SafeParam user() {
		SafeParam user = new SafeParam();
		user.setPkiId("");
		user.setUserCardId("11010519491231002X");
		user.setUserName("王五");
		user.setUserDept("110000");
		return user;
	}

	/**
	 * Covers how Java values map to item types: String to string, Integer to int, Boolean to
	 * boolean, byte[] to base64Binary, String[] to arrayOf_string and String[][] to
	 * arrayOfArrayOf_string.
	 */
	@Test
	public void genericCall() throws Exception {
		// This constructor also takes a task ID, unlike the two-argument form used in the profile
		// module tests.
		RbspService service = new RbspService("C00-12345678", RECEIVER, "task-generic");
		service.setUserCardId("11010519491231002X");
		service.setUserName("王五");
		service.setUserDept("110000");
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("DataObjectCode", "RK_01");
		params.put("Count", 5);
		params.put("Exact", Boolean.TRUE);
		params.put("Photo", new byte[] { 1, 2, 3 });
		params.put("Fields", new String[] { "XM", "SFZH" });
		params.put("Rows", ROWS);
		String xml = service.createCall().invoke(URL, RbspConsts.METHOD_QUERY, params);
		assertEquals("Query", method(xml));
		assertEquals("string=RK_01", item(xml, "DataObjectCode"));
		assertEquals("int=5", item(xml, "Count"));
		assertEquals("boolean=true", item(xml, "Exact"));
		// Bytes 1, 2, 3 are 000000 010000 001000 000011 in six-bit groups, which Base64 writes as
		// AQID.
		assertEquals("base64Binary=AQID", item(xml, "Photo"));
		assertEquals("arrayOf_string=XM,SFZH", item(xml, "Fields"));
		assertEquals("arrayOfArrayOf_string=1,张三|2,李四", item(xml, "Rows"));
	}

	@Test
	public void accessToken() throws Exception {
		AccessTokenParam param = fill(new AccessTokenParam(), "task-token");
		param.setReceiverID(RECEIVER);
		// Each map entry becomes a string item named by its key.
		Map attrs = new HashMap();
		attrs.put("AppKey", "k1");
		param.setAttrs(attrs);
		String xml = new AccessTokenAdapterSend(param).sendService(param, user());
		assertEquals("GetAccessToken", method(xml));
		assertEquals("string=k1", item(xml, "AppKey"));
	}

	@Test
	public void bigDataTransferAndResult() throws Exception {
		File file = temp.newFile("data.bin");
		byte[] bytes = new byte[100000];
		new java.util.Random(3).nextBytes(bytes);
		Files.write(file.toPath(), bytes);
		BigDataParam param = fill(new BigDataParam(), "task-bigdata");
		param.setReceiverID(RECEIVER);
		param.setFilePath(file.getPath());
		TransferProcess process = new TransferProcess();
		param.setTransferProcess(process);
		BigDataAdapterSend adapter = new BigDataAdapterSend(param);
		String taskId = adapter.sendService(param, user());
		// sendService returns the task ID set on the parameter, not a value of its own.
		assertEquals("task-bigdata", taskId);
		// Progress must read 100 once sendService returns.
		assertEquals(100, process.getProcess());
		String result = adapter.getTransferResult(param, taskId, user());
		assertTrue(result, result.contains("<FileSize>100000</FileSize>"));
		assertTrue(result, result.contains("<MD5>" + DigestUtils.md5Hex(bytes) + "</MD5>"));
	}

	@Test
	public void bigDataThatCannotBeSentIsRefused() throws Exception {
		BigDataParam param = fill(new BigDataParam(), "task-bigdata-missing");
		param.setReceiverID(RECEIVER);
		param.setFilePath(new File(temp.getRoot(), "missing.bin").getPath());
		try {
			new BigDataAdapterSend(param).sendService(param, user());
			fail();
		} catch (InvokeServiceException e) {
			assertNull(nodeAnswer("task-bigdata-missing"));
		}
		// A fresh parameter object and task ID keep the second case apart from the first.
		param = fill(new BigDataParam(), "task-bigdata-refused");
		param.setReceiverID("S10");
		param.setFilePath(temp.newFile("small.bin").getPath());
		try {
			new BigDataAdapterSend(param).sendService(param, user());
			fail();
		} catch (InvokeServiceException e) {
			assertEquals("传入参数[ReceiverID]格式出错!", e.getErrorMessage());
			assertNull(nodeAnswer("task-bigdata-refused"));
		}
	}

	/** the node's answer for a task ID, null when nothing was sent under it */
	static String nodeAnswer(String taskId) throws Exception {
		// The SubTask carries only the task ID to look up, and the Parameter is left empty.
		SubTask task = new SubTask();
		task.setSrcTaskID(taskId);
		return TaskFactory.getInstance().getReceiveTask().operator(URL, Collections.singletonList(task), new Parameter());
	}

	@Test
	public void aRequestThatFailsItsChecksIsNotSent() throws Exception {
		AccessTokenParam param = fill(new AccessTokenParam(), "task-token-refused");
		param.setReceiverID("S10");
		try {
			new AccessTokenAdapterSend(param).sendService(param, user());
			fail();
		} catch (InvokeServiceException e) {
			assertEquals("传入参数[ReceiverID]格式出错!", e.getErrorMessage());
		}
		assertNull(nodeAnswer("task-token-refused"));
	}

	@Test
	public void exchangeForArray() throws Exception {
		ExchangeParamForArray param = fill(new ExchangeParamForArray(), "task-array");
		param.setReceiverID(RECEIVER);
		param.setInfoType("RK_01");
		param.setInfoSetFields("XH,XM");
		param.setAryInfoSet(ROWS);
		String xml = new ExchangeAdapterSendForArray(param).sendService(param, user());
		assertEquals("PutExchangeInfo", method(xml));
		assertEquals("string=RK_01", item(xml, "InfoType"));
		// The field list becomes the first row ahead of the two data rows, three rows in all.
		assertEquals("arrayOfArrayOf_string=XH,XM|1,张三|2,李四", item(xml, "InfoSet"));
	}

	@Test
	public void exchangeForXml() throws Exception {
		ExchangeParamForXml param = fill(new ExchangeParamForXml(), "task-xml");
		param.setReceiverID(RECEIVER);
		param.setInfoType("RK_01");
		param.setXmlInfoSet("<Rows><Row>1</Row></Rows>");
		String xml = new ExchangeAdapterSendForXml(param).sendService(param, user());
		assertEquals("PutXMLInfo", method(xml));
		// The payload goes out as a string item, and getText returns it unescaped, so the raw
		// markup is compared.
		assertEquals("string=<Rows><Row>1</Row></Rows>", item(xml, "InfoSet"));
	}

	@Test
	public void dataMatching() throws Exception {
		MatchingParam param = fill(new MatchingParam(), "task-matching");
		param.setReceiverID(RECEIVER);
		param.setTargetDataType("RK_01");
		param.setDataSetFields("XH,XM");
		param.setSourceDataSet(ROWS);
		param.setReturnSourceFields("XH");
		param.setReturnTargetFields("XM,ZZ");
		param.setInfoCodeMode("0");
		param.setRcvServiceID("S10-00000001");
		param.setCondition("XM=XM");
		String xml = new MatchingAdapterSend(param).sendService(param, user());
		assertEquals("SubmitDataMatching", method(xml));
		// Unlike the array exchange, SourceDataSet has no field row; the target fields go out
		// split at commas.
		assertEquals("arrayOfArrayOf_string=1,张三|2,李四", item(xml, "SourceDataSet"));
		assertEquals("arrayOf_string=XM,ZZ", item(xml, "TargetItems"));
		assertEquals("string=S10-00000001", item(xml, "ReceiveServiceID"));
	}

	@Test
	public void oldMatchingPagedOrWithDefaultPaging() throws Exception {
		OldMatchingParam param = fill(new OldMatchingParam(), "task-oldmatching");
		param.setReceiverID(RECEIVER);
		param.setDataObjectCode("RK_01");
		param.setBdInfoSet(ROWS);
		param.setReturnFields("XM,ZZ");
		param.setRowsPerPage(20);
		param.setPageNum(3);
		String xml = new OldMatchingAdapterSend(param).sendService(param, user());
		assertEquals("DataBD", method(xml));
		assertEquals("arrayOfArrayOf_string=1,张三|2,李四", item(xml, "BdInfoSet"));
		// Here paging goes out as int items, while the page query sends it as strings.
		assertEquals("int=20", item(xml, "RowsPerPage"));
		assertEquals("int=3", item(xml, "PageNum"));

		// With no paging set, this parameter type sends 100 rows per page and page 1.
		OldMatchingDefaultRowpageParam defaults = fill(new OldMatchingDefaultRowpageParam(), "task-oldmatching-default");
		defaults.setReceiverID(RECEIVER);
		defaults.setDataObjectCode("RK_01");
		defaults.setBdInfoSet(ROWS);
		defaults.setReturnFields("XM");
		xml = new OldMatchingAdapterSend(defaults).sendService(defaults, user());
		assertEquals("int=100", item(xml, "RowsPerPage"));
		assertEquals("int=1", item(xml, "PageNum"));
	}

	@Test
	public void pageQuery() throws Exception {
		QueryPageParam param = fill(new QueryPageParam(), "task-pagequery");
		param.setReceiverID(RECEIVER);
		param.setDataObjectCode("RK_01");
		param.setStrCondition("XM='张三'");
		param.setReturnFields("XM,ZZ");
		param.setSortFields("XM");
		param.setInfoCodeMode("0");
		param.setRowsPerPage(20);
		param.setPageNum(2);
		String xml = new QueryPageAdapterSend(param).sendService(param, user());
		assertEquals("PageQuery", method(xml));
		assertEquals("string=XM='张三'", item(xml, "Condition"));
		assertEquals("arrayOf_string=XM,ZZ", item(xml, "RequiredItems"));
		// The int paging values of the parameter arrive as string items.
		assertEquals("string=20", item(xml, "RowsPerPage"));
		assertEquals("string=2", item(xml, "PageNum"));
	}

	@Test
	public void infoTracking() throws Exception {
		TrackingParam param = fill(new TrackingParam(), "task-tracking");
		param.setReceiverID(RECEIVER);
		param.setBkObjectCode("BK_01");
		param.setBkCmdCode("CMD_01");
		param.setInfoSetFields("XH,XM");
		param.setBkInfoSet(ROWS);
		param.setVerifiedCode("V1");
		param.setRcvServiceID("S10-00000001");
		String xml = new TrackingAdapterSend(param).sendService(param, user());
		assertEquals("RequestInfoTracking", method(xml));
		// As in the array exchange, the field list is the first row of BkInfoSet.
		assertEquals("arrayOfArrayOf_string=XH,XM|1,张三|2,李四", item(xml, "BkInfoSet"));
		assertEquals("string=V1", item(xml, "VerifiedCode"));
	}

	@Test
	public void start() throws Exception {
		StartParam param = fill(new StartParam(), "task-start");
		param.setReceiverID(RECEIVER);
		param.setMqUrl("tcp://127.0.0.1:61616");
		param.setDest("queue.a");
		param.setType("text");
		String xml = new StartAdapterSend(param).sendService(param, user());
		assertEquals("Start", method(xml));
		assertEquals("string=queue.a", item(xml, "Dest"));
		// The message type set through setType is sent under the item name MsgType.
		assertEquals("string=text", item(xml, "MsgType"));
	}

	@Test
	public void stop() throws Exception {
		StopParam param = fill(new StopParam(), "task-stop");
		param.setReceiverID(RECEIVER);
		param.setMqUrl("tcp://127.0.0.1:61616");
		param.setDest("queue.a");
		String xml = new StopAdapterSend(param).sendService(param, user());
		assertEquals("Stop", method(xml));
		// Stop needs only the MQ URL and the destination, and the URL goes out unchanged as a
		// string.
		assertEquals("string=tcp://127.0.0.1:61616", item(xml, "MqUrl"));
	}
}

/*
 * Each test calls one adapter with a group name such as Matching or Tracking, whose settings come
 * from the ini profile, plus the caller's card, name and department, and then checks substrings of
 * the returned XML. Assertions on values the test never passes itself, such as S10-00000005 in the
 * matching test or BK_01 in the tracking test, can only be met from the profile group. Those
 * assertions therefore cover the group lookup as well as the message building.
 */
package com.quatedex.node.adapter.service;

import com.quatedex.node.adapter.comm.RbspConsts;
import com.quatedex.node.adapter.comm.RbspService;
import com.quatedex.node.adapter.info.AccessTokenParam;
import com.quatedex.node.adapter.info.QueryPageParam;
import com.quatedex.node.adapter.info.SafeParam;
import com.quatedex.node.ftpclient.domain.TransferProcess;
import com.quatedex.pci.exception.InvokeServiceException;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * One test a call of the adapter-profile module, each through the shipped api_rbsp2.ini. The PCI stand-in's
 * node answers with the request itself, so the returned message is the one the adapter built.
 */
public class ProfileDrivenCallTest {

	/**
	 * The same caller identity is used by every test. The card value must pass the card check
	 * (letters and digits, at most 18 long), because a request that fails its checks is not sent.
	 */
	static final String CARD = "11010519491231002X";
	static final String NAME = "王五";
	static final String DEPT = "110000";
	/**
	 * Two rows of two columns: the old matching check refuses a single row or a single column, so
	 * a smaller set would fail there.
	 */
	static final String[][] ROWS = { { "1", "张三" }, { "2", "李四" } };

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards, so the files
	 * written here need no cleanup.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * This checks plain substring containment only, so element order and nesting are not verified.
	 * The failure message carries the whole XML so the built message can be read.
	 */
	private static void assertHas(String xml, String... parts) {
		for (String part : parts) {
			assertTrue(part + " not in " + xml, xml.contains(part));
		}
	}

	/**
	 * Ragged covers a jagged two-dimensional array and Empty covers one with zero rows; the
	 * assertions show every jagged value still arrives and the empty array still yields an item by
	 * name.
	 */
	@Test
	public void genericCall() throws Exception {
		RbspService service = new RbspService("C00-12345678", "S10-12345678");
		service.setUserCardId(CARD);
		service.setUserName(NAME);
		service.setUserDept(DEPT);
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("DataObjectCode", "RK_01");
		params.put("Rows", ROWS);
		params.put("Ragged", new String[][] { { "3" }, { "4", "赵六" } });
		params.put("Empty", new String[0][]);
		// invoke writes the URL, method and map into the service's context and sends it; the
		// result is the message text.
		String xml = service.createCall().invoke("http://127.0.0.1:9080/rbsp", RbspConsts.METHOD_QUERY, params);
		assertHas(xml, "<Name>Query</Name>", "<SenderID>C00-12345678</SenderID>", "<Data>RK_01</Data>",
				"Type=\"arrayOfArrayOf_string\"", "<Data>张三</Data>", "<Data>赵六</Data>", "<Name>Empty</Name>");
	}

	@Test
	public void accessToken() throws Exception {
		// Each attribute becomes an item named by its key, as the AppKey and k1 assertions show.
		Map attrs = new HashMap();
		attrs.put("AppKey", "k1");
		String xml = new AccessTokenAdapterSend().getAccessToken("AccessToken", attrs, CARD, NAME, DEPT);
		assertHas(xml, "<Name>GetAccessToken</Name>", "<Name>AppKey</Name>", "<Data>k1</Data>", "<UserIDCard>" + CARD);
	}

	@Test
	public void aRequestThatFailsItsChecksIsNotSent() throws Exception {
		// A one-element array lets the anonymous subclass count calls, since a local captured by
		// an inner class must be effectively final.
		final int[] sent = { 0 };
		AccessTokenAdapterSend adapter = new AccessTokenAdapterSend() {
			// The counter shows whether the adapter reaches its sending step; it must still be 0
			// after the ReceiverID check fails.
			protected String sendTask(Object param, SafeParam user) throws InvokeServiceException {
				sent[0]++;
				return super.sendTask(param, user);
			}
		};
		AccessTokenParam param = new AccessTokenParam();
		param.setVersion("02");
		param.setSenderid("C00-12345678");
		param.setDestUrl("http://127.0.0.1:9080/rbsp");
		param.setTimeOut("60");
		// S10 alone fails the ReceiverID format check, and that refusal is what this test expects.
		param.setReceiverID("S10");
		try {
			adapter.sendService(param, user());
			fail();
		} catch (InvokeServiceException e) {
			assertEquals("传入参数[ReceiverID]格式出错!", e.getErrorMessage());
		}
		assertEquals(0, sent[0]);
	}

	@Test
	public void bigDataTransferAndResult() throws Exception {
		File file = temp.newFile("data.bin");
		byte[] bytes = new byte[70000];
		new java.util.Random(5).nextBytes(bytes);
		Files.write(file.toPath(), bytes);
		TransferProcess process = new TransferProcess();
		BigDataAdapterSend adapter = new BigDataAdapterSend();
		String taskId = adapter.startTransfer("BigData", file.getPath(), process, CARD, NAME, DEPT);
		// Progress already reads 100 when startTransfer returns, so the upload has finished by
		// then.
		assertTrue(process.getProcess() == 100);
		String result = adapter.receiveResult("BigData", taskId, CARD, NAME, DEPT);
		assertHas(result, "<FileSize>70000</FileSize>", "<MD5>" + DigestUtils.md5Hex(bytes) + "</MD5>");
		try {
			// No progress object is passed here; the missing path alone must raise
			// InvokeServiceException instead of returning a task ID.
			adapter.startTransfer("BigData", new File(temp.getRoot(), "missing.bin").getPath(), null, CARD, NAME, DEPT);
			fail();
		} catch (InvokeServiceException e) {
			// 文件不存在，不能当作已发送
		}
	}

	@Test
	public void infoExchangeAsArrayAndAsXml() throws Exception {
		// The array and XML forms read different groups; in the XML form the payload is escaped
		// inside Data, as &lt;Rows/&gt; shows.
		String xml = new ExchangeAdapterSendForArray().infoExchange("ExchangeArray", ROWS, CARD, NAME, DEPT);
		assertHas(xml, "<Name>PutExchangeInfo</Name>", "<Data>RK_01</Data>", "<Data>XM</Data>", "<Data>李四</Data>");
		xml = new ExchangeAdapterSendForXml().infoExchange("ExchangeXml", "<Rows/>", CARD, NAME, DEPT);
		assertHas(xml, "<Name>PutXMLInfo</Name>", "<Data>RK_02</Data>", "<Data>&lt;Rows/&gt;</Data>");
	}

	@Test
	public void dataMatchingAndOldMatching() throws Exception {
		String xml = new MatchingAdapterSend().dataMatching("Matching", ROWS, CARD, NAME, DEPT);
		// The test does not pass XM=XM, ZZ or S10-00000005, so these come from the Matching group.
		assertHas(xml, "<Name>SubmitDataMatching</Name>", "<Data>XM=XM</Data>", "<Data>ZZ</Data>", "<Data>S10-00000005</Data>", "<Data>张三</Data>");
		// The two numbers 20 and 3 passed here show up unchanged as Data values.
		xml = new OldMatchingAdapterSend().dataMatching("OldMatching", ROWS, 20, 3, CARD, NAME, DEPT);
		assertHas(xml, "<Name>DataBD</Name>", "<Name>RequiredItems</Name>", "<Data>ZZ</Data>", "<Data>20</Data>", "<Data>3</Data>", "<Data>李四</Data>");
	}

	@Test
	public void infoTracking() throws Exception {
		// V1 is passed in, while BK_01 and CMD_01 can only come from the Tracking group.
		String xml = new TrackingAdapterSend().infoTracking("Tracking", "V1", ROWS, CARD, NAME, DEPT);
		assertHas(xml, "<Name>RequestInfoTracking</Name>", "<Data>BK_01</Data>", "<Data>CMD_01</Data>", "<Data>V1</Data>", "<Data>张三</Data>");
	}

	/**
	 * This builds the identity for tests that call sendService directly, with an empty PKI ID.
	 */
	private static SafeParam user() {
		SafeParam user = new SafeParam();
		user.setPkiId("");
		user.setUserCardId(CARD);
		user.setUserName(NAME);
		user.setUserDept(DEPT);
		return user;
	}

	@Test
	public void pageQuery() throws Exception {
		QueryPageParam param = new QueryPageParam();
		param.setVersion("02");
		param.setSenderid("C00-12345678");
		param.setDestUrl("http://127.0.0.1:9080/rbsp");
		param.setTimeOut("60");
		param.setReceiverID("S10-12345678");
		param.setDataObjectCode("RK_01");
		param.setStrCondition("XM='张三'");
		param.setReturnFields("XM,ZZ");
		param.setInfoCodeMode("0");
		param.setRowsPerPage(20);
		param.setPageNum(2);
		String xml = new QueryPageAdapterSend(param).sendService(param, user());
		assertHas(xml, "<Name>PageQuery</Name>", "<Data>XM='张三'</Data>", "<Data>ZZ</Data>", "<Data>20</Data>");
	}
}

/*
 * Tests the validators and constructor checks that run before a request goes out. The helpers turn
 * a thrown InvokeServiceException into its message, returning null when nothing is thrown. They
 * also fix the error code: verifiers report a parameter error, while the adapter constructor
 * reports a general error.
 */
package com.quatedex.node.adapter;

import com.quatedex.node.adapter.info.OldMatchingParam;
import com.quatedex.node.adapter.info.QueryPageParam;
import com.quatedex.node.adapter.service.AdapterSendTest;
import com.quatedex.node.adapter.service.OldMatchingAdapterSend;
import com.quatedex.node.adapter.service.QueryPageAdapterSend;
import com.quatedex.node.adapter.verify.CardIdVerify;
import com.quatedex.node.adapter.verify.DataSetVerify;
import com.quatedex.node.adapter.verify.IVerify;
import com.quatedex.node.adapter.verify.UserDeptVerify;
import com.quatedex.pci.exception.InvokeServiceException;
import com.quatedex.pci.message.MessageType;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The checks the adapter services rest on.
 */
public class ParamRulesTest {

	/**
	 * verify() signals a refusal only by throwing, so null here means the value passed.
	 */
	private static String refusal(IVerify verify) {
		try {
			verify.verify();
			return null;
		} catch (InvokeServiceException e) {
			assertEquals(MessageType.PCI_ERROR_PARAMETER, e.getErrorCode());
			return e.getErrorMessage();
		}
	}

	@Test
	public void userChecks() {
		assertEquals(null, refusal(new CardIdVerify("11010519491231002X")));
		assertEquals("身份证需要数字和英文字母", refusal(new CardIdVerify("110105-1949")));
		// This 19-character value is digits only, so it fails on length alone.
		assertEquals("身份证长度不能大于18位", refusal(new CardIdVerify("1101051949123100201")));
		assertEquals(null, refusal(new UserDeptVerify("110000")));
		assertEquals("单位需要数字", refusal(new UserDeptVerify("11A000")));
	}

	@Test
	public void dataSetChecks() {
		// The rows have two columns: a two-name field list matches them, and a three-name list
		// does not.
		String[][] rows = { { "1", "a" } };
		assertEquals(null, refusal(new DataSetVerify(rows, "XH,XM")));
		// A blank field list is refused even though it is not empty.
		assertEquals("数据/信息集配置字段不能为空", refusal(new DataSetVerify(rows, " ")));
		assertEquals("数据/信息集不能为空", refusal(new DataSetVerify(new String[0][0], "XH,XM")));
		// A null cell counts as an empty data set, giving the same message as zero rows.
		assertEquals("数据/信息集不能为空", refusal(new DataSetVerify(new String[][] { { null, "a" } }, "XH,XM")));
		assertEquals("数据/信息集与配置字段不匹配", refusal(new DataSetVerify(rows, "XH,XM,ZZ")));
	}

	/**
	 * Only the constructor runs, so any refusal comes before sendService is ever reached.
	 */
	private static String baseRefusal(String version, String url, String senderid, String timeout) {
		QueryPageParam param = new QueryPageParam();
		param.setVersion(version);
		param.setDestUrl(url);
		param.setSenderid(senderid);
		param.setTimeOut(timeout);
		try {
			new QueryPageAdapterSend(param);
			return null;
		} catch (InvokeServiceException e) {
			assertEquals(MessageType.PCI_ERROR_OTHER, e.getErrorCode());
			return e.getErrorMessage();
		}
	}

	@Test
	public void constructorChecksTheBaseParameters() {
		// The first case is the valid baseline, and each later case changes one field. A sender ID
		// starting S10 instead of C00 fails the format check, while a null sender ID gets a
		// message without the word format.
		assertEquals(null, baseRefusal("02", "http://127.0.0.1/node", "C00-12345678", "60"));
		assertEquals("传入参数[version]格式出错!", baseRefusal("2", "http://127.0.0.1/node", "C00-12345678", "60"));
		assertEquals("传入参数[URL]出错!", baseRefusal("02", "", "C00-12345678", "60"));
		assertEquals("传入参数[senderid]格式出错!", baseRefusal("02", "http://127.0.0.1/node", "S10-12345678", "60"));
		assertEquals("传入参数[timeout]格式出错!", baseRefusal("02", "http://127.0.0.1/node", "C00-12345678", "1m"));
		assertEquals("传入参数[senderid]出错!", baseRefusal("02", "http://127.0.0.1/node", null, "60"));
	}

	@Test
	public void oldMatchingNeedsTwoRowsAndTwoColumns() throws Exception {
		OldMatchingParam param = AdapterSendTest.fill(new OldMatchingParam(), "task-refused");
		param.setReceiverID("S10-12345678");
		param.setDataObjectCode("RK_01");
		param.setReturnFields("XM");
		for (String[][] rows : new String[][][] { { { "1", "a" } }, { { "1" }, { "2" } } }) {
			param.setBdInfoSet(rows);
			try {
				new OldMatchingAdapterSend(param).sendService(param, AdapterSendTest.user());
				fail();
			} catch (InvokeServiceException e) {
				assertEquals("比对源数据集校验错误", e.getErrorMessage());
			}
		}
	}
}

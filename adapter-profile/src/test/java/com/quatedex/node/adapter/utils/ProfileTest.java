/*
 * These tests cover the lookup from a group name to its Profile through ProfileWarehouse and the
 * values a Profile returns. They include the error messages for an unknown group and the empty
 * string returned for an absent key. One test loads ProfileWarehouse in a separate class loader so
 * that its static profile map is built anew with the setup resource hidden.
 */
package com.quatedex.node.adapter.utils;

import com.quatedex.node.adapter.service.ExchangeAdapterSendForArray;
import com.quatedex.pci.exception.InvokeServiceException;
import org.junit.Test;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * How the adapter-profile module reads its ini configuration.
 */
public class ProfileTest {

	@Test
	public void aGroupThatNoIniFileHoldsIsRefused() throws Exception {
		// The two refusals differ: the warehouse reports a group found in no file, while a loaded
		// Profile reports that it lacks the group.
		try {
			new ExchangeAdapterSendForArray().infoExchange("NoSuchGroup", new String[][] { { "1", "a" } }, "1", "a", "1");
			fail();
		} catch (InvokeServiceException e) {
			assertEquals("NoSuchGroup没有在任何配置文件中出现。", e.getErrorMessage());
		}
		Profile profile = ProfileWarehouse.getProfileByGroupName("ExchangeArray");
		try {
			profile.getValue("NoSuchGroup", "ReceiverID");
			fail();
		} catch (InvokeServiceException e) {
			assertEquals("配置文件中没有该方案[NoSuchGroup]", e.getErrorMessage());
		}
	}

	@Test
	public void everyGroupOfAFileCanBeLookedUp() throws Exception {
		// Any group of a loaded file, the base group included, resolves to that file's Profile.
		assertEquals("http://127.0.0.1:9080/rbsp", ProfileWarehouse.getProfileByGroupName("base").getValue("base", "url"));
	}

	@Test
	public void withoutTheSetupFileTheDefaultIniIsRead() throws Exception {
		URL classes = ProfileWarehouse.class.getProtectionDomain().getCodeSource().getLocation();
		URL stubs = InvokeServiceException.class.getProtectionDomain().getCodeSource().getLocation();
		// With a null parent, ProfileWarehouse is loaded anew from the two code-source URLs, and
		// hiding the setup resource forces the default file.
		ClassLoader loader = new URLClassLoader(new URL[] { classes, stubs }, null) {
			public URL findResource(String name) {
				return "api_rbsp2_setup_filename".equals(name) ? null : super.findResource(name);
			}
		};
		// Reflection is needed because this Class differs from the one compiled against, and a
		// direct call would reach the existing static map.
		Class warehouse = Class.forName(ProfileWarehouse.class.getName(), true, loader);
		Map profiles = (Map) warehouse.getMethod("getProfileMap").invoke(null);
		// The map is keyed by file name, and only the default file was loaded.
		assertEquals(Collections.singleton("api_rbsp2.ini"), profiles.keySet());
	}

	@Test
	public void aKeyThatAGroupLacksReadsAsEmpty() throws Exception {
		Profile profile = ProfileWarehouse.getProfileByGroupName("ExchangeXml");
		assertEquals("RK_02", profile.getValue("ExchangeXml", "InfoType"));
		// A key the group lacks reads as an empty string, not null or an exception.
		assertEquals("", profile.getValue("ExchangeXml", "InfoSetFields"));
	}

	@Test
	public void readingByCharGivesTheSameGroupsAndValuesAsByLine() throws Exception {
		Profile byLine = new Profile("api_rbsp2.ini");
		Profile byChar = new Profile("api_rbsp2.ini", "char");
		assertEquals(byLine.getGroupNameList(), byChar.getGroupNameList());
		// Copying both into a HashMap compares their entries, which requires Profile itself to be
		// a Map.
		assertEquals(new HashMap(byLine), new HashMap(byChar));
		assertEquals("XM=XM", byChar.getValue("Matching", "Condition"));
		assertEquals("http://127.0.0.1:9080/rbsp", byChar.getValue("base", "url"));
	}
}

/*
 * Builds, once when the class loads, a shared registry of Profile objects keyed by file name. The
 * file names come from the api_rbsp2_setup_filename resource or, failing that, from the single
 * default api_rbsp2.ini. Each listed file that exists is parsed, with a retry by character reading
 * after an IOException. Group names that appear in more than one file are reported but still
 * loaded, and getProfileByGroupName searches the loaded profiles for the one that declares a given
 * group.
 */
package com.quatedex.node.adapter.utils;

import com.quatedex.pci.exception.InvokeServiceException;
import com.quatedex.pci.message.MessageType;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProfileWarehouse {

	/**
	 * These two statics must stay declared above profileWarehouseInstance, because static fields
	 * initialize in text order and the constructor run for that instance writes to both of them.
	 */
	private static Map profileMap = new HashMap();

	// 用于检查方案名是否在多个配置文件中重复出现
	private static List allGroupNameList = new ArrayList();

	// 使用Java的单例设计模式
	private static ProfileWarehouse profileWarehouseInstance = new ProfileWarehouse();
	
	private ProfileWarehouse() {

		List rbspSetupFileName = null;
		FileUtils fu = new FileUtils();
		try {
			rbspSetupFileName = fu.getRbspSetupFileName();
		} catch (IOException e1) {
			System.out
					.println("api_rbsp2_setup_filename:使用readLine出现问题，改用逐个字符读取。");
			try {
				rbspSetupFileName = fu.getRbspSetupFileNameByChar();
			} catch (IOException e) {
				System.out.println("读取api_rbsp2_setup_filename文件发生未知的IO问题。");
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			System.out.println("获得文件名称发生非预期的错误。");
		}

		// 没有取得配置文件名时，使用默认的文件名
		if (rbspSetupFileName == null || rbspSetupFileName.isEmpty()) {
			System.out.println("ProfileWarehouse初始化的时候没有获得任何文件配置文件。");
			System.out.println("apiRbsp2SetupFileName添加默认文件名称：api_rbsp2.ini。");
			rbspSetupFileName = new ArrayList();
			rbspSetupFileName.add("api_rbsp2.ini");
		}

		for (int i = 0; i < rbspSetupFileName.size(); i++) {
			String filename = (String) rbspSetupFileName.get(i);
			if (!fu.isFileExist(filename)) {
				System.out.println("初始化ProfileWarehouse错误提示："
						+ filename + "配置文件不存在！");
			} else {
				Profile profile = null;
				try {
					profile = new Profile(filename);
				} catch (FileNotFoundException e) {
					e.printStackTrace(); // 文件找不到，已经被检查到。
				} catch (IOException e) {
					System.out.println(filename + ":使用readLine出现问题，改用逐个字符读取。");
					try {
						profile = new Profile(filename, "char");
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						System.out.println(filename + "：读取文件发生未知的IO问题。");
						e1.printStackTrace();
					}
				}

				if (profile == null) {
					continue; // 读取失败，错误已打印
				}
				// The profile is registered even when its groups clash with those of earlier
				// files.
				profileMap.put(filename, profile);
				// 各种Profile总出现重复的方案，这是不可以接受的。
				List existGroupName = FileUtils.compareList(
						allGroupNameList, profile.getGroupNameList());
				if (existGroupName.size() > 0) {
					System.out.println("初始化ProfileWarehouse错误提示："
							+ existGroupName + "在多个配置文件中出现！");
				}
				allGroupNameList.addAll(profile.getGroupNameList());
			}
		}
		if (profileMap.isEmpty()) {
			System.out.println("ProfileWarehouse持有的profile为空，很可能是加载配置文件存在问题。");
		}
	}

	public static Map getProfileMap() {
		return profileMap;
	}

	public static ProfileWarehouse getProfileWarehouseInstance() {
		return profileWarehouseInstance;
	}

	public static Profile getProfileByGroupName(String groupName)
			throws InvokeServiceException {
		// Iterates a HashMap, so when a group name appears in several files, which profile is
		// returned does not follow load order.
		Set entries = profileMap.entrySet();
		Iterator iter = entries.iterator();
		Profile profile = null;
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			profile = (Profile) entry.getValue();
			if (profile.getGroupNameList().contains(groupName)) {
				return profile;
			}
		}
		String result = groupName + "没有在任何配置文件中出现。";
		System.out.println(result);
		throw new InvokeServiceException(MessageType.PCI_ERROR_OTHER, result);
	}
}

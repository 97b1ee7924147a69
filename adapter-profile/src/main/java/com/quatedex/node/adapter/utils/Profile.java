/*
 * Loads one INI-style classpath resource into a map from group name to a map of that group's
 * key/value strings, and keeps the group names in the order they appear. Lines are trimmed, and
 * blank lines and lines starting with '#' or ';' are skipped. A line that FileUtils.getGroupName
 * accepts opens a new group; any other line is parsed as a key=value row for the current group.
 * The two constructors differ only in how the text is read, and getValue then looks up one item,
 * turning a missing value into an empty string.
 */
package com.quatedex.node.adapter.utils;

import com.quatedex.pci.exception.InvokeServiceException;
import com.quatedex.pci.message.MessageType;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Profile extends HashMap {

	private String filename = null;

	public String getFilename() {
		return filename;
	}

	// 这是一个只读属性。
	private List groupNameList = new ArrayList();

	public List getGroupNameList() {
		return groupNameList;
	}

	/**
	 * 使用readLine的方法读取配置文件的内容
	 * 
	 * @param filename
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public Profile(String filename) throws FileNotFoundException, IOException {
		this.filename = filename;
		InputStream is = this.getClass().getClassLoader()
				.getResourceAsStream(filename);
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String line = null;
		// Stays null until the first header is read, so rows above any header are dropped.
		Map groupValue = null;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.equals("") || line.startsWith("#") || line.startsWith(";"))
				continue;
			String groupName = FileUtils.getGroupName(line);
			if (groupName != null) { //该行是组名
				groupValue = new HashMap(); // 发现一个新组，用于接收配置项值
				// A repeated group name replaces the earlier group's map, which loses its earlier
				// rows, while the name is added to the list a second time.
				put(groupName, groupValue);
				groupNameList.add(groupName);
			} else { //该行是配置项值
				TextRowEntity tre = FileUtils.getTextRowEntity(line); //返回null，有可能是format方面的错误，此处可以添加format验证日志
				if (groupValue != null && tre != null)
					groupValue.put(tre.getRowKey(), tre.getRowValue());
			}
		}
		in.close();
		is.close();
	}

	/**
	 * 使用读取字符的方法读取配置文件的内容
	 * 
	 * @param filename
	 * @param readType
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public Profile(String filename, String readType)
			throws FileNotFoundException, IOException {
		this.filename = filename;
		Map groupValue = null;
		FileUtils fu = new FileUtils();
		String textFileString = null;
		try {
			textFileString = fu.readFileByChar(filename);
		} catch (Exception e) {
			e.printStackTrace();// 读取文件发生未知的异常。
			// Any failure, including a plain Exception from readFileByChar, is rethrown as an
			// IOException, so callers handle it like a readLine failure.
			throw new IOException(e);
		}
		List lineStrList = fu.getLinesFromString(textFileString);
		Iterator iter = lineStrList.iterator();
		String line = null;
		while(iter.hasNext()){
			line = (String)iter.next();
			if(line == null){
				break;
			}
			line = line.trim();
			if (line.equals("") || line.startsWith("#")
					|| line.startsWith(";"))
				continue;
			String groupName = FileUtils.getGroupName(line);
			if (groupName != null) { //该行是组名
				groupValue = new HashMap(); // 发现一个新组，用于接收配置项值
				put(groupName, groupValue);
				groupNameList.add(groupName);
			} else { //该行是配置项值
				TextRowEntity tre = FileUtils.getTextRowEntity(line); //返回null，有可能是format方面的错误，此处可以添加format验证日志
				if (groupValue != null && tre != null)
					groupValue.put(tre.getRowKey(), tre.getRowValue());
			}
		}
	}

	/**
	 * 依据方案名，返回这个方案的项->值
	 * 
	 * @param groupName
	 * @return
	 */
	public Map getGroupValue(String groupName) {
		// Returns null when no group has this name; getValue throws in that case instead.
		return (Map) get(groupName);
	}

	/**
	 * 取得方案strGroup下的一个项strItem，对应的值。
	 * 
	 * @param strGroup
	 * @param strItem
	 * @return
	 * @throws InvokeServiceException
	 */
	public String getValue(String strGroup, String strItem)
			throws InvokeServiceException {
		String strTempValue = null;
		Map mapTemp = (Map) get(strGroup);
		if (mapTemp == null) {
			throw new InvokeServiceException(MessageType.PCI_ERROR_OTHER,
					"配置文件中没有该方案[" + strGroup + "]");
		}
		strTempValue = (String) mapTemp.get(strItem);
		System.out.println(strItem + ":" + strTempValue);
		// A key that is absent from the group also lands here, so callers cannot tell a missing
		// item from an empty value; only a missing group throws.
		if (strTempValue == null) { 
			// 若某个项的值为null，则返回空字符串
			System.out.println("当你看到这行的时候，表示有个项对应的值是null，但是它会被转化为空值。");
			System.out.println("When you see this message, there is a item which its value is null; but the value will be transfer to empty string, like ''.");
			return "";
		} else {
			return strTempValue;
		}
	}
}

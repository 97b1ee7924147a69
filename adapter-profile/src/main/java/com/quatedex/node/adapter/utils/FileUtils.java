/*
 * Reads classpath resources as text and turns them into lines, group headers and key=value rows.
 * The setup-name resource lists one file name per line, and blank lines and lines starting with
 * '#' are skipped. It can be read with readLine, or read as one string and then split on '\n';
 * both give the same names. The static helpers parse single lines for Profile, and compareList
 * finds group names that earlier profiles already hold.
 */
package com.quatedex.node.adapter.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileUtils {
	/**
	 * 使用readLine的方式获取配置文件的名称
	 * @return
	 * @throws IOException 
	 * @throws Exception 
	 */
	public List getRbspSetupFileName() throws IOException, Exception{
		// This list is returned empty when the resource is absent, and ProfileWarehouse then falls
		// back to its default file name.
		List<String> rbspSetupFileNameList = new ArrayList<String>();
		String fileName = "api_rbsp2_setup_filename";
		InputStream is = this.getClass().getClassLoader().getResourceAsStream(fileName);
		if(is == null){
			System.out.println("没有取得文件名对应的文件。");
			return rbspSetupFileNameList;
		}
		// Decodes with the platform default charset, as readFileByChar does, so both reading paths
		// yield the same text.
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String line = null;
		while ((line = in.readLine()) != null) {		
			line = line.trim();
			if (!(line.equals("") || line.startsWith("#"))) {
				rbspSetupFileNameList.add(line);
			}
		}
		in.close();
		return rbspSetupFileNameList;
	}
	/**
	 * 使用逐个字符的方式读取文件
	 * @param fileName
	 * @return
	 * @throws IOException 
	 * @throws Exception 
	 */
	public String readFileByChar(String fileName) throws IOException, Exception{
		InputStream is = this.getClass().getClassLoader().getResourceAsStream(fileName);
		if(is == null){
			System.out.println("没有取得文件名对应的文件。");
			return null;
		}
		BufferedInputStream bufi = new BufferedInputStream(is);
		byte[] byteBuff = new byte[1024];
		int byteBuffLength = 0; // 从流中读取的数据的长度
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream(); // 整体解码，避免多字节字符被1024字节的分块截断
		// read returns -1 at end of stream; only the length actually read is copied, so a short
		// final chunk adds no stale bytes from the buffer.
		while ((byteBuffLength = bufi.read(byteBuff)) > 0) {
			byteOut.write(byteBuff, 0, byteBuffLength);
		}
		bufi.close();
		return new String(byteOut.toByteArray());
	}
	/**
	 * 根据换行符，截取字符串。
	 * @param textFileContext
	 * @return
	 */
	public List getLinesFromString(String textFileContext){
		List lineStrList = new ArrayList();
		char[] charArray = textFileContext.toCharArray();
		int lineStartPos = 0;
		int lineEndPos = 0;
		String tempStr = null;
		// Every piece after the first starts with the '\n' that ended the previous one, because
		// lineStartPos is set to the newline's own index; callers strip it with trim. For "a\nb"
		// the result is ["a", "\nb"].
		for(int i = 0; i < textFileContext.length(); i++){
			if(charArray[i] ==  '\n'){//根据换行符号来截取
				lineEndPos = i;
				tempStr = textFileContext.substring(lineStartPos,lineEndPos);
				lineStrList.add(tempStr);
				lineStartPos = lineEndPos;					
			}
		}
		//文件最后一行的数据，可能没有被上面的换行符取得，再强制取得一次。
		String lastStr = textFileContext.substring(lineStartPos,textFileContext.length());
		lineStrList.add(lastStr);	
		return lineStrList;
	}
	/**
	 * 使用逐个字符的方式获取配置文件的名称
	 * @return
	 * @throws IOException 
	 * @throws Exception 
	 */
	public List getRbspSetupFileNameByChar() throws IOException, Exception{
		List rbspSetupFileNameList = new ArrayList();
		FileUtils fu = new FileUtils();
		String fileName = "api_rbsp2_setup_filename";
		String textFileContext = fu.readFileByChar(fileName);
		List strList = fu.getLinesFromString(textFileContext);
		Iterator iter = strList.iterator();
		String line = null;
		while(iter.hasNext()){
			line = (String)iter.next();
			if(line == null){
				break;
			}
			line = line.trim();
			if (!(line.equals("") || line.startsWith("#"))) {
				rbspSetupFileNameList.add(line);
			}
		}
		return rbspSetupFileNameList;
	}
	/**
	 * 判断文件是否存在
	 * @param fileName
	 * @return
	 */
	public boolean isFileExist(String fileName){
		URL url = this.getClass().getClassLoader().getResource(fileName); // 只查找，不打开流
		if(url == null){
			return false;
		}else{
			return true;
		}
	}
	/**
	 * 截取组名。
	 * @param text
	 * @return
	 */
	public static String getGroupName(String text) {
		if (text == null)
			return null;
		int pos1 = text.indexOf('[');
		int pos2 = text.indexOf(']');
		// A ']' must come after '[' with at least one character between them, so "[]" gives null
		// and "[ ]" gives an empty name; text outside the brackets is ignored, so "a[b]c" gives
		// "b".
		if (pos1 >= 0 && pos2 > pos1 + 1) {
			String groupName = text.substring(pos1 + 1, pos2).trim();
			return groupName;
		}
		return null;
	}
	/**
	 * 以等号作为分隔符，重新构造一个对象，作为一行的数据。
	 * 若解析错误，则返回 null 值
	 * @param textRow
	 * @return
	 */
	public static TextRowEntity getTextRowEntity(String textRow) {
		textRow = textRow.trim();
		int pos = textRow.indexOf('=');
		// pos <= 0 rejects rows with no '=' and rows that start with '='; only the first '='
		// splits, so "k = a=b" gives key "k" and value "a=b".
		if (pos <= 0)
			return null;
		return new TextRowEntity(textRow.substring(0, pos).trim(),
				textRow.substring(pos + 1).trim());
	}
	/**
	 * 比较两个列表，返回两者共有的方案名
	 * @param groupNameList
	 * @return
	 */
	public static List compareList(List allGroupNameList,List groupNameList){
		List resultList = new ArrayList();
		// Only the first occurrence of each reserved name is removed, and those names are never
		// reported; every other name is kept if the earlier list already contains it.
		groupNameList = new ArrayList(groupNameList); // 不改动Profile自身的方案名列表
		groupNameList.remove("check");
		groupNameList.remove("base");
		groupNameList.remove("SpecialReceiverId");
		Iterator iter = groupNameList.iterator();
		String groupName = null;
		while(iter.hasNext()){
			groupName = (String)iter.next();
			if(allGroupNameList.contains(groupName)){
				resultList.add(groupName);
			}
		}
		return resultList;
	}
}

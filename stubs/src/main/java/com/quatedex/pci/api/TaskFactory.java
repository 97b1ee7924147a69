package com.quatedex.pci.api;

import com.quatedex.node.ftpclient.domain.TransferProcess;
import com.quatedex.pci.exception.InvokeServiceException;
import com.quatedex.pci.message.MessageType;
import com.quatedex.pci.task.SubTask;
import com.quatedex.pci.util.FileDigestUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's PCI client library, with the node it talks to kept in memory
 * in this process. The node's answering service echoes: the answer to a request is the
 * request's own task body as UTF-8 text. For a big file, the answer names the file (from
 * the sub-task's FileInfo) with the size and MD5 of the bytes the node received.
 */
public class TaskFactory {

	private static final TaskFactory INSTANCE = new TaskFactory();

	/** the node's answers, by task ID */
	private final Map<String, String> responses = new ConcurrentHashMap<String, String>();

	public static TaskFactory getInstance() {
		return INSTANCE;
	}

	public ISendReceiveTask getSendTask() {
		return new ISendReceiveTask() {
			public String operator(String url, List<SubTask> tasks, Parameter parameter) {
				return operator(url, tasks, parameter, null);
			}

			public String operator(String url, List<SubTask> tasks, Parameter parameter, String taskId) {
				taskId = newTaskId(taskId);
				responses.put(taskId, new String(tasks.get(0).getTaskBody(), Charset.forName("UTF-8")));
				return taskId;
			}
		};
	}

	public ISendReceiveTask getReceiveTask() {
		return new ISendReceiveTask() {
			public String operator(String url, List<SubTask> tasks, Parameter parameter) {
				return responses.get(tasks.get(0).getSrcTaskID());
			}

			public String operator(String url, List<SubTask> tasks, Parameter parameter, String taskId) {
				return operator(url, tasks, parameter);
			}
		};
	}

	public IBigDataTask getTransferFileTask() {
		return new IBigDataTask() {
			public String operator(List<SubTask> tasks, String url, Parameter parameter, InputStream stream, TransferProcess process) throws InvokeServiceException {
				return operator(tasks, url, parameter, stream, process, null);
			}

			public String operator(List<SubTask> tasks, String url, Parameter parameter, InputStream stream, TransferProcess process, String taskId) throws InvokeServiceException {
				String[] fileInfo = (String[]) tasks.get(0).getExtraAttr().get("FileInfo");
				long total = Long.parseLong(fileInfo[1]);
				long size = 0;
				try {
					MessageDigest md = MessageDigest.getInstance("MD5");
					byte[] buffer = new byte[8192];
					int len;
					while ((len = stream.read(buffer)) != -1) {
						md.update(buffer, 0, len);
						size += len;
						if (process != null && total > 0) {
							process.setProcess((int) Math.min(99, size * 100 / total));
						}
					}
					stream.close();
					taskId = newTaskId(taskId);
					responses.put(taskId, "<TransferResult><FileName>" + fileInfo[0] + "</FileName><FileSize>" + size
							+ "</FileSize><MD5>" + FileDigestUtils.toHex(md.digest()) + "</MD5></TransferResult>");
				} catch (IOException e) {
					throw new InvokeServiceException(MessageType.PCI_ERROR_OTHER, "big data transfer failed", e);
				} catch (NoSuchAlgorithmException e) {
					throw new InvokeServiceException(MessageType.PCI_ERROR_OTHER, e.getMessage(), e);
				}
				if (process != null) {
					process.setProcess(100);
				}
				return taskId;
			}
		};
	}

	private static String newTaskId(String taskId) {
		return taskId != null ? taskId : UUID.randomUUID().toString();
	}
}

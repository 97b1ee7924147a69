package com.quatedex.pci.api;

import com.quatedex.pci.exception.InvokeServiceException;
import com.quatedex.pci.task.SubTask;

import java.util.List;

/**
 * Stand-in for the maker's PCI client library: sends tasks to the node, or receives its answer.
 */
public interface ISendReceiveTask {

	/**
	 * Send: returns the task ID the node keeps the tasks under (a new one).
	 * Receive: returns the node's answer to the sub-task's srcTaskID, or null.
	 */
	String operator(String url, List<SubTask> tasks, Parameter parameter) throws InvokeServiceException;

	/**
	 * As above, under the caller's task ID when it is given.
	 */
	String operator(String url, List<SubTask> tasks, Parameter parameter, String taskId) throws InvokeServiceException;
}

package com.quatedex.pci.api;

import com.quatedex.node.ftpclient.domain.TransferProcess;
import com.quatedex.pci.exception.InvokeServiceException;
import com.quatedex.pci.task.SubTask;

import java.io.InputStream;
import java.util.List;

/**
 * Stand-in for the maker's PCI client library: sends a big file to the node as a stream.
 */
public interface IBigDataTask {

	String operator(List<SubTask> tasks, String url, Parameter parameter, InputStream stream, TransferProcess process) throws InvokeServiceException;

	String operator(List<SubTask> tasks, String url, Parameter parameter, InputStream stream, TransferProcess process, String taskId) throws InvokeServiceException;
}

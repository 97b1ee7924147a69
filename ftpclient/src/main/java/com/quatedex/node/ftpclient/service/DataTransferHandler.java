package com.quatedex.node.ftpclient.service;

import com.quatedex.node.ftpclient.constants.TransferStatus;

import java.io.InputStream;

/**
 * 文件传输代理
 */
public interface DataTransferHandler {

    /**
     * 文件上传
     *
     * @param fileContent 文件内容
     * @param filePath    文件上传后的路径
     * @return 传输状态
     */
    TransferStatus upload(InputStream fileContent, String filePath);

    /**
     * 文件下载
     *
     * @param localPath  下载文件保存的路径
     * @param remotePath 待下载文件路径
     * @return 传输状态
     */
    TransferStatus download(String localPath, String remotePath);
}

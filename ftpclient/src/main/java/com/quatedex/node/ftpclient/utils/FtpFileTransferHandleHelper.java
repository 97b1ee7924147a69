/*
 * Runs single FTP uploads and downloads. Each call builds a new FtpFileTransfer from the host,
 * port, user name and password in an FtpTransferInfo, and wraps it in an FtpFileTransferHandler.
 * If a TransferProcess is given, it is attached to that handler, and then one upload or download
 * runs and its TransferStatus is returned. The overloads that take no TransferProcess pass null,
 * so no tracker is set on the handler. createFtpFileTransferHandler returns the wrapped handler
 * without starting a transfer. main runs a download while a second thread polls the shared
 * TransferProcess every 100 ms.
 */
package com.quatedex.node.ftpclient.utils;

import com.quatedex.node.ftpclient.constants.TransferStatus;
import com.quatedex.node.ftpclient.domain.FtpTransferInfo;
import com.quatedex.node.ftpclient.domain.TransferProcess;
import com.quatedex.node.ftpclient.service.DataTransferHandler;
import com.quatedex.node.ftpclient.service.impl.FtpFileTransfer;
import com.quatedex.node.ftpclient.service.impl.FtpFileTransferHandler;

import java.io.InputStream;

public abstract class FtpFileTransferHandleHelper {

    /**
     * 文件上传(用文件md5码加任务ID作为上传文件名)
     *
     * @param transferInfo UserName、Password、Host、Port【不传则为默认】
     * @param fileContent  文件内容
     * @param md5          文件md5码
     * @param taskId       任务ID
     * @return 传输状态
     */
    public static TransferStatus fileUpload(FtpTransferInfo transferInfo, InputStream fileContent, String md5, String taskId, TransferProcess process) {
        // The remote name is md5 followed directly by taskId with no separator, e.g. md5 "abc" and
        // task "T1" give "abcT1".
        return fileUpload(transferInfo, fileContent, md5 + taskId, process);
    }

    /**
     * 文件上传
     *
     * @param transferInfo UserName、Password、Host、Port【不传则为默认】
     * @param fileContent  文件内容
     * @param filePath     文件路径(文件上传后的路径，如：d:\\test.txt)
     * @return 传输状态
     */
    public static TransferStatus fileUpload(FtpTransferInfo transferInfo,
                                            InputStream fileContent,
                                            String filePath,
                                            TransferProcess uploadProcess) {

        // A new transfer object and handler are built on every call, so calls share no connection
        // or handler state.
        FtpFileTransfer fileTransferCenter = new FtpFileTransfer(transferInfo.getHost(), transferInfo.getPort(), transferInfo.getUserName(), transferInfo.getPassword());
        FtpFileTransferHandler ftpFileTransferHandler = new FtpFileTransferHandler(fileTransferCenter);

        // When the tracker is null the setter is skipped, so the handler keeps whatever upload
        // progress setting it has by default.
        if (uploadProcess != null) {
            ftpFileTransferHandler.setUploadProcess(uploadProcess);
        }

        return ftpFileTransferHandler.upload(fileContent, filePath);
    }

    /**
     * 文件上传
     *
     * @param transferInfo UserName、Password、Host、Port【不传则为默认】
     * @param fileContent  文件内容
     * @param filePath     文件路径(文件上传后的路径，如：d:\\test.txt)
     * @return 传输状态
     */
    public static TransferStatus fileUpload(FtpTransferInfo transferInfo,
                                            InputStream fileContent,
                                            String filePath) {

        return fileUpload(transferInfo, fileContent, filePath, null);

    }

    /**
     * 获得文件传输代理
     *
     * @param transferInfo UserName、Password、Host、Port【不传则为默认】
     */
    public static DataTransferHandler createFtpFileTransferHandler(FtpTransferInfo transferInfo) {
        // No progress tracker is attached here; callers that want one set it on the returned
        // handler before transferring.
        FtpFileTransfer fileTransferCenter = new FtpFileTransfer(transferInfo.getHost(), transferInfo.getPort(), transferInfo.getUserName(), transferInfo.getPassword());
        return new FtpFileTransferHandler(fileTransferCenter);
    }

    /**
     * 文件下载
     *
     * @param transferInfo     UserName、Password、Host、Port【不传则为默认】
     * @param localPath  下载文件保存的路径
     * @param remotePath 待下载文件路径
     * @return 传输状态
     */
    public static TransferStatus fileDownload(FtpTransferInfo transferInfo,
                                              String localPath,
                                              String remotePath) {

        return fileDownload(transferInfo, localPath, remotePath, null);
    }

    public static TransferStatus fileDownload(FtpTransferInfo transferInfo,
                                              String localPath,
                                              String remotePath,
                                              TransferProcess downloadProcess) {

        FtpFileTransfer fileTransferCenter = new FtpFileTransfer(transferInfo.getHost(), transferInfo.getPort(), transferInfo.getUserName(), transferInfo.getPassword());
        FtpFileTransferHandler ftpFileTransferHandler = new FtpFileTransferHandler(fileTransferCenter);

        // As in the upload path, a null tracker leaves the handler's default download progress
        // setting untouched.
        if (downloadProcess != null) {
            ftpFileTransferHandler.setDownloadProcess(downloadProcess);
        }

        // Arguments go local path first, then remote path, matching this method's own parameter
        // order.
        return ftpFileTransferHandler.download(localPath, remotePath);
    }

    public static void main(final String[] args) {

        // Declared final so the anonymous Runnable can capture it; the download writes progress
        // into this object and the polling thread reads it.
        final TransferProcess process = new TransferProcess();

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The loop ends only when getProcess() returns exactly 100; until then it sleeps
                // 100 ms and prints the current value on each pass.
                while (true) {
                    if (process.getProcess() == 100) {
                        System.out.println(process.getProcess());
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    System.out.println(process.getProcess());
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();

        FtpTransferInfo transferInfo = new FtpTransferInfo("demo-user", "<password>", "127.0.0.1", 8521);

        // Blocks the main thread until the download returns, while the polling thread reports
        // progress through the shared tracker.
        TransferStatus status = FtpFileTransferHandleHelper.fileDownload(transferInfo
                , "d:/ftpdownload/6a87979b6f8c663662581fb7eeb8d5a5C00-1000073314163647194352490001"
                , "6a87979b6f8c663662581fb7eeb8d5a5C00-1000073314163647194352490001"
                , process);
        // The returned status is turned into a message by looking up its code with
        // TransferStatus.getMsg.
        System.out.println(TransferStatus.getMsg(status.getCode()));
        // Ends the polling thread after the download returns, in case its loop has not already
        // exited at 100.
        thread.stop();

    }
}

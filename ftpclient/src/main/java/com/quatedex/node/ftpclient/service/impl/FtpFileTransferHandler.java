/*
 * Moves a file to or from an FTP server over a connection that FtpFileTransfer opens, and reports
 * I/O failures as a TransferStatus instead of throwing. Both directions share one private copy
 * loop that streams 8 KB chunks and writes a percentage into the matching TransferProcess. That
 * percentage is capped at 99 until the server confirms the command, and the public method then
 * sets 100. Uploads are written under a temporary name first and then renamed over the target. The
 * FTP calls run inside a try whose finally hands the client back to FtpFileTransfer.close.
 */
package com.quatedex.node.ftpclient.service.impl;

import com.quatedex.node.ftpclient.constants.TransferStatus;
import com.quatedex.node.ftpclient.domain.TransferProcess;
import com.quatedex.node.ftpclient.service.DataTransferHandler;
import com.quatedex.node.ftpclient.utils.FtpFileNameHandleHelper;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FTP文件传输代理
 */
public class FtpFileTransferHandler implements DataTransferHandler {

    private FtpFileTransfer fileTransfer;
    /**
     * Default progress holders, used unless a caller sets its own through the setters before a
     * transfer; the handler writes into whichever object is set at that moment.
     */
    private TransferProcess uploadProcess = new TransferProcess();
    private TransferProcess downloadProcess = new TransferProcess();

    public FtpFileTransferHandler(FtpFileTransfer fileTransfer) {
        this.fileTransfer = fileTransfer;
    }

    public void setUploadProcess(TransferProcess uploadProcess) {
        this.uploadProcess = uploadProcess;
    }

    public void setDownloadProcess(TransferProcess downloadProcess) {
        this.downloadProcess = downloadProcess;
    }

    /**
     * 先上传为临时文件，完成后改名为目标文件
     */
    @Override
    public TransferStatus upload(InputStream fileContent, String filePath) {
        FTPClient client = fileTransfer.open();
        if (client == null) {
            return TransferStatus.LOGIN_FAILED;
        }
        String tempName = FtpFileNameHandleHelper.getFtpTempFileName(filePath);
        try {
            OutputStream out = client.storeFileStream(tempName);
            if (out == null) {
                return TransferStatus.TRANSFER_FAILED;
            }
            // available() is taken as the total size. For a ByteArrayInputStream it is the full
            // remaining length, but a stream that reports 0 gets no intermediate progress, only
            // the final 100.
            copy(fileContent, out, fileContent.available(), uploadProcess);
            // Reads the server's reply that ends the STOR. Only after this is the temporary file
            // known to be complete, and the control connection is back in step for the delete and
            // rename.
            if (!client.completePendingCommand()) {
                return TransferStatus.TRANSFER_FAILED;
            }
            // The result is ignored, so a first upload, where there is no old target to delete,
            // still goes on to the rename.
            client.deleteFile(filePath);
            if (!client.rename(tempName, filePath)) {
                return TransferStatus.TRANSFER_FAILED;
            }
            // 100 is set only here, after the rename, because copy stops at 99.
            uploadProcess.setProcess(100);
            return TransferStatus.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            return TransferStatus.TRANSFER_FAILED;
        } finally {
            fileTransfer.close(client);
        }
    }

    @Override
    public TransferStatus download(String localPath, String remotePath) {
        FTPClient client = fileTransfer.open();
        if (client == null) {
            return TransferStatus.LOGIN_FAILED;
        }
        try {
            FTPFile[] files = client.listFiles(remotePath);
            // Anything other than a single regular-file entry, such as the empty listing for a
            // missing path, is reported as FILE_NOT_FOUND before any local file is created.
            if (files.length != 1 || !files[0].isFile()) {
                return TransferStatus.FILE_NOT_FOUND;
            }
            OutputStream out = new FileOutputStream(localPath);
            InputStream in;
            // If opening the data stream throws, the local stream must be closed here, because
            // copy, which normally closes both streams, is never reached.
            try {
                in = client.retrieveFileStream(remotePath);
            } catch (IOException e) {
                out.close();
                throw e;
            }
            if (in == null) {
                out.close();
                return TransferStatus.TRANSFER_FAILED;
            }
            // The size from the listing drives the percentage. For example, with 300000 bytes, the
            // first 8192-byte read gives 819200 / 300000 = 2.
            copy(in, out, files[0].getSize(), downloadProcess);
            if (!client.completePendingCommand()) {
                return TransferStatus.TRANSFER_FAILED;
            }
            downloadProcess.setProcess(100);
            return TransferStatus.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            return TransferStatus.TRANSFER_FAILED;
        } finally {
            fileTransfer.close(client);
        }
    }

    /**
     * 复制数据并按已传字节数更新进度(完成前不超过99)
     */
    private void copy(InputStream in, OutputStream out, long total, TransferProcess process) throws IOException {
        // Progress is skipped when total is 0 or less, which avoids a division by zero. min keeps
        // it at 99 so that only the caller's success path reports 100.
        byte[] buffer = new byte[8192];
        long done = 0;
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    process.setProcess((int) Math.min(99, done * 100 / total));
                }
            }
        } finally {
            // Both streams are closed even when a read or write throws, so for an upload this also
            // closes the caller's input stream.
            in.close();
            out.close();
        }
    }
}

/*
 * Opens and closes FTP sessions with Apache Commons Net for one configured server. open returns
 * either a connected, logged-in client in binary passive mode or null, and the caller passes that
 * client back to close when done. close tolerates null and an already broken connection, so it can
 * follow any open.
 */
package com.quatedex.node.ftpclient.service.impl;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.IOException;

/**
 * FTP服务器设置，负责打开和关闭已登录的会话
 */
public class FtpFileTransfer {

    private String host;
    private int port;
    private String userName;
    private String password;

    public FtpFileTransfer(String host, int port, String userName, String password) {
        this.host = host;
        this.port = port;
        this.userName = userName;
        this.password = password;
    }

    /**
     * 连接并登录(二进制、被动模式)
     *
     * @return 已登录的客户端，连接或登录失败时为null
     */
    public FTPClient open() {
        FTPClient client = new FTPClient();
        try {
            client.connect(host, port);
            // The && chain stops at the first failed step: a non-positive connect reply, a
            // rejected login or a refused binary type. Any of these falls through to close and
            // null.
            if (FTPReply.isPositiveCompletion(client.getReplyCode())
                    && client.login(userName, password)
                    && client.setFileType(FTP.BINARY_FILE_TYPE)) {
                // In passive mode the client opens the data connections itself.
                client.enterLocalPassiveMode();
                return client;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is reached on every failure, including an IOException from connect, so a half-open
        // connection is closed before null is returned.
        close(client);
        return null;
    }

    public void close(FTPClient client) {
        // Null is accepted here, so the result of a failed open can be passed straight in.
        if (client == null || !client.isConnected()) {
            return;
        }
        // Logout and disconnect are tried separately so that a failed logout still lets the socket
        // close.
        try {
            client.logout();
        } catch (IOException e) {
            // 连接已断开
        }
        try {
            client.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

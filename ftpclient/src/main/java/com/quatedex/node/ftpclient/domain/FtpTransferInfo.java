/*
 * Bundles the four values needed to reach an FTP server, set once in the constructor and only read
 * afterwards. FtpFileTransfer takes the same values as separate arguments in the order host, port,
 * user, password.
 */
package com.quatedex.node.ftpclient.domain;

/**
 * FTP服务器连接信息
 */
public class FtpTransferInfo {

    private String userName;
    private String password;
    private String host;
    private int port;

    public FtpTransferInfo(String userName, String password, String host, int port) {
        this.userName = userName;
        this.password = password;
        this.host = host;
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}

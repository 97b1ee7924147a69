/*
 * Lists the transfer outcomes, each with a numeric code and a message.
 */
package com.quatedex.node.ftpclient.constants;

/**
 * 文件传输结果
 */
public enum TransferStatus {

    SUCCESS(0, "传输成功"),
    LOGIN_FAILED(1, "连接或登录FTP服务器失败"),
    FILE_NOT_FOUND(2, "待下载文件不存在"),
    TRANSFER_FAILED(3, "文件传输失败");

    private final int code;
    private final String msg;

    TransferStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * A linear search over values(); a code with no constant, such as 4, gives null.
     */
    public static String getMsg(int code) {
        for (TransferStatus status : values()) {
            if (status.code == code) {
                return status.msg;
            }
        }
        return null;
    }
}

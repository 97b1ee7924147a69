/*
 * Runs FtpFileTransferHandleHelper end to end against an Apache FtpServer started before each test
 * on 127.0.0.1. The server listens on a system-chosen port, which is read back after start and put
 * into the shared FtpTransferInfo. One user with write permission has a fresh temporary folder as
 * home, so the tests check the server's files directly on disk. The content is 300000
 * pseudo-random bytes from seed 7, so every run sends the same data, and a byte-for-byte
 * comparison catches truncation. The tests cover uploads, downloads, the helper overloads with and
 * without a TransferProcess, and the statuses for a failed login and a missing file.
 */
package com.quatedex.node.ftpclient.utils;

import com.quatedex.node.ftpclient.constants.TransferStatus;
import com.quatedex.node.ftpclient.domain.FtpTransferInfo;
import com.quatedex.node.ftpclient.domain.TransferProcess;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * 上传下载经由一个在回环地址空闲端口上启动的真实FTP服务器(Apache FtpServer)
 */
public class FtpFileTransferHandleHelperTest {

    /**
     * JUnit creates this folder anew for each test and deletes it afterwards. It holds both the
     * server home and the local download targets.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private FtpServer server;
    private File home;
    private FtpTransferInfo info;
    private byte[] content = new byte[300000];

    @Before
    public void startServer() throws Exception {
        new Random(7).nextBytes(content);
        home = temp.newFolder("home");
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("demo-user");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        // WritePermission is the only authority given. The uploads need it to store, delete and
        // rename inside home.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);

        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, so repeated runs do not collide on a fixed
        // number.
        listener.setPort(0);
        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(users);
        factory.addListener("default", listener.createListener());
        server = factory.createServer();
        server.start();
        // The real port is read only after start, once the listener has bound.
        int port = factory.getListener("default").getPort();
        info = new FtpTransferInfo("demo-user", "secret", "127.0.0.1", port);
    }

    @After
    public void stopServer() {
        // Stopping releases the port. The temporary folder rule cleans up after this method.
        server.stop();
    }

    @Test
    public void uploadStoresWholeFileUnderItsNameWithProgress() throws Exception {
        TransferProcess process = new TransferProcess();
        // The name is relative to the user's home, so the file lands directly under home, and the
        // progress holder passed in must end at 100.
        TransferStatus status = FtpFileTransferHandleHelper.fileUpload(info, new ByteArrayInputStream(content), "up.bin", process);
        assertEquals(TransferStatus.SUCCESS, status);
        assertArrayEquals(content, Files.readAllBytes(new File(home, "up.bin").toPath()));
        assertEquals(100, process.getProcess());

        // This overload takes two name parts. The check below shows the stored name is their plain
        // concatenation: 6a87979b + C00-1 gives 6a87979bC00-1.
        status = FtpFileTransferHandleHelper.fileUpload(info, new ByteArrayInputStream(content), "6a87979b", "C00-1", new TransferProcess());
        assertEquals(TransferStatus.SUCCESS, status);
        assertArrayEquals(content, Files.readAllBytes(new File(home, "6a87979bC00-1").toPath()));

        // A one-byte upload to the existing up.bin must fully replace the 300000-byte file rather
        // than append to it.
        assertEquals(TransferStatus.SUCCESS, FtpFileTransferHandleHelper.fileUpload(info, new ByteArrayInputStream(new byte[]{1}), "up.bin"));
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(new File(home, "up.bin").toPath()));
        // Exactly two names remain, so no temporary upload file is left behind. File listing order
        // is not guaranteed, hence the sort.
        assertEquals(Arrays.asList("6a87979bC00-1", "up.bin"), sorted(home.list()));
    }

    @Test
    public void downloadSavesTheRemoteBytesWithProgress() throws Exception {
        // The remote file is written straight into the server home without FTP, so only the
        // download path is under test.
        Files.write(new File(home, "remote.bin").toPath(), content);
        File local = new File(temp.getRoot(), "local.bin");
        TransferProcess process = new TransferProcess();

        TransferStatus status = FtpFileTransferHandleHelper.fileDownload(info, local.getPath(), "remote.bin", process);
        assertEquals(TransferStatus.SUCCESS, status);
        assertArrayEquals(content, Files.readAllBytes(local.toPath()));
        assertEquals(100, process.getProcess());

        File second = new File(temp.getRoot(), "second.bin");
        // The overload without a TransferProcess, and below it a handler obtained from the helper,
        // must both yield the same bytes.
        assertEquals(TransferStatus.SUCCESS, FtpFileTransferHandleHelper.fileDownload(info, second.getPath(), "remote.bin"));
        assertArrayEquals(content, Files.readAllBytes(second.toPath()));

        File third = new File(temp.getRoot(), "third.bin");
        assertEquals(TransferStatus.SUCCESS, FtpFileTransferHandleHelper.createFtpFileTransferHandler(info).download(third.getPath(), "remote.bin"));
        assertArrayEquals(content, Files.readAllBytes(third.toPath()));
    }

    @Test
    public void failuresAreReportedAsStatus() throws Exception {
        // Same user and port but a wrong password. The login must be rejected before anything
        // reaches the home folder.
        FtpTransferInfo wrong = new FtpTransferInfo("demo-user", "wrong", "127.0.0.1", info.getPort());
        TransferStatus status = FtpFileTransferHandleHelper.fileUpload(wrong, new ByteArrayInputStream(content), "up.bin");
        assertEquals(TransferStatus.LOGIN_FAILED, status);
        assertEquals(0, home.list().length);

        File local = new File(temp.getRoot(), "missing.bin");
        // A missing remote name must fail before the local file is created.
        status = FtpFileTransferHandleHelper.fileDownload(info, local.getPath(), "missing.bin");
        assertEquals(TransferStatus.FILE_NOT_FOUND, status);
        assertFalse(local.exists());
        // getMsg maps the status code back to its message text.
        assertEquals("待下载文件不存在", TransferStatus.getMsg(status.getCode()));
    }

    /**
     * Sorts the array in place and wraps it as a list, so directory listings can be compared
     * regardless of order.
     */
    private static java.util.List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}

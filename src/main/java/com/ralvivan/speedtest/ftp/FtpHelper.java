/*
 * Wraps one Apache Commons Net FTP client to log in, walk remote directory trees, and download,
 * upload and delete files. Call connectAndLogin first, because every other method uses the same
 * client. Most methods change the client's working directory, so their directory arguments must be
 * absolute and end with "/". The two collect methods add full remote paths to the shared public
 * fileList. Nothing here clears that list, so repeated walks add to the same list. disconnect ends
 * the session.
 */
package com.ralvivan.speedtest.ftp;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

public class FtpHelper {

    public static String LIST_ALL_FILES_TAG = "FTPListAllFiles";
    /**
     * This is the one connection that every method uses, and it is public, so outside code can
     * change its state.
     */
    public FTPClient ftpClient = new FTPClient();
    /**
     * Each collect call appends to this list, and it keeps earlier results until a caller clears
     * it.
     */
    public ArrayList<String> fileList = new ArrayList<String>();

    /**
     * @param showDebugLog 是否显示调试日志
     */
    public FtpHelper(boolean showDebugLog) {
        if (showDebugLog) {
            // Every command and reply is printed to System.out.
            ftpClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out)));
        }
    }

    /**
     * 断开与远程服务器的连接
     *
     * @throws IOException
     */
    public void disconnect() throws IOException {
        if (ftpClient.isConnected()) {
            ftpClient.disconnect();
        }
    }

    /**
     * Walks the tree depth-first. It returns with nothing added when dir is not of the form
     * "/.../" or cannot be entered. For example, "/data/" holding a.txt and sub/b.bin adds
     * "/data/a.txt" and then "/data/sub/b.bin".
     */
    public void collectFiles(String dir) throws IOException {
        if (!dir.startsWith("/") || !dir.endsWith("/")) {
            return;
        }

        if (!ftpClient.changeWorkingDirectory(dir)) {
            return;
        }
        // The listing is fetched before recursing, so the loop is not affected when the recursive
        // calls move the working directory.
        FTPFile[] dirs = ftpClient.listFiles();

        for (FTPFile dirTmp : dirs) {

            if (dirTmp.isFile()) {
                fileList.add(dir + dirTmp.getName());
            } else if (dirTmp.isDirectory()) {
                // A directory named "log" is skipped at any depth, along with everything under it.
                if (!dirTmp.getName().equals("log")) {
                    collectFiles(dir + dirTmp.getName() + "/");
                }
            }
        }
    }

    /**
     * Walks the same way as collectFiles but keeps only file names ending in suffix. An empty
     * suffix keeps every file, and "log" directories are entered too.
     */
    public void collectFilesWithSuffix(String dir, String suffix) throws IOException {
        if (!dir.startsWith("/") || !dir.endsWith("/")) {
            return;
        }
        ftpClient.changeWorkingDirectory(dir);
        FTPFile[] dirs = ftpClient.listFiles();
        for (FTPFile dirTmp : dirs) {
            if (dirTmp.isFile()) {
                if (dirTmp.getName().endsWith(suffix)) {
                    fileList.add(dir + dirTmp.getName());
                }
            } else if (dirTmp.isDirectory()) {
                collectFilesWithSuffix(dir + dirTmp.getName() + "/", suffix);
            }
        }
    }


    /**
     * 根据服务器IP,用户名,密码联接ftp
     *
     * @param host
     * @param port
     * @param userName
     * @param pwd
     * @return true为联接成功,false为联接失败
     * @throws IOException
     */
    public boolean connectAndLogin(final String host, int port, final String userName,
                                   final String pwd) throws IOException {

        // The reply code is checked because a server can accept the socket and still send a
        // non-2xx greeting.
        ftpClient.connect(host, port);
        if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            if (ftpClient.login(userName, pwd)) {
                // GBK is set only after login succeeds, so the credentials go out in the client's
                // earlier encoding.
                ftpClient.setControlEncoding("GBK");
                return true;
            }
        }
        // A failed greeting or login drops the connection, so a false return leaves the client
        // disconnected.
        if (ftpClient.isConnected()) {
            ftpClient.disconnect();
        }
        return false;
    }

    /**
     * 下载文件
     *
     */
    public boolean downloadFile(String remotePath, String fileName,String localPath) {
        // The result becomes true once a regular file named exactly fileName is found and its
        // transfer call returns without throwing. A bad remotePath, no match or any exception
        // gives false.
        boolean result = false;
        try {
            if (!remotePath.startsWith("/") || !remotePath.endsWith("/")) {
                return result;
            }

            ftpClient.changeWorkingDirectory(remotePath);
            FTPFile[] dirs = ftpClient.listFiles();

            for (FTPFile dirTmp : dirs) {
                if (dirTmp.isFile() && dirTmp.getName().equals(fileName)) {
                    // localPath is the full destination file path, not a folder. A bare name has
                    // no parent, so getParentFile() is null, and the resulting exception is caught
                    // as false.
                    File desFile = new File(localPath);
                    if (!desFile.getParentFile().exists()) {
                        desFile.getParentFile().mkdirs();
                    }

                    Thread.sleep(100);
                    // Binary mode stops the bytes from being changed by ASCII line-ending
                    // translation.
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    OutputStream os = new FileOutputStream(desFile);
                    // The plain name is used because remotePath is already the working directory.
                    ftpClient.retrieveFile(dirTmp.getName(), os);
                    os.close();
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 读取当前目录
     */
    public String getCurrentDirectory(){
        // Returns the server's reported working directory, or an empty string when the query
        // throws.
        if (this.ftpClient != null) {
            try {
                return this.ftpClient.printWorkingDirectory();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 删除目录下的文件
     *
     * @param dir
     * @param fileName
     */
    public boolean deleteFile(String dir, String fileName){

        try {
            if (!dir.startsWith("/") || !dir.endsWith("/")) {
                return false;
            }

            this.ftpClient.changeWorkingDirectory(dir);
            // The name is encoded to GBK bytes and rewrapped as ISO-8859-1, one char per byte. The
            // server's delete result is returned.
            return this.ftpClient.deleteFile(new String(fileName.getBytes("GBK"), "iso-8859-1"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * 上传文件
     *
     */
    public boolean uploadFile(String remotePath, String localPath) {
        // remotePath is the target file path handed to storeFile. The result is true only when the
        // server reports the store succeeded.
        boolean result = false;
        InputStream input = null;
        try {
            input = new FileInputStream(localPath);

            this.ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            boolean storeFileState = this.ftpClient.storeFile(remotePath, input);
            if (storeFileState) {
                result = true;
                localPath += "文件上传成功!";
            } else {
                localPath += "上传文件失败！";
            }
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

package com.ralvivan.speedtest.ftp;

import i.a.a.a.f_2;
import i.a.a.a.q.c_2;
import i.a.a.a.q.h_2;
import i.a.a.a.q.o;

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
    public c_2 ftpClient = new c_2();
    public ArrayList<String> fileList = new ArrayList<String>();

    /**
     * @param showDebugLog 是否显示调试日志
     */
    public FtpHelper(boolean showDebugLog) {
        if (showDebugLog) {
            ftpClient.a(new f_2(new PrintWriter(System.out)));
        }
    }

    /**
     * 断开与远程服务器的连接
     *
     * @throws IOException
     */
    public void disconnect() throws IOException {
        if (ftpClient.w()) {
            ftpClient.c();
        }
    }

    public void collectFiles(String dir) throws IOException {
        if (!dir.startsWith("/") || !dir.endsWith("/")) {
            return;
        }

        ftpClient.E(dir);
        h_2[] dirs = ftpClient.y0();

        String str = "获取到的文件个数:" + dirs.length;

        for (h_2 dirTmp : dirs) {
            str = "文件名称: " + dirTmp.d();

            if (dirTmp.k()) {
                fileList.add(dir + dirTmp.d());
            } else if (dirTmp.j()) {
                if (!dirTmp.d().equals("log")) {
                    collectFiles(dir + dirTmp.d() + "/");
                }
            }
        }

        str = "获取到的文件总个数为:" + fileList.size();
    }

    public void collectFilesWithSuffix(String dir, String suffix) throws IOException {
        if (!dir.startsWith("/") || !dir.endsWith("/")) {
            return;
        }
        ftpClient.E(dir);
        h_2[] dirs = ftpClient.y0();
        for (h_2 dirTmp : dirs) {
            if (dirTmp.k()) {
                if (dirTmp.d().endsWith(suffix)) {
                    fileList.add(dir + dirTmp.d());
                }
            } else if (dirTmp.j()) {
                collectFilesWithSuffix(dir + dirTmp.d() + "/", suffix);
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

        ftpClient.a(host, port);
        if (o.c(ftpClient.F())) {
            if (ftpClient.k(userName, pwd)) {
                ftpClient.t("GBK");
                return true;
            }
        }
        if (ftpClient.w()) {
            ftpClient.c();
        }
        return false;
    }

    /**
     * 下载文件
     *
     */
    public boolean downloadFile(String remotePath, String fileName,String localPath) {
        boolean result = false;
        try {
            if (!remotePath.startsWith("/") || !remotePath.endsWith("/")) {
                return result;
            }

            ftpClient.E(remotePath);
            h_2[] dirs = ftpClient.y0();
            String str = "文件个数:" + dirs.length;

            for (h_2 dirTmp : dirs) {
                str = "文件名称: " + dirTmp.d();
                if (dirTmp.k() && dirTmp.d().equals(fileName)) {
                    File desFile = new File(localPath);
                    if (!desFile.getParentFile().exists()) {
                        desFile.getParentFile().mkdirs();
                    }

                    Thread.sleep(100);
                    OutputStream os = new FileOutputStream(desFile);
                    String outStr = dirTmp.d();
                    ftpClient.a(outStr, os);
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
        if (this.ftpClient != null) {
            try {
                return this.ftpClient.D0();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 创建目录
     *
     * @param newDir
     * @param ftpDir
     */
    public boolean createDirectory(String newDir, String ftpDir){

        try {
            if (!newDir.startsWith("/") || !newDir.endsWith("/")) {
                return false;
            }

            this.ftpClient.E(newDir);
            return this.ftpClient.F(new String(ftpDir.getBytes("GBK"), "iso-8859-1"));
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
        boolean result = false;
        InputStream input = null;
        try {
            input = new FileInputStream(localPath);

            this.ftpClient.r(2);
            boolean storeFileState = this.ftpClient.b(remotePath, input);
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

/*
 * Runs a TCP server that serves one client at a time and splits its byte stream into frames that
 * start with 0xDD and end with 0xEE 0xFF. An AcceptThread waits for a client and then starts a
 * ReadThread, which copies each socket read into the static frameQueue. It also starts a
 * FrameParser, which drains that queue, joins partial data across reads and passes each frame
 * accepted by ByteUtils.isValidFrame to the listener. The queue, listener, parser and the
 * connected and receiving flags are static, so all instances share them. When the client
 * disconnects without an interrupt, the reader closes the streams and starts a new AcceptThread;
 * write sends each buffer on its own thread.
 */
package app.comm.impl;

import app.comm.FrameListener;
import app.comm.Transport;
import app.transport.ByteUtils;
import com.ralvivan.support.util.SenterLog;

import com.ralvivan.support.util.CommandDispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;

public class TcpSocketServer implements Transport {

    private static final String TAG = "TcpSocketServer";

    //读写模块功能的通道
    private Socket clientSocket;

    private ServerSocket serverSocket;

    private InputStream input;

    private OutputStream output;

    /**
     * Allocated at 256 bytes in AcceptThread, so each block placed on the queue holds at most 256
     * bytes.
     */
    private byte[] readBuffer;

    boolean alive = true;

    private AcceptThread acceptThread;


    private ReadThread readThread;

    /**
     * Static, so constructing a second server replaces the listener used by the shared parser.
     */
    private static FrameListener listener;

    /**
     * 接收线程收到的原始数据块,等待解析线程处理
     */
    public static ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(50);

    /**
     * Written by the accept and reader threads and read by the parser, whose loops end once it is
     * false.
     */
    public static boolean connected=false;//通道是否连接

    /**
     * When false, the parser discards queued blocks every 100 ms instead of parsing them.
     */
    public static boolean receiving;//是否转发获取到的数据帧

    private static FrameParser parser;

    public static final int STATE_ON = 0x01;

    public static final int STATE_OFF = 0x02;




    /**
     * Binds the port and begins accepting at once, since open does nothing.
     */
    public TcpSocketServer(FrameListener listener, int port) throws IOException {
        this.listener = listener;
        this.serverSocket = new ServerSocket(port);
        acceptThread = new AcceptThread();
        acceptThread.start();
    }

    @Override
    public void close() throws IOException {
        stop();
    }

    @Override
    public void open(Object object){

    }

    /**
     * Interrupts the reader and clears connected so the parser loops end, then closes the client
     * streams and socket, then the server socket, then drops the parser.
     */
    public void stop() throws IOException {

        if(readThread!=null&&readThread.isAlive()){
            readThread.interrupt();
        }

        connected=false;

        closeStreams();

        if(this.serverSocket!=null){
            this.serverSocket.close();
            this.serverSocket=null;
        }

        stopParser();
    }


    /**
     * Each stream is nulled after closing so a repeated call skips it and write sees output as
     * null.
     */
    public void closeStreams() throws IOException {
        if(null!=input){
            input.close();
            input=null;
        }

        if(null!=output){
            output.close();
            output=null;
        }
        if(clientSocket!=null){
            clientSocket.close();
            clientSocket=null;
        }
    }


    public void pauseReceiving(){
        receiving=false;
    }

    public void resumeReceiving(){
        receiving=true;
    }

    /**
     * Keeps a single parser: a call while one exists does nothing.
     */
    public void startParser(){
        if(parser==null){
            parser=new FrameParser();
            receiving=true;
            parser.start();
        }
    }


    /**
     * The interrupt ends the parser at its next isInterrupted check or during a sleep.
     */
    public void stopParser(){
        if(parser!=null){
            parser.interrupt();
            parser=null;
            receiving=false;
        }
    }



    public static class FrameParser extends Thread{

        @Override
        public void interrupt() {
            super.interrupt();
        }

        @Override
        public void run() {

            // Holds the bytes from the last unmatched head onward, so a frame split across reads
            // can be joined with the next block.
            byte[] cache=new byte[0];
            final byte[] head = new byte[]{(byte)0xDD};
            final byte[] tail = new byte[]{(byte)0xEE,(byte)0xFF};
            SenterLog.debug(TAG, "run flag-->" + connected);
            // Runs only while connected; AcceptThread sets connected before calling startParser,
            // so the loop can start.
            while (connected&&!isInterrupted()) {

                if (!receiving) {
                    //放弃接收
                    try {
                        Thread.sleep(100);
                        // Clearing while paused keeps stale blocks from being parsed after
                        // resumeReceiving.
                        frameQueue.clear();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                } else {
                    SenterLog.debug(TAG, "run flag-->" + connected);
                    final byte[] block = frameQueue.poll();
                    SenterLog.debug(TAG, "收到数据-->" + CommandDispatcher.ByteUtils.bytesToHex(block));
                    if(null != block){

                        byte[] totalBuffer = block;

                        // Leftover bytes go in front of the new block so a frame cut between two
                        // reads is rebuilt.
                        if(cache.length!=0){
                            totalBuffer = ByteUtils.concat(cache, block);
                        }

                        while(connected&&!isInterrupted()){
                            // Each pass finds the first head and the first tail in the current
                            // buffer.
                            final int i = CommandDispatcher.ByteUtils.indexOf(totalBuffer, head);
                            if(i == -1){
                                //当前的一段数据找不到帧头
                                //直接废弃
                                //清空缓存
                                cache = new byte[0];
                                // With no head in the buffer, all of it is dropped, leftover
                                // included.
                                break;
                            }
                            final int j = CommandDispatcher.ByteUtils.indexOf(totalBuffer, tail);
                            if(j == -1){
                                //找不到帧尾
                                //只保留i到原数组末尾部分
                                cache = CommandDispatcher.ByteUtils.copyRange(totalBuffer, i, totalBuffer.length);
                                break;
                            }else{
                                // A tail before the head ends an earlier frame; trimming to the
                                // head and searching again gives, e.g., EE FF DD 01 EE FF to DD 01
                                // EE FF, which the next pass parses.
                                if(j<i){
                                    //数据分包
                                    //只保留i到原数组末尾部分
                                    totalBuffer = CommandDispatcher.ByteUtils.copyRange(totalBuffer, i, totalBuffer.length);
                                    SenterLog.verbose(TAG, "扔掉上一帧结尾后的数据-->" + CommandDispatcher.ByteUtils.bytesToHex(totalBuffer));
                                }else if(j==i){
                                    throw new RuntimeException("帧头尾的标识不能相同");
                                }
                                else{
                                    //在正确的位置找到了帧尾
                                    byte[] packedFrame = CommandDispatcher.ByteUtils.copyRange(totalBuffer, i, j + tail.length);
                                    if(ByteUtils.isValidFrame(packedFrame)){
                                        // Passes the frame's byte at index 7 and its length, so
                                        // valid frames must be at least 8 bytes long.
                                        listener.onNotify(packedFrame[7], packedFrame.length, 0, packedFrame);
                                        SenterLog.info(TAG, "得到一个有效数据-->" + CommandDispatcher.ByteUtils.bytesToHex(packedFrame));
                                    }else{
                                        SenterLog.error(TAG, "得到一个无效数据帧-->" + CommandDispatcher.ByteUtils.bytesToHex(packedFrame));
                                    }
                                    // Keeps only the bytes after the tail and searches them again;
                                    // when no head remains, the next pass clears the cache.
                                    totalBuffer = CommandDispatcher.ByteUtils.copyRange(totalBuffer, j + tail.length, totalBuffer.length);
                                    SenterLog.verbose(TAG, "解析完第一帧后的数据-->" + CommandDispatcher.ByteUtils.bytesToHex(totalBuffer));
                                }
                            }
                        }
                    }else{
                        try {
                            // An empty queue makes poll return null, so the parser sleeps 100 ms
                            // instead of spinning.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }
        }
    }

    private class ReadThread extends Thread {
        @Override
        public void run() {

            int size=0;

            try {
                // Cleared at the start so blocks left from a previous client are not parsed with
                // the new client's data.
                frameQueue.clear();
                // read blocks until data arrives and returns -1 when the client closes the
                // connection.
                while ((-1 != (size = input.read(readBuffer)))) {
                    if(isInterrupted()){
                        break;
                    }
                    connected=true;
                    byte[] message = CommandDispatcher.ByteUtils.copyRange(readBuffer, 0, size);
                    // offer returns false and the block is lost when 50 blocks are already
                    // waiting.
                    frameQueue.offer(message);
                    SenterLog.debug("TcpSocketServer", "收到的原始数据：" + CommandDispatcher.ByteUtils.bytesToHex(message));
                    if(isInterrupted()){
                        break;
                    }
                }
                connected=false;//当客户端断开时，走此处
            } catch (Exception e) {
                e.printStackTrace();
                connected=false;
            }

            // After an interrupt the reader calls stop, which also closes the server socket and
            // drops the parser; otherwise only the client's streams close and a new client is
            // awaited.
            if(isInterrupted()){
                try {
                    TcpSocketServer.this.stop();
                } catch (Exception e) {
                }
            }else{
                try{
                    closeStreams();
                }catch(Exception e){

                }
                acceptThread=null;

                // Nulling the parser lets startParser in the next AcceptThread create a fresh one;
                // the old parser leaves its loop because connected is now false.
                parser=null;

                acceptThread = new AcceptThread();
                acceptThread.start();

                SenterLog.warn(TAG, "客户端重连了——");

            }
        }
    }


    /**
     * Accepts one client, sets up its streams and read buffer, interrupts any previous reader,
     * then marks the channel connected and starts the parser. Any exception, such as the server
     * socket being closed by stop, ends the thread without a retry.
     */
    public class AcceptThread extends Thread {
        @Override
        public void run() {
            try {
                //accept会阻塞,直到有客户端连接
                clientSocket = serverSocket.accept();

                input = clientSocket.getInputStream();
                output = clientSocket.getOutputStream();

                readBuffer = new byte[256];

                if(readThread!=null){
                    readThread.interrupt();
                }

                readThread=null;

                readThread = new ReadThread();
                readThread.start();
                connected=true;

                startParser();

            } catch (Exception e) {
                String errorInfo = "失败了" + e.getMessage().toString();
            }
        }
    }


    /**
     * 向已连接的客户端发送数据
     * @param data 要发送的数据
     * @return 通道已建立且数据非空时返回true
     */
    @Override
    public boolean write(final byte[] data){
        // Returns false when no client stream exists, the server has stopped or data is empty;
        // otherwise it returns true before the bytes are written, so true does not mean they were
        // sent.
        if(output==null||serverSocket==null||data.length==0){
            SenterLog.warn(TAG, "通道未建立，数据未发送：");
            return false;
        }
        new Thread(){
            @Override
            public void run() {
                try {
                    // Checked again inside the thread because stop may null these after write has
                    // returned.
                    if(output == null||serverSocket==null){
                        return ;
                    }
                    if(data.length>0){
                        output.write(data);
                        SenterLog.debug(TAG, "已发送数据："+CommandDispatcher.ByteUtils.bytesToHex(data));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    SenterLog.debug(TAG, "数据发送失败"+e);
                }
            }
        }.start();
        return true;
    }

    public static final int CODE_257=0x101;
    public static final int CODE_258=0x102;
    public static final int CODE_259=0x103;
    public static final int CODE_260=0x104;
    public static final int CODE_272=0x110;
}

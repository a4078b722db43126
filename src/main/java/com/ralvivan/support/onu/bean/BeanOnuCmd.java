/*
 * Describes one command as data: an integer ID and name, an attribute number, two abn values held
 * as cmdParser and cmdComb, a wait time, and slots for a result list and a success flag. The class
 * runs nothing itself. resCont and execRes start as null and false and change only through their
 * setters.
 */
package com.ralvivan.support.onu.bean;

import com.ralvivan.abn;

import java.util.List;
import java.util.Map;

public class BeanOnuCmd {
    public static final int ONU_CMD_GET_TIMEOUT = 17000;
    public static final int ONU_CMD_SET_TIMEOUT = 17000;

    private int cmdID;
    private String cmdName;
    private abn cmdParser;
    private abn cmdComb;
    /**
     * Starts at ONU_CMD_SET_TIMEOUT, and both timeout constants equal 17000, so the default wait
     * is the same whether a command is a get or a set.
     */
    private int waitTime = ONU_CMD_SET_TIMEOUT;
    /**
     * Null until setResCont is called; the setter stores the caller's list by reference, so later
     * changes to that list show up here.
     */
    private List<Map<String, Object>> resCont;
    private boolean execRes;
    private int cmdAttr;

    public int getCmdAttr() {
        return cmdAttr;
    }

    public void setCmdAttr(int cmdAttr) {
        this.cmdAttr = cmdAttr;
    }

    public boolean isExecRes() {
        return execRes;
    }

    public void setExecRes(boolean execRes) {
        this.execRes = execRes;
    }

    public int getCmdID() {
        return cmdID;
    }

    public void setCmdID(int cmdID) {
        this.cmdID = cmdID;
    }

    public String getCmdName() {
        return cmdName;
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public abn getCmdParser() {
        return cmdParser;
    }

    public void setCmdParser(abn cmdParser) {
        this.cmdParser = cmdParser;
    }

    public abn getCmdComb() {
        return cmdComb;
    }

    public void setCmdComb(abn cmdComb) {
        this.cmdComb = cmdComb;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public List<Map<String, Object>> getResCont() {
        return resCont;
    }

    public void setResCont(List<Map<String, Object>> resCont) {
        this.resCont = resCont;
    }

    @Override
    public String toString() {
        return "BeanOnuCmd{" +
                "cmdID=" + cmdID +
                ", cmdName='" + cmdName + '\'' +
                ", cmdParser=" + cmdParser +
                ", cmdComb=" + cmdComb +
                ", waitTime=" + waitTime +
                ", resCont=" + resCont +
                ", execRes=" + execRes +
                ", cmdAttr=" + cmdAttr +
                '}';
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * equals and hashCode defer to Object, so two commands match only when they are the same
     * instance, even if every field is equal; in a map or set a command is found by identity.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}

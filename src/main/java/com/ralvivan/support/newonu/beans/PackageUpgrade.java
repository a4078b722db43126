package com.ralvivan.support.newonu.beans;

/**
 * <p>发给盒子的升级包信息，以JSON发送（BoxCommand.update）</p>
 * 项目中没有调用方设置任何字段。
 */
public class PackageUpgrade {
}

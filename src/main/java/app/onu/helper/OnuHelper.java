package app.onu.helper;

import app.onu.acs.config.OnuOperations;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;

/**
 * Per-platform ONU control, built by BaseOnuHelper.create for BoxWifi, BoxBt or Pda. Most
 * operations report success as a boolean rather than throwing; start instead returns an ErrorNO
 * for the outcome.
 */
public interface OnuHelper {

    /**
     * 设置监听回调接口
     *
     * @param cb 监听回调
     */
    void setCallback(ONUHelper.Callback cb);

    /**
     * 设置监听回调接口
     *
     * @param sc 监听回调
     */
    void setStateListener(ONUHelper.OnuStateListener sc);

    /**
     * 设备关机
     *
     * @return true:成功, false:失败
     */
    boolean powerOff();

    /**
     * 设置仿真镜像
     *
     * @param info 镜像信息
     * @return true:成功, false:失败
     */
    boolean setNetMirror(com.ralvivan.support.newonu.beans.PackageUpgrade info);

    /**
     * 进入工作模式
     *
     * @param mode 工作模式
     * @return true:成功, false:失败
     */
    boolean enterWorkMode(ONUHelper.WorkMode mode);

    /**
     * 释放Onu控制器资源
     */
    void release();

    /**
     * 彻底销毁初始化项
     *
     * @return true:成功, false:失败
     */
    boolean destroy();

    /**
     * 初始化
     *
     * @param ponType               PON类型设置
     * @param restoreConfiguration  是否恢复配置
     * @return 初始化完成编号
     */
    OnuConst.ErrorNO start(OnuConst.PonType ponType, boolean restoreConfiguration);

    /**
     * 重启onu<br>
     *
     * @return true:成功, false:失败<br>
     */
    boolean reboot();

    /**
     * 销毁与通道连接
     *
     * @return true:成功, false:失败
     */
    boolean destroyChannel();

    /**
     * @return 获取配置操作类
     */
    OnuOperations getModule();

    /**
     * 模块是否已连接
     *
     * @return true: 已连接
     * @see #createChannel()
     */
    boolean isChannelOpen();

    /**
     * 创建并连接通道
     */
    boolean createChannel();

    /**
     * ONU重置
     *
     * @return 配置完成情况
     */
    boolean reset();
}

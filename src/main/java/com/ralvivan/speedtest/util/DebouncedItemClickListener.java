/*
 * Applies the same time-based debounce to list item clicks: onItemClick forwards to
 * onDebouncedItemClick only when more than minIntervalMillis has passed since the last forwarded
 * click.
 */
package com.ralvivan.speedtest.util;

import android.view.View;
import android.widget.AdapterView;

public abstract class DebouncedItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    /**
     * Starts at 0, so the first click is accepted for any interval smaller than the current epoch
     * time in milliseconds.
     */
    private long lastClickTime = 0;
    private final long minIntervalMillis;

    protected DebouncedItemClickListener() {
        this.minIntervalMillis = 500;
    }

    /**
     * 构造器，可自定义防抖间隔时间（毫秒）
     * @param minIntervalMillis 点击间隔阈值，超过该时间才会响应点击
     */
    public DebouncedItemClickListener(long minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
    }

    /**
     * 防抖后的列表项点击回调
     * @param parent AdapterView对象
     * @param view 被点击的列表项视图
     * @param position 点击的列表项位置
     * @param id 列表项ID
     */
    public abstract void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id);

    /**
     * 内部实现防抖逻辑
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        // 仅当距离上次点击超过阈值时，才执行回调
        if (currentTime - lastClickTime > minIntervalMillis) {
            // Only accepted clicks move this timestamp, so a burst of rapid taps does not keep
            // pushing the window forward.
            lastClickTime = currentTime;
            onDebouncedItemClick(parent, view, position, id);
        }
    }
}

package com.ralvivan.speedtest.pdaself;

import androidx.annotation.h0;

import com.ralvivan.speedtest.pdaself.result.SpeedResult;
import com.ralvivan.speedtest.pdaself.result.SpeedReport;

import java.util.List;

public interface NetCallback {
    public void onResult(int resultCode, @h0 String message, @h0 SpeedResult resultTest, List<SpeedReport> reports);
}

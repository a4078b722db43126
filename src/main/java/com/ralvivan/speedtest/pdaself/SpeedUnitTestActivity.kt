/*
 * Provides a manual test screen whose four buttons start and stop a download or an upload speed
 * test, each run by its own subclass of the shared speed-test base. onCreate builds both units and
 * only then attaches the click listener, and onClick routes each button id to the matching unit.
 * Results are not shown on screen. Each unit hands the base a callback object that writes the
 * state, error message, result and any reports to the log.
 */
package com.ralvivan.speedtest.pdaself

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.logger.Logger
import com.ralvivan.speedtest.banana.R
import com.ralvivan.speedtest.pdaself.task.BaseSpeedTest as BaseSpeed
import com.ralvivan.speedtest.pdaself.task.TestParams
import com.ralvivan.speedtest.pdaself.result.SpeedReport
import com.ralvivan.speedtest.pdaself.result.SpeedResult
import com.ralvivan.support.util.Endpoints
import java.util.Locale

class SpeedUnitTestActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Assigned in onCreate before any button gets its listener, so onClick always finds it
     * initialised.
     */
    private lateinit var downUnit:DownUnit
    private lateinit var upUnit:UpUnit
    private class DownUnit(context: Context):BaseSpeed(context){
        fun startDown(){
            // A fresh TestParams is built on every start, so repeated clicks call startDownload
            // again with the same values and endpoint.
            val tp=TestParams(8,200,0, arrayListOf(Endpoints.url("http://203.0.113.10:9000/speed/500000.data?size=512000000&client=speedtester")))
            startDownload(tp, DownResultLogger)
        }
        fun stopDown(){
            stopTest()
        }
        /**
         * Stateless singleton callback. Reports may be null, in which case only the summary line
         * is logged.
         */
        private object DownResultLogger:NetCallback{
            override fun onResult(
                state: Int,
                errMsg: String,
                result: SpeedResult,
                reports: MutableList<SpeedReport>?
            ) {
                // The state is logged as upper-case hex, so 255 becomes 0xFF. Locale.ENGLISH keeps
                // the letters the same whatever the device locale is.
                Logger.logObject(TAG, "errMsg->$errMsg, state->0x${Integer.toHexString(state).toUpperCase(Locale.ENGLISH)}, startTest: result->$result")
                reports?.forEach {
                   Logger.logObject(TAG, "reports-->$it")
                }
            }
        }
    }
    private class UpUnit(context: Context):BaseSpeed(context){
        fun startUp(){
            val urls=ArrayList<String>().apply {
                add(Endpoints.url("http://192.168.15.200:8080/UPLOADFILE/upload/file"))
            }
            val testParams= TestParams(1,20,0,urls)
            startUpload(testParams,UpResultLogger)
        }
        fun stopUp(){
            stopTest()
        }
        /**
         * Logs the same way as the download callback, but each unit keeps its own callback object.
         */
        private object UpResultLogger : NetCallback {
            override fun onResult(
                state: Int,
                errMsg: String,
                result: SpeedResult,
                reports: MutableList<SpeedReport>?
            ) {
                Logger.logObject(TAG, "errMsg->$errMsg, state->0x${Integer.toHexString(state).toUpperCase(Locale.ENGLISH)}, startTest: result->$result")
                reports?.forEach {
                    Logger.logObject(TAG, "reports-->$it")
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display on while this screen is showing, for the length of a test.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(com.ralvivan.speedtest.R.layout.activity_speed_unit_test)
        downUnit=DownUnit(this)
        upUnit=UpUnit(this)
        findViewById<Button>(com.ralvivan.speedtest.R.id.btnStartDown).setOnClickListener(this)
        findViewById<Button>(com.ralvivan.speedtest.R.id.btnStopDown).setOnClickListener(this)
        findViewById<Button>(com.ralvivan.speedtest.R.id.btnStartUp).setOnClickListener(this)
        findViewById<Button>(com.ralvivan.speedtest.R.id.btnStopUp).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Any id not listed falls through to the empty else branch and is ignored.
        when(v.id){
            R.id.btnStartDown->{
                downUnit.startDown()
            }
            R.id.btnStopDown->{
                downUnit.stopDown()
            }

            R.id.btnStartUp->{
                upUnit.startUp()
            }
            R.id.btnStopUp->{
                upUnit.stopUp()
            }
            else->{}
        }
    }
    companion object{
        /**
         * Log tag shared by both nested callback objects.
         */
        private const val TAG="SpeedUnitTest"
    }
}

/*
 * Runs a line-oriented text session with a modem over one shared static CommandSocket, reached
 * through a lazily created single instance. connect retries tryConnect, which either reuses the
 * current socket or opens a new one bound to a fresh local port, sets its options and sends the
 * login strings. execute then types a command one character at a time followed by CR LF, waits the
 * requested time, and splits a single read of the reply into lines. execute, connect, tryConnect
 * and login are synchronized on the instance, so one caller's command and reply are not
 * interleaved with another's; disconnect is not synchronized.
 */
package app.modem.dsl;

import com.ralvivan.support.util.Endpoints;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

class ModemSocket extends ModemDriver {

    private static final String TAG = "ModemSocket";


    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static ModemSocket instance;
    /**
     * Static, so every caller shares one connection; null until tryConnect builds it, and null
     * again after disconnect or after an existing socket fails to log in.
     */
    private static CommandSocket socket;
    /**
     * Number of tryConnect attempts that connect makes before it returns false.
     */
    private final int retryLimit = 5;
    /**
     * Local port for the next new socket; each new connection takes the current value and then
     * increments it, so the first binds 60000, the next 60001, and so on.
     */
    static int localPort = 60000;
    /**
     * Fixed text laid out like a modem reply: a command echo after the $ prompt, then label :
     * value pairs, often two per line, separated by CR LF and ending with a bare $ prompt.
     */
    static final String dslConfigResponse = "$get dsl config\r\n" +
            "\r\n" +
            "Whip              : Disable               Annex Type         : ADSL2/2+\r\n" +
            "Standard          : Adsl2PlusAuto         Trellis coding     : Enable\r\n" +
            "Conn Standard     : ADSL2/2+              Max Down Rate      : 0x1ff\r\n" +
            "ExpExchSeq        : Expanded              Framing structure  : Framing-3ET\r\n" +
            "TxAttenuation(dB) : 0                     Coding Gain        : Auto\r\n" +
            "TxBinAdjust       : Enable                RxBinAdjust        : Disable\r\n" +
            "TxStartBin        : 6                     TxEndBin           : 31\r\n" +
            "RxStartBin        : 6                     RxEndBin           : 511\r\n" +
            "Fast Retrain      : Enable                Esc Fast Retrain   : Disable\r\n" +
            "MaxBits/bin On Rx : 15                    Bit Swap           : Enable\r\n" +
            "Dual Latency      : Disable               Pmode              : Enable\r\n" +
            "Pilot Request     : Enable                Last Failed Status : 0x0\r\n" +
            "Oper Status       : Showtime/Data         Startup Progress   : 0x0\r\n" +
            "AC Mode item      : dbm                   AC Ttr R Offset    : 42\r\n" +
            "AC Pilot Request  : Enable                EC Fdm Mode        : EC\r\n" +
            "Auto SRA          : Disable               AutoSRA Sec/CRC    : 1800\r\n" +
            "AutoSRA Sec/FEC   : 60                    AutoSRA UpShftPerd : 3600\r\n" +
            "SRA Pwr Mgmt Mode : L2L3BothAllwd         AutoSRA DnShftPerd : 600\r\n" +
            "Profile           : Mii\r\n" +
            "Adv Capability    : Annex A T1.413 ADSL2\r\n" +
            "                  : ADSL2/2+\r\n" +
            "UpstreamBitswap   : Enable                Memory Mode       : Disabled\r\n" +
            "\r\n" +
            "$";
    /**
     * Same layout for the parameters reply, followed by per-bin tables in which each row covers 16
     * bins starting at the index in its label, for example "Bin  16" holds bins 16 to 31.
     */
    static final String dslParamsResponse = "get dsl params\r\n" +
            "\r\n" +
            "Vendor ID            : 0039\r\n" +
            "Revision Number      : E.37.5.22\r\n" +
            "Serial number        : 123456789abcdx\r\n" +
            "Self Test            : Passed              Framing Structure     : Unknown\r\n" +
            "Standard             : ADSL2/2+            Trellis Coding        : -\r\n" +
            "Local Tx. Power(dB)  : 12.4                Remote Tx.Power(dB)   : 20.5\r\n" +
            "Local Line Atten(dB) : 25.5                Remote Line Atten(dB) : 13.5\r\n" +
            "Local SNR Margin(dB) : 34.5                Remote SNR Margin(dB) : 25.5\r\n" +
            "Tx Line Rate(kbps)   : 509                 Rx Line Rate(kbps)    : 4091\r\n" +
            "Up SValue            : -                   Down SValue           : -\r\n" +
            "Up DValue            : 2                   Down DValue           : 6\r\n" +
            "Data Boost           : Enabled             Max Att. DnS LR(kbps) : 20059\r\n" +
            "\r\n" +
            "           UpIntrlvd UpFast DownIntrlvd DownFast\r\n" +
            "AS0(kbps): -         -      -           -\r\n" +
            "AS1(kbps): -         -      -           -\r\n" +
            "LS0(kbps): -         -      -           -\r\n" +
            "LS1(kbps): -         -      -           -\r\n" +
            "RValue   : -         -      -           -\r\n" +
            "\r\n" +
            "Upstream Bits Per Bin:\r\n" +
            "Bin   0 =  0  1  2  3  4  5  6  7  8  9  a  b  c  d  e  f\r\n" +
            "Bin  16 =  A  B  C  D  E  F  8  8  7  7  6  5  5  4  3  2\r\n" +
            "Bin  32 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\n" +
            "Bin  48 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\n" +
            "Downstream Bits Per Bin:\r\n" +
            "Bin   0 =  f  f  F  F  0  0  0  0  0  0  0  0  0  0  0  0\r\n" +
            "Bin  16 =  0  0  0  1  1  2  1  1  2  2  2  3  3  3  4  4\r\n" +
            "Bin  32 =  4  4  5  4  5  5  5  5  5  5  5  5  5  5  5  5\r\n" +
            "Bin  48 =  5  5  5  5  5  5  5  5  5  5  5  5  5  5  5  5\r\n" +
            "Bin  64 =  5  5  5  5  5  5  5  5  5  5  5  5  2  5  2  5\r\n" +
            "Bin  80 =  5  5  5  5  6  2  5  5  6  5  5  6  5  5  6  5\r\n" +
            "Bin  96 =  5  5  5  5  6  5  5  5  5  5  5  5  5  5  5  5\r\n" +
            "Bin 112 =  5  5  5  5  5  5  5  5  5  5  5  5  5  4  5  5\r\n" +
            "Bin 128 =  5  5  5  5  5  5  5  5  5  4  3  4  5  5  4  5\r\n" +
            "Bin 144 =  5  4  4  4  4  4  3  3  0  1  3  4  4  4  5  5\r\n" +
            "Bin 160 =  4  5  5  4  5  5  4  5  4  4  4  4  4  4  4  4\r\n" +
            "Bin 176 =  4  4  4  4  4  4  4  4  3  2  0  2  3  3  3  4\r\n" +
            "Bin 192 =  4  4  4  4  3  4  4  4  3  4  4  4  4  4  4  4\r\n" +
            "Bin 208 =  4  4  4  4  4  3  4  4  4  4  4  4  4  4  4  4\r\n" +
            "Bin 224 =  4  3  3  2  1  1  2  3  3  4  4  4  4  4  4  4\r\n" +
            "Bin 240 =  0  4  4  4  3  4  4  4  4  4  3  4  3  3  3  4\r\n" +
            "Bin 256 =  3  4  3  4  3  4  3  4  4  0  3  4  4  3  4  4\r\n" +
            "Bin 272 =  3  4  3  4  3  3  3  4  3  3  3  3  3  3  3  3\r\n" +
            "Bin 288 =  3  3  3  3  3  3  3  3  3  4  3  3  3  3  3  3\r\n" +
            "Bin 304 =  2  1  3  3  3  3  3  3  3  3  3  3  3  3  3  2\r\n" +
            "Bin 320 =  3  3  3  2  3  2  2  2  2  2  2  2  2  1  2  1\r\n" +
            "Bin 336 =  1  2  1  1  1  0  0  0  0  1  0  1  1  1  1  1\r\n" +
            "Bin 352 =  1  1  1  1  0  1  1  1  1  1  1  0  1  1  1  1\r\n" +
            "Bin 368 =  1  0  1  0  1  1  1  1  0  0  0  0  0  0  0  0\r\n" +
            "Bin 384 =  0  0  0  0  1  0  1  1  1  0  0  1  1  0  1  1\r\n" +
            "Bin 400 =  0  0  0  1  0  1  1  0  0  0  1  1  1  1  0  0\r\n" +
            "Bin 416 =  0  0  0  0  0  0  1  0  0  1  1  1  1  1  1  0\r\n" +
            "Bin 432 =  0  0  1  0  0  1  0  0  1  1  0  0  0  0  0  0\r\n" +
            "Bin 448 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\n" +
            "Bin 464 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\n" +
            "Bin 480 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\n" +
            "Bin 496 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\n" +
            "Rx Line Capability :  20059 kbps        Tx Line Capability :   1280 kbps\r\n" +
            "SNR Margin Per Bin:\r\n" +
            "Bin   0 =    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0\r\n" +
            "Bin  16 =    0    0    0   c2   b7   cd   ac   b7   b7   a3   9a   ac   b7   ac   d9   a3\r\n" +
            "Bin  32 =   cd   cd   f4   b7  133  112   e6   d9  112   f4   f4   d9  112   cd   cd   cd\r\n" +
            "Bin  48 =  102   e6   b7   c2   cd   cd   c2   e6   cd   f4   d9   d9   c2   c2   c2   c2\r\n" +
            "Bin  64 =   c2   c2   e6   cd   cd   cd   d9   d9   cd   c2   c2   e6   d9   c2   d9   cd\r\n" +
            "Bin  80 =   c2   c2   c2   cd   e6    0   cd   b7   b7   cd   c2   cd   c2   c2   cd   cd\r\n" +
            "Bin  96 =   c2   cd   c2   c2   cd   b7   c2   cd   c2   c2   c2   cd   cd   d9   cd   c2\r\n" +
            "Bin 112 =   c2   cd   c2   c2   c2   cd   cd   cd   d9   cd   d9   cd   cd   d9   cd   d9\r\n" +
            "Bin 128 =   e6   cd   cd   c2   cd   cd   e6   c2   c2   d9   b7   cd   cd   cd   cd   cd\r\n" +
            "Bin 144 =   cd   cd   cd   cd   cd   cd   cd   ac    0   ac   ac   c2   d9   d9   cd   cd\r\n" +
            "Bin 160 =   cd   cd   c2   c2   c2   c2   cd   cd   d9   cd   cd   d9   d9   cd   d9   cd\r\n" +
            "Bin 176 =   d9   d9   cd   cd   d9   cd   cd   cd   ac   cd    0   cd   ac   ac   a3   cd\r\n" +
            "Bin 192 =   c2   cd   cd   cd   ac   b7   c2   cd   a3   cd   d9   cd   cd   cd   cd   cd\r\n" +
            "Bin 208 =   c2   cd   c2   cd   cd   b7   b7   cd   d9   cd   c2   b7   c2   cd   c2   c2\r\n" +
            "Bin 224 =   cd   c2   d9   d9  102   b7   cd   c2   ac   cd   cd   c2   c2   cd   cd   c2\r\n" +
            "Bin 240 =    0   cd   cd   d9   ac   cd   cd   cd   e6   cd   ac   d9   a3   ac   b7   b7\r\n" +
            "Bin 256 =   91   cd   ac   cd   b7   c2   a3   c2   cd    0   ac   c2   cd   ac   cd   c2\r\n" +
            "Bin 272 =   a3   c2   a3   cd   ac   a3   ac   cd   b7   ac   ac   b7   ac   b7   b7   b7\r\n" +
            "Bin 288 =   ac   b7   ac   ac   b7   b7   ac   a3   a3   cd   ac   9a   a3   c2   b7   b7\r\n" +
            "Bin 304 =  102   b7   b7   b7   c2   c2   ac   ac   b7   ac   ac   a3   cd   a3   b7   c2\r\n" +
            "Bin 320 =   ac   ac   b7   b7   cd   c2   c2   cd   ac   b7   b7   c2   c2   c2   cd   d9\r\n" +
            "Bin 336 =   cd   b7   cd   d9   d9    0    0    0    0   cd    0   f4   d9   cd   d9   cd\r\n" +
            "Bin 352 =   d9   e6   cd   d9    0   cd   c2   cd   d9   f4   d9    0   c2   cd   d9   cd\r\n" +
            "Bin 368 =   d9    0   e6    0   cd   cd   e6   f4    0    0    0    0    0    0    0    0\r\n" +
            "Bin 384 =    0    0    0    0   c2    0   c2   cd   cd    0    0   cd   d9    0   f4   d9\r\n" +
            "Bin 400 =    0    0    0   c2    0   cd   cd    0    0    0   cd   c2   cd   c2    0    0\r\n" +
            "Bin 416 =    0    0    0    0    0    0   e6    0    0   e6   d9   d9   cd   d9   cd    0\r\n" +
            "Bin 432 =    0    0   d9    0    0   cd    0    0   d9   cd    0    0    0    0    0    0\r\n" +
            "Bin 448 =    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0\r\n" +
            "Bin 464 =    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0\r\n" +
            "Bin 480 =    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0\r\n" +
            "Bin 496 =    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0\r\n" +
            "$";
    /**
     * Two replies placed back to back, each starting with its own $get echo line, so a parser sees
     * more than one command's output in one text.
     */
    static final String dslStatsResponse = "$get dsl stats cntrs\r\n" +
            "\r\n" +
            "Near SEF            : -              Near LOS      : -\r\n" +
            "Far SEF             : -              Far LOS       : -\r\n" +
            "Near FEC Interleave : -              Near FEC Fast : -\r\n" +
            "Far FEC Interleave  : -              Far FEC Fast  : -\r\n" +
            "Near CRC Interleave : -              Near CRC Fast : -\r\n" +
            "Far CRC Interleave  : -              Far CRC Fast  : -\r\n" +
            "Near NCD Interleave : -              Near NCD Fast : -\r\n" +
            "Far NCD Interleave  : -              Far NCD Fast  : -\r\n" +
            "Near HEC Interleave : -              Near HEC Fast : -\r\n" +
            "Far HEC Interleave  : -              Far HEC Fast  : -\r\n" +
            "Near OCD Interleave : -              Near OCD Fast : -\r\n" +
            "Local HEC0          : 0              Rmt HEC0      : 0\r\n" +
            "Local UAV Intvls    : 0              Rmt UAV Intvls: 7751\r\n" +
            "Local LOS Intvls    : 0              Rmt LOS Intvls: 0\r\n" +
            "Local FEC Intvls    : 0              Rmt FEC Intvls: 0\r\n" +
            "Local FEC0          : 0              Rmt FEC0      : 0\r\n" +
            "Local SES           : 0              Rmt SES       : 0\r\n" +
            "Local ES            : 0              Rmt ES        : 0\r\n" +
            "Local CRC0          : 0              Rmt CRC0      : 0\r\n" +
            "Local Bit Error     : 0              Rmt Bit Error : 0\r\n" +
            "Local CP HEC0       : 1330367        Rmt CP HEC0   : 38935\r\n" +
            "Local CP UpLayer    : 0              Rmt CP UpLayer: 8826\r\n" +
            "$get dsl stats flrs\r\n" +
            "\r\n" +
            "Local LOS Fail : 0          Remote LOS Fail : 0\r\n" +
            "Local SEF Fail : 0          Remote SEF Fail : 0\r\n" +
            "Local NCD Fail : 0          Remote NCD Fail : 0\r\n" +
            "Local LCD Fail : 0          Remote LCD Fail : 0\r\n" +
            "$";
    /**
     * Eight virtual-circuit blocks separated by blank lines, each made of seven label : value
     * lines; the first block's first line shares its line with the command echo.
     */
    static final String atmVcResponse = "$get atm vc intfLowIf           : atm-0       VPI      : 0           VCI      : 16\r\n" +
            "VC IfName       : aal5-0      VC Type         : PVC\r\n" +
            "Admin Status    : Up          Oper Status     : Up\r\n" +
            "Aal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\n" +
            "AAL Type        : AAL5        AAL5 Encap      : None\r\n" +
            "Max Aal5 Proto  : 0           Trf Descr Index : 1\r\n" +
            "VC Weight       : 10          Creator         : ilmi\r\n" +
            "\r\n" +
            "LowIf           : atm-0       VPI      : 0           VCI      : 32\r\n" +
            "VC IfName       : aal5-4      VC Type         : PVC\r\n" +
            "Admin Status    : Up          Oper Status     : Up\r\n" +
            "Aal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\n" +
            "AAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\n" +
            "Max Aal5 Proto  : 2           Trf Descr Index : 0\r\n" +
            "VC Weight       : 10          Creator         : nonilmi\r\n" +
            "\r\n" +
            "LowIf           : atm-0       VPI      : 0           VCI      : 35\r\n" +
            "VC IfName       : aal5-2      VC Type         : PVC\r\n" +
            "Admin Status    : Up          Oper Status     : Up\r\n" +
            "Aal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\n" +
            "AAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\n" +
            "Max Aal5 Proto  : 2           Trf Descr Index : 0\r\n" +
            "VC Weight       : 10          Creator         : nonilmi\r\n" +
            "\r\n" +
            "LowIf           : atm-0       VPI      : 0           VCI      : 100\r\n" +
            "VC IfName       : aal5-3      VC Type         : PVC\r\n" +
            "Admin Status    : Up          Oper Status     : Up\r\n" +
            "Aal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\n" +
            "AAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\n" +
            "Max Aal5 Proto  : 2           Trf Descr Index : 0\r\n" +
            "VC Weight       : 10          Creator         : nonilmi\r\n" +
            "\r\n" +
            "LowIf           : atm-0       VPI      : 8           VCI      : 32\r\n" +
            "VC IfName       : aal5-6      VC Type         : PVC\r\n" +
            "Admin Status    : Up          Oper Status     : Up\r\n" +
            "Aal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\n" +
            "AAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\n" +
            "Max Aal5 Proto  : 2           Trf Descr Index : 0\r\n" +
            "VC Weight       : 10          Creator         : nonilmi\r\n" +
            "\r\n" +
            "LowIf           : atm-0       VPI      : 8           VCI      : 35\r\n" +
            "VC IfName       : aal5-1      VC Type         : PVC\r\n" +
            "Admin Status    : Up          Oper Status     : Up\r\n" +
            "Aal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\n" +
            "AAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\n" +
            "Max Aal5 Proto  : 2           Trf Descr Index : 0\r\n" +
            "VC Weight       : 10          Creator         : nonilmi\r\n" +
            "\r\n" +
            "LowIf           : atm-0       VPI      : 8           VCI      : 81\r\n" +
            "VC IfName       : aal5-5      VC Type         : PVC\r\n" +
            "Admin Status    : Up          Oper Status     : Up\r\n" +
            "Aal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\n" +
            "AAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\n" +
            "Max Aal5 Proto  : 2           Trf Descr Index : 0\r\n" +
            "VC Weight       : 10          Creator         : nonilmi\r\n" +
            "\r\n" +
            "LowIf           : atm-0       VPI      : 14          VCI      : 24\r\n" +
            "VC IfName       : aal5-7      VC Type         : PVC\r\n" +
            "Admin Status    : Up          Oper Status     : Up\r\n" +
            "Aal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\n" +
            "AAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\n" +
            "Max Aal5 Proto  : 2           Trf Descr Index : 0\r\n" +
            "VC Weight       : 10          Creator         : nonilmi\r\n" +
            "$";

    /**
     * Private, so an instance is obtained only through getInstance.
     */
    private ModemSocket() {
    }

    /**
     * Types the command one character at a time with a 10 ms pause after each, then CR and LF with
     * the same pause, so "get dsl params" (14 chars) costs 16 writes and at least 160 ms. Nothing
     * is read here; any reply stays in the stream until readLines.
     */
    private synchronized void sendCommand(String command) throws InterruptedException {
        // The thread id is used only in the log line, to tell callers apart.
        long curTr = Thread.currentThread().getId();
        int count = 0;
        while (count < command.length()) {
            char ch = command.charAt(count);
            socket.writeChar(ch);
            Thread.sleep(10);
            count++;
        }
        // The line ending is written as CR then LF through writeChar, independent of the platform
        // separator that println would use.
        socket.writeChar('\r');
        Thread.sleep(10);
        socket.writeChar('\n');
        Thread.sleep(10);

        XdslLog.logDebug(TAG, "send:" + curTr + "  " + command);
    }

    /**
     * The first call creates the instance; later calls return that same object.
     */
    public static ModemSocket getInstance() {
        if (instance == null) {
            instance = new ModemSocket();
        }
        return instance;

    }

    /**
     * Takes a single readString of up to 1048576 characters, so only what that one read delivers
     * is split into lines and anything arriving later stays in the stream for the next call.
     * Returns null only when readString returns null.
     */
    private synchronized List<String> readLines() throws IOException {
        String result;
        if ((result = socket.readString(1048576)) == null) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        // Runs of line-break characters collapse into one split point, so "a\r\n\r\nb" gives [a,
        // b]; split also drops trailing empty strings.
        String[] lins = result.split("[\r|\n]+");
        for (int i = 0; i < lins.length; i++) {
            lines.add(lins[i]);
        }
        return lines;
    }

    /**
     * Sets a 1048576-byte receive buffer (the same figure as the readLines read size), a traffic
     * class, and a 5000 ms read timeout, after which a blocked read throws SocketTimeoutException,
     * an IOException. Options are set in this order, and the first one rejected stops the rest and
     * makes the method return false.
     */
    private boolean configureSocket() {
        try {
            socket.setReceiveBufferSize(1048576);
            socket.setTrafficClass(0x14);
            socket.setSoTimeout(5000);
            return true;
        } catch (SocketException e) {
            e.printStackTrace();
            XdslLog.logWarn(TAG, "scktSetParams:socket set timeout error");
            return false;
        }
    }

    /**
     * Holds the instance lock across send, wait and read, so no other synchronized call can slip a
     * command in between. intervalTime is the number of milliseconds the modem is given to produce
     * its reply before the single read; zero or a negative value reads at once, and the read then
     * waits up to the 5000 ms timeout if nothing has arrived.
     */
    @Override
    public synchronized List<String> execute(String command, int intervalTime) throws IOException, InterruptedException {
        sendCommand(command);
        if (intervalTime > 0) {
            Thread.sleep(intervalTime);
        }
        return readLines();
    }

    /**
     * Makes up to five tryConnect attempts; a false result and an IOException each count as one
     * failed attempt, and the loop goes on. InterruptedException is not caught, so an interrupt
     * ends the loop at once.
     */
    @Override
    public synchronized boolean connect() throws InterruptedException {

        int retryCount = 0;

        do {
            try {
                if (tryConnect()) {
                    return true;
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                XdslLog.logWarn(TAG, "猫SOCKET:连接失败" + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                XdslLog.logWarn(TAG, "猫SOCKET:连接失败" + e.getMessage());
            }
        } while (++retryCount < retryLimit);

        return false;

    }

    @Override
    public void disconnect() {

        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            XdslLog.logWarn(TAG, "destroy： close socket failed");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries to log in on a socket that already exists before building a new one, and keeps that
     * socket if login returns true. login as written returns true whenever it finishes, so an
     * existing socket is reused. A new socket is bound to the address resolved here and to the
     * current localPort, given its options, and then logged in.
     */
    protected synchronized boolean tryConnect() throws IOException, InterruptedException {

        XdslLog.logError(TAG, "communicationEstablishTryOnce: 准备与猫建立连接");

        if (socket != null) {
            try {
                if (login()) {
                    XdslLog.logWarn(TAG, "若当前的SOCKET已经被初始化过，则清理之111111111");
                    return true;
                }

                // Reached only when login on the old socket returns false; the old socket is
                // closed and the field is cleared below before a replacement is built.
                socket.close();

                XdslLog.logWarn(TAG, "若当前的SOCKET已经被初始化过，则清理之22222222222222");

            } catch (IOException e) {
                XdslLog.logWarn(TAG, "communicationEstablishTryOnce: 清理猫先前的连接时 出现异常");
                e.printStackTrace();
            }
            // Cleared even if close threw, so the code below always builds a fresh socket.
            socket = null;
        }

        // Local address to bind the new socket to, resolved through Endpoints; a name that cannot
        // be resolved throws UnknownHostException up to connect, which counts it as one failed
        // attempt.
        InetAddress localHost = InetAddress.getByName(Endpoints.host("192.168.1.28"));

        XdslLog.logWarn(TAG, "communicationEstablishTryOnce: 猫SOCKET 尝试连接准备");
        // Uses localPort and then increments it, so each new connection binds a different local
        // port; a connect failure here throws IOException to connect.
        socket = new CommandSocket(Endpoints.host("192.168.1.1"), Endpoints.port("192.168.1.1", 23), localHost, localPort++);
        XdslLog.logWarn(TAG, "若当前的SOCKET已经被初始化过，则清理之3333333333333333");

        if (socket == null) {
            XdslLog.logWarn(TAG, "communicationEstablishTryOnce: 猫SOCKET 重建连接失败:socket is null");
            return false;
        }

        // Runs before login, so the read timeout and buffer size already apply to every later
        // read.
        configureSocket();

        return login();
    }

    /**
     * Sends the same login string twice, pausing 2000 ms after each, reads no reply, and returns
     * true, so one call takes at least about 4.14 s (two 70 ms sends plus the pauses). An
     * interrupt during a pause is the only way it does not return true.
     */
    protected synchronized boolean login() throws InterruptedException {

        sendCommand("admin");
        Thread.sleep(2000);
        sendCommand("admin");
        Thread.sleep(2000);
        return true;
    }
}

/*
 * Shows a modal dialog for choosing the speed-test server from three boxes: the first is always
 * filled with defaultServer, and the other two hold addresses restored from preferences. Focusing
 * a box checks its radio button, so the checked radio follows the box the user last entered. On
 * confirm, the checked radio decides which trimmed text becomes serverAddress. All three texts,
 * the radio index and the chosen address are then written to preferences. Confirm passes true to
 * NetTool.setDialogShowing after a save and false when no radio is checked; cancel always passes
 * true.
 */
package com.ralvivan.speedtest.banana.SpeedTest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;

// 测试服务器设定
public class ServerSetDialog {
    /**
     * Set on confirm to the trimmed text of the checked box; stays empty until the first confirm
     * in this process.
     */
    public static String serverAddress = "";
    /**
     * Placed in the first box on every open. The KEY_ServerIP value saved on confirm is not read
     * back by this dialog.
     */
    public static String defaultServer = "speed.sc.189.cn";

    public static void showDialog(final Context c) {
        LayoutInflater factory = LayoutInflater.from(c);
        final View dialogView = factory.inflate(R.layout.dialog_serviceset_meu, null);
        final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.RadioGroup_services);
        final RadioButton radioButton0 = (RadioButton) dialogView.findViewById(R.id.radioButton1);
        final RadioButton radioButton1 = (RadioButton) dialogView.findViewById(R.id.radioButton2);
        final RadioButton radioButton2 = (RadioButton) dialogView.findViewById(R.id.radioButton3);
        final EditText editText0 = (EditText) dialogView.findViewById(R.id.editText_service0);
        final EditText editText1 = (EditText) dialogView.findViewById(R.id.editText_service1);
        final EditText editText2 = (EditText) dialogView.findViewById(R.id.editText_service2);

        // Both boxes fall back to empty text when nothing has been saved yet.
        String editTextStr1 = Prefs.getPrefString(c, "KEY_ServerIPB1", "");
        String editTextStr2 = Prefs.getPrefString(c, "KEY_ServerIPB2", "");
        // The stored index is 0, 1 or 2 as written on confirm; any other value matches no case
        // below, so no radio is checked here.
        int selectedRadio = Prefs.getPrefInt(c, "KEY_Radio", 0);

        editText0.setText(defaultServer);
        editText1.setText(editTextStr1);
        editText2.setText(editTextStr2);

        switch (selectedRadio) {
            case 0:
                radioGroup.check(R.id.radioButton1);
                break;
            case 1:
                radioGroup.check(R.id.radioButton2);
                break;
            case 2:
                radioGroup.check(R.id.radioButton3);
                break;
        }

        // Each box checks its own radio on focus, so editing a box also selects it without a
        // separate tap on the radio.
        editText0.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    radioGroup.check(R.id.radioButton1);
                }
            }
        });
        editText1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    radioGroup.check(R.id.radioButton2);
                }
            }
        });
        editText2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    radioGroup.check(R.id.radioButton3);
                }
            }
        });

        AlertDialog dialogs = new AlertDialog.Builder(c)
                .setTitle("服务器设置")
                .setView(dialogView)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Trimming keeps spaces typed around a host out of serverAddress
                                // and the saved keys.
                                String editText0Str = editText0.getText()
                                        .toString().trim();
                                String editText1Str = editText1.getText()
                                        .toString().trim();
                                String editText2Str = editText2.getText()
                                        .toString().trim();

                                // Stays false only when getCheckedRadioButtonId matches none of
                                // the three ids, such as -1 when nothing is checked.
                                boolean editCheck = false;
                                int selected = -1;

                                // For example, with radioButton2 checked, selected becomes 1 and
                                // serverAddress takes the second box's text.
                                switch (radioGroup.getCheckedRadioButtonId()) {
                                    case R.id.radioButton1:
                                        editCheck = true;
                                        selected = 0;
                                        serverAddress = editText0Str;
                                        break;
                                    case R.id.radioButton2:
                                        editCheck = true;
                                        selected = 1;
                                        serverAddress = editText1Str;
                                        break;
                                    case R.id.radioButton3:
                                        editCheck = true;
                                        selected = 2;
                                        serverAddress = editText2Str;
                                        break;
                                }

                                // All three texts are saved whichever one is selected, so the
                                // unused boxes keep their contents next time. Empty text is saved
                                // as is.
                                if (editCheck) {
                                    Prefs.putPrefString(c, "KEY_ServerIP",
                                            editText0Str);
                                    Prefs.putPrefString(c, "KEY_ServerIPB1",
                                            editText1Str);
                                    Prefs.putPrefString(c, "KEY_ServerIPB2",
                                            editText2Str);
                                    Prefs.putPrefInt(c, "KEY_Radio", selected);
                                    // "serverip" holds the active address, and KEY_ServerIP holds
                                    // the first box's text.
                                    Prefs.putPrefString(c, "serverip",
                                            serverAddress);
                                    Toast.makeText(
                                            c,
                                            "配置已成功\n服务器配置为：" + serverAddress,
                                            Toast.LENGTH_LONG).show();
                                    NetTool.setDialogShowing(dialog, true);
                                } else {
                                    NetTool.setDialogShowing(dialog, false);
                                }
                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                NetTool.setDialogShowing(dialog, true);
                            }
                        }).create();
        // Taps outside do not close the dialog, so it closes through a button or the back key.
        dialogs.setCanceledOnTouchOutside(false);
        dialogs.show();
    }
}

/*
 * Collects ONU settings (PON type, PPPoE account and password, VLAN ID, LOID and LOID password),
 * validates them and passes an `OnuConfig` to the settings presenter. `onCreate` inflates the
 * layout, wires the listeners, builds the presenter (which registers itself through
 * `setPresenter`), asks it to load the saved config, then starts `OnuService`. `openSpeedTest`
 * cancels presenter work and launches the speed-test screen; when that screen returns, for any
 * result, this activity finishes. `onDestroy` cancels, releases and destroys the presenter, then
 * stops the service it started.
 */
package com.ralvivan.speedtest.activities.onu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.ralvivan.toolkit.util.ToastUtil;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.banana.SpeedTest.BlueBallSpeedTestActivity;
import com.ralvivan.speedtest.banana.onu.base.BaseActivity;
import com.ralvivan.speedtest.util.DebouncedClickListener;
import com.ralvivan.support.openapi.onu.OnuConst;

public final class SettingActivity extends BaseActivity implements OnuContract.SettingView {
    private OnuContract.SettingPresenter presenter;
    /**
     * Starts as GPON from the constructor and changes only when the radio group reports a check
     * change.
     */
    private OnuConst.PonType ponType;
    private SettingViews views;

    public SettingActivity() {
        super();
        this.ponType = OnuConst.PonType.GPON;
    }

    private void bindListeners() {
        // Views are looked up under the content root, so `setContentView` must already have run,
        // as it does in `onCreate`.
        views = new SettingViews(getWindow().getDecorView().findViewById(android.R.id.content));
        DebouncedClickListener listener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Only the confirm button is handled. A null config means validation failed and a
                // toast has already been shown, so nothing is sent.
                switch (v.getId()) {
                    case R.id.button:
                        OnuConfig config = buildConfig();
                        if (config != null)
                            presenter.applyConfig(config);
                        return;
                }
            }
        };
        views.confirmButton.setOnClickListener(listener);
        views.ponTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbOnuSettingGPON:
                        SettingActivity.this.ponType = OnuConst.PonType.GPON;
                        break;
                    case R.id.rbOnuSettingEPON:
                        SettingActivity.this.ponType = OnuConst.PonType.EPON;
                        break;
                }
            }
        });
    }

    /**
     * Checks the fields in order (user, password, VLAN) and returns null at the first failure
     * after toasting why. LOID fields are passed through even when empty. All inputs are trimmed,
     * so "  12 " becomes VLAN 12.
     */
    private OnuConfig buildConfig() {

        String user = views.pppoeUser.getText().toString().trim();
        if (TextUtils.isEmpty(user)) {
            ToastUtil.show(this, getString(R.string.key_PPPoEAccountCantEmpty));
            return null;
        }
        String password = views.pppoePassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(this, getString(R.string.key_PPPoEPasswordCantEmpty));
            return null;
        }
        Integer vlan;
        String vlanText = views.vlanInput.getText().toString().trim();
        if (TextUtils.isEmpty(vlanText)) {
            // An empty VLAN field defaults to 1.
            vlan = 1;
        } else {
            try {
                vlan = Integer.parseInt(vlanText);
            } catch (NumberFormatException e) {
                // 非数字或超出范围的输入按不合法处理
                vlan = 0;
            }
        }
        // Accepts 1 to 4094 inclusive: "4094" passes, while "0" and "4095" are rejected.
        if (vlan < 1 || vlan > 4094) {
            ToastUtil.show(this, "参数不合法，VLAN值必须在1到4094之间。");
            return null;
        }

        String loid = views.loidInput.getText().toString().trim();

        String loidPassword = views.loidPasswordInput.getText().toString().trim();

        OnuConfig config = new OnuConfig();
        config.ponType = ponType;
        config.pppoeUser = user;
        config.pppoePassword = password;
        config.vlan = vlan;
        config.loid = loid;
        config.loidPassword = loidPassword;

        return config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onu_setting);
        bindListeners();
        // The constructor must call `setPresenter` before the next line uses `presenter`.
        new OnuSettingPresenter(getBaseContext(), this);
        presenter.loadConfig();
        // Started after the presenter exists; it is stopped again in `onDestroy`.
        startService(new Intent(this, OnuService.class));
    }

    @Override
    public void setPresenter(OnuContract.SettingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showConfig(OnuConfig config) {

    }

    @Override
    public void openSpeedTest() {
        // Cancels pending presenter work before leaving this screen. Request code 153 is what
        // `onActivityResult` matches.
        presenter.cancel();
        Intent intent = new Intent(this, BlueBallSpeedTestActivity.class);
        intent.putExtra("who", 358);
        startActivityForResult(intent, 153);
    }

    @Override
    protected void onDestroy() {
        // Presenter teardown runs before the service is stopped and before the base class closes
        // its dialogs and drops this activity from its list.
        presenter.cancel();
        presenter.release();
        presenter.destroy();
        stopService(new Intent(this, OnuService.class));

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code for this request, including a cancelled one, closes this screen.
        if (requestCode == 153)
        {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Caches view references from the ONU setting layout once, so handlers don't repeat
     * `findViewById`.
     */
    private static class SettingViews {
        View rootView;
        LinearLayout root;
        EditText pppoeUser;
        EditText pppoePassword;
        EditText loidInput;
        EditText loidPasswordInput;
        EditText vlanInput;
        RadioGroup ponTypeGroup;
        RadioButton gponRadio;
        RadioButton eponRadio;
        Button confirmButton;

        SettingViews(View view) {
            this.rootView = view;
            pppoeUser = (EditText) view.findViewById(R.id.etOnuSettingPPPoEUser);
            pppoePassword = (EditText) view.findViewById(R.id.etOnuSettingPPPoEPassword);
            gponRadio = (RadioButton) view.findViewById(R.id.rbOnuSettingGPON);
            eponRadio = (RadioButton) view.findViewById(R.id.rbOnuSettingEPON);
            ponTypeGroup = (RadioGroup) view.findViewById(R.id.rgOnuSettingOnuType);
            vlanInput = (EditText) view.findViewById(R.id.etOnuSettingVID);
            loidInput = (EditText) view.findViewById(R.id.etOnuSettingLOID);
            loidPasswordInput = (EditText) view.findViewById(R.id.etOnuSettingLOIDPassword);
            confirmButton = (Button) view.findViewById(R.id.button);
        }
    }
}

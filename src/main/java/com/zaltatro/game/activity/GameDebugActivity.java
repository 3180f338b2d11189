/*
 * Debug screen that shows the app's version code and a fixed game version, and switches the server
 * addresses held in GameUrlProvider's static fields. When the screen opens, checkUrlRadio checks
 * the button that matches the current state. The listener bound afterwards writes each new choice
 * straight back into those fields through saveUrlSelection.
 */
package com.zaltatro.game.activity;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseFragmentActivity;
import com.zaltatro.game.core.GameUrlProvider;
import com.zaltatro.game.util.GameUtils;

/**
 * 用途: 调试界面
 *
 */
public class GameDebugActivity extends BaseFragmentActivity {
    private RadioGroup urlRadioGroup;
    private TextView versionCodeText;
    private TextView gameVersionText;
    private RadioButton onlineRadio;
    private RadioButton t2TestRadio;
    private RadioButton testARadio;
    private RadioButton testBRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Listeners are bound after initViews, so the initial setChecked in checkUrlRadio does not
        // trigger saveUrlSelection.
        bindListeners();
    }

    private void initViews() {
        setContentView(R.layout.game_activity_debug);

        initTitleBarDelegate();
        getTitleBarDelegate().showBackButton();
        getTitleBarDelegate().setBackButtonImage(R.drawable.game_titlebar_back_normal);
        getTitleBarDelegate().setTitle("GAME DEBUG");

        versionCodeText = (TextView) findViewById(R.id.game_debug_versioncode);
        gameVersionText = (TextView) findViewById(R.id.game_debug_game_version_code);

        urlRadioGroup = (RadioGroup) findViewById(R.id.game_radio_group);
        onlineRadio = (RadioButton) findViewById(R.id.game_rbtn_url_online);
        t2TestRadio = (RadioButton) findViewById(R.id.game_rbtn_url_t2_test);
        testARadio = (RadioButton) findViewById(R.id.game_rbtn_url_test_a);
        testBRadio = (RadioButton) findViewById(R.id.game_rbtn_url_test_b);

        versionCodeText.setText(String.valueOf(GameUtils.getVersionCode(this)));
        // A fixed value written into the layout, not read from the package or any setting.
        gameVersionText.setText(String.valueOf(430));
        checkUrlRadio();
    }

    private void bindListeners() {
        urlRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                saveUrlSelection(checkedId);
            }
        });
    }

    private void checkUrlRadio() {
        // The online flag takes precedence over baseUrl; when the flag is false and baseUrl
        // matches none of the three test addresses, every button stays unchecked.
        if (GameUrlProvider.online) {
            onlineRadio.setChecked(true);
        } else {
            switch (GameUrlProvider.baseUrl) {
                case "http://t2.sy.example":
                    t2TestRadio.setChecked(true);
                    break;
                case "http://10.13.0.12:8801":
                    testARadio.setChecked(true);
                    break;

                case "http://10.13.0.12:8802":
                    testBRadio.setChecked(true);
                    break;

                default:
                    break;
            }
        }
    }

    private void saveUrlSelection(int checkedId) {
        // Only the online button sets the flag to true and takes the addresses of the setting.
        GameUrlProvider.online = checkedId == R.id.game_rbtn_url_online;
        if (GameUrlProvider.online) {
            GameUrlProvider.useSetting();
        } else if (checkedId == R.id.game_rbtn_url_t2_test) {
            GameUrlProvider.baseUrl = "http://t2.sy.example";
            GameUrlProvider.apiUrl = "http://t.sy.example/index.php";
            GameUrlProvider.sdkUrl = "http://sdk.game.example/index.php";

        } else if (checkedId == R.id.game_rbtn_url_test_a) {
            GameUrlProvider.baseUrl = "http://10.13.0.12:8801";
            GameUrlProvider.apiUrl = "http://10.13.0.12:8805/index.php";
            GameUrlProvider.sdkUrl = "http://10.13.0.12:8804/index.php";

        } else {
            GameUrlProvider.baseUrl = "http://10.13.0.12:8802";
            GameUrlProvider.apiUrl = "http://10.13.0.12:8805/index.php";
            GameUrlProvider.sdkUrl = "http://10.13.0.12:8804/index.php";
        }
    }

}

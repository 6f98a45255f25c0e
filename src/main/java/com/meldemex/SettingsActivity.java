/*
 * Settings screen that binds each switch and slider in activity_settings to a value in the
 * inherited settings object: it first shows the stored value, then writes back on every change.
 * createContentView supplies the layout and initViews wires the controls, using settings,
 * navigationBarHeight, activity and applyTheme from the superclass. Head colour and bar
 * transparency changes are stored first and then applyTheme is called, so this screen updates at
 * once; a toast says other screens take the colour on their next load. The bar opacity sliders
 * preview on the window while dragging and are stored only when the touch ends.
 */
package com.meldemex;

import android.os.Build;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;
import com.rey.material.widget.Switch;

public class SettingsActivity extends BaseActivity {

    /**
     * Kept as fields only so listeners can be attached; each is looked up once in initViews.
     */
    private com.rey.material.widget.Switch
            downloadManagerSwitch,
            autoPlaySwitch,
            translateSwitch,
            randomPicSwitch,
            vrHoldSwitch,
            ffmpegSwitch,
            chromeTabsSwitch,
            fakeDnsSwitch;

    private SeekBar
            statusBarSeekBar,
            navigationBarSeekBar,
            imageQualitySeekBar;

    /**
     * Last slider positions, carried from onProgressChanged to onStopTrackingTouch so the value
     * stored on release is the one last previewed.
     */
    private int
            statusBarAlpha  = 0,
            navigationBarAlpha = 0;

    private ButtonFlat
            headColorButton,
            defaultHeadColorButton;

    @Override
    protected View createContentView() {
        return getLayoutInflater().inflate(R.layout.activity_settings, null);
    }

    @Override
    protected void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("设置");

        // When the device draws an on-screen navigation bar, a spacer view is given the bar's
        // height so the layout reserves that space.
        if (SystemUtils.hasNavigationBar(this)) {
            View navigationPadding = findViewById(R.id.navigation_padding);
            navigationPadding.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationBarHeight));
        }

        // Each switch follows the same order: set the stored state first, then attach the
        // listener, so showing the initial value does not trigger a write.
        downloadManagerSwitch = (com.rey.material.widget.Switch) findViewById(R.id.settings_switchButton_useDownloadManager);
        downloadManagerSwitch.setChecked(settings.isUseDownloadManager());
        downloadManagerSwitch.setOnCheckedChangeListener(new com.rey.material.widget.Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.rey.material.widget.Switch view, boolean checked) {
                settings.setBoolean("useDownloadManager", checked);
            }
        });

        translateSwitch = (com.rey.material.widget.Switch) findViewById(R.id.settings_switchButton_fullScreenGoogleTranslate);
        translateSwitch.setChecked(settings.isFullScreenGoogleTranslate());
        translateSwitch.setOnCheckedChangeListener(new com.rey.material.widget.Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.rey.material.widget.Switch view, boolean checked) {
                settings.setBoolean("fullScreenGoogleTranslate", checked);
            }
        });

        autoPlaySwitch = (com.rey.material.widget.Switch) findViewById(R.id.settings_switchButton_autoPlayVideo);
        autoPlaySwitch.setChecked(settings.isAutoPlayVideo());
        autoPlaySwitch.setOnCheckedChangeListener(new com.rey.material.widget.Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.rey.material.widget.Switch view, boolean checked) {
                settings.setBoolean("autoPlayVideo", checked);
            }
        });

        chromeTabsSwitch = (com.rey.material.widget.Switch) findViewById(R.id.settings_switchButton_chrome_tabs);
        chromeTabsSwitch.setChecked(settings.isChromeTabs());
        chromeTabsSwitch.setOnCheckedChangeListener(new com.rey.material.widget.Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.rey.material.widget.Switch view, boolean checked) {
                settings.setChromeTabs(checked);
            }
        });
        // Below API 15 the switch still shows the stored value but cannot be changed.
        if (Build.VERSION.SDK_INT < 15) {
            chromeTabsSwitch.setEnabled(false);
        }

        headColorButton = (ButtonFlat) findViewById(R.id.settings_button_setHeadColor);
        headColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the current head colour; the callback below runs when a
                // colour is chosen.
                com.gc.materialdesign.widgets.ColorSelector colorPickerDialog = new com.gc.materialdesign.widgets.ColorSelector(SettingsActivity.this.activity, settings.getHeadColor(), new com.gc.materialdesign.widgets.ColorSelector.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        // Order matters: store the colour, then resetHeadColorCache, then applyTheme, so
                        // the theme is applied after the stored colours have changed.
                        settings.setHeadColor(color);
                        settings.resetHeadColorCache();
                        // Logs the stored status bar alpha as hex, for example a stored 0x80000000
                        // prints T:80; it has no effect on the theme.
                        Log.d("DEBUG", "T:" + Integer.toHexString(settings.getStatusBarTransparent() >> 24 & 0xFF));
                        applyTheme();
                        Toast.makeText(SettingsActivity.this, "一些组件将在下次载入时应用新的颜色", Toast.LENGTH_SHORT).show();
                    }
                });
                colorPickerDialog.show();
            }
        });

        defaultHeadColorButton = (ButtonFlat) findViewById(R.id.settings_button_setDefaultHeadColor);
        defaultHeadColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the default by clearing the stored colour, then follows the same cache
                // reset and applyTheme order as the picker callback.
                settings.clearHeadColor();
                settings.resetHeadColorCache();
                applyTheme();
                Toast.makeText(SettingsActivity.this, "一些组件将在下次载入时应用新的颜色", Toast.LENGTH_SHORT).show();
            }
        });

        randomPicSwitch = (com.rey.material.widget.Switch) findViewById(R.id.settings_switchButton_showRandomACGNPic);
        randomPicSwitch.setChecked(settings.isShowRandomACGNPic());
        randomPicSwitch.setOnCheckedChangeListener(new com.rey.material.widget.Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.rey.material.widget.Switch view, boolean checked) {
                settings.setBoolean("showRandomACGNPic", checked);
            }
        });

        ffmpegSwitch = (com.rey.material.widget.Switch) findViewById(R.id.settings_switchButton_forceFFmpeg);
        ffmpegSwitch.setChecked(settings.isForceFFmpeg());
        ffmpegSwitch.setOnCheckedChangeListener(new com.rey.material.widget.Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.rey.material.widget.Switch view, boolean checked) {
                settings.setForceFFmpeg(checked);
            }
        });

        // Switch here is the imported com.rey.material.widget.Switch, the same type as the other
        // switches.
        vrHoldSwitch = (Switch) findViewById(R.id.settings_switchButton_VRVideoHorizontalHold);
        vrHoldSwitch.setChecked(settings.isVRVideoHorizontalHold());
        vrHoldSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.rey.material.widget.Switch view, boolean checked) {
                settings.setVRVideoHorizontalHold(checked);
            }
        });

        fakeDnsSwitch = (com.rey.material.widget.Switch) findViewById(R.id.settings_switchButton_useFakeDNS);
        fakeDnsSwitch.setChecked(settings.isFakeDNS());
        fakeDnsSwitch.setOnCheckedChangeListener(new com.rey.material.widget.Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.rey.material.widget.Switch view, boolean checked) {
                settings.setBoolean("fakeDNS", checked);
                // Also updates the in-memory flag that SystemUtils.isAvailable reads, so a FAKE
                // status is counted as available, or not, straight away.
                SystemUtils.fakeStatusAllowed = checked;
            }
        });

        statusBarSeekBar = (SeekBar) findViewById(R.id.slider_statusBarTransparent);
        // Window bar colours can only be set from API 21; below that the slider is shown at 255
        // and disabled.
        if (Build.VERSION.SDK_INT >= 21) {
            // The stored value is a full ARGB colour; shifting right by 24 and masking with 0xFF
            // gives its alpha byte, for example 0x99000000 gives progress 153.
            statusBarSeekBar.setProgress(settings.getStatusBarTransparent() >> 24 & 0xFF);
            statusBarSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    statusBarAlpha = progress;
                    if (Build.VERSION.SDK_INT >= 21) {
                        // Preview only: progress becomes the alpha of black, for example 128 << 24
                        // is 0x80000000, half-transparent black; nothing is stored yet.
                        getWindow().setStatusBarColor(statusBarAlpha << 24);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Stored on release only, so a drag does not write the settings at every step;
                    // the setter receives the alpha value, not the shifted colour.
                    settings.setStatusBarTransparent(statusBarAlpha);
                    applyTheme();
                }
            });
        } else {
            statusBarSeekBar.setProgress(255);
            statusBarSeekBar.setEnabled(false);
        }

        navigationBarSeekBar = (SeekBar) findViewById(R.id.slider_navigationBarTransparent);
        // Requires both API 21 and an on-screen navigation bar; otherwise the slider is set to 0
        // and disabled.
        if (Build.VERSION.SDK_INT >= 21 && SystemUtils.hasNavigationBar(SettingsActivity.this)) {
            navigationBarSeekBar.setProgress(settings.getNavigationBarTransparent() >> 24 & 0xFF);
            navigationBarSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    navigationBarAlpha = progress;
                    if (Build.VERSION.SDK_INT >= 21) {
                        getWindow().setNavigationBarColor(navigationBarAlpha << 24);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    settings.setNavigationBarTransparent(navigationBarAlpha);
                    applyTheme();
                }
            });
        } else {
            navigationBarSeekBar.setProgress(0);
            navigationBarSeekBar.setEnabled(false);
        }

        imageQualitySeekBar = (SeekBar) findViewById(R.id.slider_googleImageQuality);
        imageQualitySeekBar.setProgress(settings.getGoogleImageQuality());
        imageQualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress step, not just on release: the files subfolder of the
                // cache is emptied and the new quality stored, so a drag across ten positions
                // clears the folder ten times.
                FileUtils.clearDirectory(FileUtils.cacheDirPath + "/files", false);
                settings.setGoogleImageQuality(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and simply closes this screen; other
        // items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

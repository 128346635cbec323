/*
 * Shows and stores the app's settings: hand mode, control mode, language, photo size, video
 * resolution and stream resolution level, plus a trim reset and a firmware upload. onCreate reads
 * the "data" preferences into fields, applies the language, inflates the layout and starts an
 * FtpHandlerThread. The init methods then look up views, check the stored choices and attach
 * listeners. Those listeners write back through one shared editor or into MainApplication fields.
 * The upload runs UploadRunnable on the worker's looper and reports to mHandler on the main
 * thread, which closes the progress dialog. A language change calls refresh, which re-runs
 * onCreate to rebuild the screen.
 */
package com.garmelor.rxdrone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.FtpHandlerThread;
import com.fh.util.SettingChange;
import com.fh.util.ToastUtils;
import com.garmelor.bean.DeviceDesc;
import com.jieli.lib.stream.beans.DeviceVersionInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.tools.ParseHelper;
import com.jieli.lib.stream.util.ICommon;
import com.kyleduo.switchbutton.SwitchButton;
import com.micro.util.PreferencesHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

public class SettingActivity extends Activity implements ICommon, IConstant {

    private final static String tag = "settingactivity";

    /**
     * Control mode index 0 to 3, shown as classical, sensery, rocker or hide. It is read from the
     * "operateMode" key with default 2.
     */
    private int operateMode = 0;
    /**
     * Photo size index 0 to 3, mapped in initRadioButton to 1280x720, 1920x1080, 3264x2448 and
     * 4096x3072.
     */
    private int pictureSize = 0;
    private int languageMode = 0;
    /**
     * Language in force when onCreate last ran; refresh compares it with languageMode to decide
     * whether to rebuild.
     */
    private int lastLanguage = 0;


    /**
     * Kept so refresh can call onCreate again with the same bundle.
     */
    private Bundle savedInstanceState1;
    /**
     * Comes from the "video_type" extra, default 1. A value of 0 makes getDeviceVersion read the
     * cached version text; any other value reads the DeviceDesc.
     */
    private int type;
    private RadioGroup operateGroup, languageGroup, handMode, pictureGroup, videoGroup;
    private RelativeLayout set_bg, lan_bg, photo_bg, video_bg, set_toolbar, hand, operation, help_bg, setting_bg, set_param;
    private LinearLayout scroll, hs_bg;

    private TextView tv_wifiversion, tv_wifiversion_a, setting, reset_parm, wifi_name, tv_wifiappversion, tv_wifiappversion_a;

    private Button update_wifi;
    private SwitchButton switch_saveparams, switch_right, switch_version;
    /**
     * One editor on the "data" preferences, shared by every listener. Each listener commits it, so
     * a put from one listener is also written by whichever commit comes next.
     */
    private SharedPreferences.Editor editor;
    private boolean issave, rightmode;
    private SettingChange setLanguage;
    /**
     * Message codes that UploadRunnable sends once the FTP upload call returns.
     */
    static final int MSG_UPLOAD_FINISH = 256;
    static final int MSG_UPLOAD_FAILED = 257;
    private TextView update_btn, choose_app_name, app_num, help_btn;
    ProgressDialog pDialog;
    /**
     * Assigned in onCreate from getApplication(). Holds PICTURE_WIDTH, PICTURE_HEIGHT, VIDEO_SIZE
     * and the support flags, which the radio listeners read and write.
     */
    public MainApplication mApplication;
    private FtpHandlerThread mWorkHandlerThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All stored settings are read before the layout is built, so the init methods can check
        // the matching buttons.
        SharedPreferences share = getSharedPreferences("data", MODE_PRIVATE);
        issave = share.getBoolean("saveparam", false);
        rightmode = share.getBoolean("right", false);

        operateMode = share.getInt("operateMode", 2);
        // The default language is 0 when getCountry() is true and 1 otherwise.
        languageMode = share.getInt("languageMode", MainApplication.getApplication().getCountry() ? 0 : 1);
        pictureSize = share.getInt("picturesize", 0);
        // Without 1080P support, the photo size is forced back to index 0 (1280x720), whatever was
        // stored.
        if (!mApplication.VIDEO1080P_SUPPORT) {
            pictureSize = 0;
        }

        // Snapshot for refresh. A language change commits before refresh calls onCreate, so this
        // line then picks up the new value, and later refresh calls do nothing until the language
        // changes again.
        lastLanguage = languageMode;

        type = getIntent().getIntExtra("video_type", 1);

        editor = share.edit();

        // The language is switched before super.onCreate and setContentView, so the layout below
        // is inflated after the switch.
        setLanguage = new SettingChange(this);
        setLanguage.setLanguage(languageMode);
        MainApplication.getApplication().shiftLanguage(languageMode);

        super.onCreate(savedInstanceState);

        savedInstanceState1 = savedInstanceState;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_setting);

        mApplication = (MainApplication) getApplication();

        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The worker thread reports back through mHandler, so its messages are handled on the main
        // thread. refresh() runs this again: the previous worker ends after what it has been given.
        if (mWorkHandlerThread != null) {
            mWorkHandlerThread.quitSafely();
        }
        // The thread must be started here, before the views are set up, because the upload button
        // later builds a Handler on its looper.
        mWorkHandlerThread = new FtpHandlerThread("personal_setting_thread", getApplicationContext(), mApplication);
        mWorkHandlerThread.start();
        mWorkHandlerThread.setUIHandler(mHandler);

        // Runs after mApplication and mWorkHandlerThread are set, because initParmView's version
        // switch and initRadioButton both rely on them.
        initTestView();

        initParmView();

        initUdateView();

        initTextView();

        initRadioButton();
        // Computed after the listeners are attached. The video listener reads supported2K only
        // when the user taps, by which time it is set.
        supported2K = getEncodecSupport();

    }

    @Override
    protected void onDestroy() {
        // Messages already due are still handled and later delayed ones are dropped; an upload
        // already running on the thread is not interrupted.
        mWorkHandlerThread.quitSafely();
        super.onDestroy();
    }

    /**
     * True when a device AVC encoder accepts 2048x1080; the 2K video choice is refused while it is
     * false.
     */
    private boolean supported2K = false;

    /**
     * Builds an H.264 format at 2048x1080 with YUV420 semi-planar input, about 13.27 Mbit/s
     * variable bit rate, a one-second key frame interval and a max input of 2048*1080 = 2211840
     * bytes. It then asks MediaCodecList for any encoder that accepts that format. Before Lollipop
     * the query is skipped and the result stays false.
     */
    private boolean getEncodecSupport() {
        int m_width = 2048;
        int m_height = 1080;
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", m_width, m_height);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 13271040);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, m_width * m_height);
        mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, m_height);
        mediaFormat.setInteger(MediaFormat.KEY_WIDTH, m_width);
        boolean support = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // ALL_CODECS also lists codecs that REGULAR_CODECS leaves out, so the search covers
            // every encoder on the device.
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            String encoder = mediaCodecList.findEncoderForFormat(mediaFormat);
            if (encoder != null) {
                support = true;
            }
        }
        Log.i("MdeiaCodecTest", "findEncoderForFormat: " + support);
        return support;
    }

    /**
     * Created on the main thread without a looper argument, so it runs there and may touch the
     * dialog and show toasts. UploadRunnable, the FTP upload and the worker are all handed this
     * handler.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // After success the dialog stays up another 10000 ms before it closes with a
                // success toast; after failure it closes after 1000 ms.
                case MSG_UPLOAD_FINISH:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            Toast.makeText(SettingActivity.this, getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
                        }
                    }, 10000);
                    break;
                case MSG_UPLOAD_FAILED:
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            MainApplication.getApplication().showToastLong(R.string.update_fail);
                        }
                    }, 1000);
                    break;
                case 260:
                    // upload progress/result text from the FTP thread
                    String info = (String) msg.obj;
                    if (null != info) {
                        // Results are matched by comparing the text with localized strings, so the
                        // sender must resolve the same resources in the current language.
                        if (info.equals(SettingActivity.this.getString(R.string.upload_file_success))) {
                            Dbug.e(tag, "upload_file_success == 2333333");
                            // After a reported successful transfer, command 0035 with argument 1
                            // goes to the device through CommandHub, before the 10-second delayed
                            // close. A failure text closes the dialog at once.
                            CommandHub.getInstance().sendCommand("1", "0035", "1");//发送升级命令
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialog();
                                    Toast.makeText(SettingActivity.this, getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
                                }
                            }, 10000);
                        } else if (info.equals(SettingActivity.this.getString(R.string.upload_file_failed))) {
                            Dbug.e(tag, "upload_file_failed == 555555");
                            closeProgressDialog();
                            Toast.makeText(SettingActivity.this, getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage also see the message; here that
            // is the default, which does nothing.
            return false;
        }
    });

    /**
     * Dialog 显示
     *
     * @param title   标题
     * @param message 详细内容
     */
    private void openProgressDialog(String title, String message) {
        // Each call makes a new dialog and overwrites pDialog, so closeProgressDialog can only
        // dismiss the latest one.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle(title);
        pDialog.setMessage(message);
        pDialog.setIndeterminate(true);
        pDialog.show();
    }

    /**
     * Dialog 隐藏
     */
    private void closeProgressDialog() {
        // Does nothing when no dialog was opened or it is already closed, so several delayed
        // closes for one upload run without error.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    private void goToHelp(View view) {
        Log.i("SettingActivity", "goToHelp: help点击操作");
    }

    /**
     * 参数设置布局
     */
    private void initParmView() {
        // The whole parameter block is hidden, but its switches are still found and wired.
        set_param = findViewById(R.id.set_param);
        set_param.setVisibility(View.GONE);
        reset_parm = findViewById(R.id.set_resetparm);
        switch_saveparams = findViewById(R.id.switch_save);
        switch_right = findViewById(R.id.switch_right);
        switch_version = findViewById(R.id.switch_verion);
        // Initial states are set before the listeners are attached, so restoring them writes no
        // preferences and does not call setVersion. The worker's version flag therefore changes
        // only when the user toggles this switch.
        switch_version.setChecked(true);
        switch_saveparams.setChecked(issave);
        switch_right.setChecked(rightmode);
        switch_version.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mWorkHandlerThread.setVersion(true);
                } else {
                    mWorkHandlerThread.setVersion(false);
                }
            }
        });
        switch_saveparams.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {  //保存参数开关
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("saveparam", isChecked);
                } else {
                    editor.putBoolean("saveparam", isChecked);
                }
                editor.commit();
            }

        });
        // Hand mode is stored by the handMode radio group; this switch only shows the stored
        // "right" value.
        switch_right.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {  //右手模式开关
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }

        });
    }

    /**
     * 固件升级布局
     */
    private void initUdateView() {
        help_btn = findViewById(R.id.help_btn);
        help_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap that isFastDoubleClick(1500) reports as a repeat does not open another
                // PdfActivity.
                if(!AppUtils.isFastDoubleClick(1500))
                {
                    Intent intent = new Intent(SettingActivity.this, PdfActivity.class);
                    startActivity(intent);
                }
            }
        });
        update_wifi = findViewById(R.id.update_wifi);
        update_btn = findViewById(R.id.update_btn);
        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first; mHandler closes it later, when the upload reports back.
                openProgressDialog(getString(R.string.update_tip_m), getString(R.string.update_uploading));
                // A Handler on the worker's looper runs UploadRunnable on that thread, which keeps
                // the FTP transfer off the main thread.
                new Handler(mWorkHandlerThread.getLooper()).post(new UploadRunnable(SettingActivity.this));
            }
        });
    }

    /**
     * 测试模式
     */
    private void initTestView() {
        choose_app_name = findViewById(R.id.choose_app_name);
        app_num = findViewById(R.id.app_num);
        // Shows the stored stream resolution level as the width:height pair that getRtsResolution
        // returns.
        int result[] = AppUtils.getRtsResolution(AppUtils.getStreamResolutionLevel());
        app_num.setText(result[0] + ":" + result[1]);
        choose_app_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap steps the level through 0, 1, 2, 3, 4 and wraps to 0 after 4.
                // resolutionLevel starts at 0, not at the stored level, so the first tap after
                // opening always selects level 1.
                resolutionLevel++;
                if (resolutionLevel > 4) {
                    resolutionLevel = 0;
                }
                int temp[] = AppUtils.getRtsResolution(resolutionLevel);
                app_num.setText(temp[0] + ":" + temp[1]);
                AppUtils.saveStreamResolutionLevel(resolutionLevel);
                editor.commit();
            }
        });
    }

    private void initTextView() {
        tv_wifiappversion = findViewById(R.id.wifiapp_version);

        tv_wifiappversion_a = findViewById(R.id.wifiapp_version_a);
        // This version line is hidden. Its layout text is still used as a format pattern, with the
        // fixed version strings filled in.
        tv_wifiappversion_a.setVisibility(View.GONE);

        setting = findViewById(R.id.setting);
        tv_wifiappversion_a.setText(String.format(tv_wifiappversion_a.getText().toString(),
                "63.13.X4T16.QTF" + "/" + "63.10.H4T17.QTF"));

        reset_parm = findViewById(R.id.set_resetparm);
        reset_parm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting writes 128 to trim1, trim2 and trim4 in the "data" preferences.
                editor.putInt("trim1", 128);
                editor.putInt("trim2", 128);
                editor.putInt("trim4", 128);
                editor.commit();
                Toast.makeText(SettingActivity.this, R.string.reset_suc, Toast.LENGTH_SHORT).show();
            }

        });
        wifi_name = findViewById(R.id.wifi_name);
        wifi_name.setText("WIFI");
        wifi_name.setVisibility(View.GONE);
        tv_wifiversion = findViewById(R.id.wifi_version);
        tv_wifiversion_a = findViewById(R.id.wifi_version_a);
        // The firmware version comes from AppUtils for the current type, prefixed with " V".
        tv_wifiversion_a.setText(" V" + AppUtils.getDeviceVersion(type));

    }

    public void initRadioButton() {
        handMode = findViewById(R.id.hand_mode);

        operateGroup = findViewById(R.id.operation_mode);

        languageGroup = findViewById(R.id.language_mode);

        pictureGroup = findViewById(R.id.photo_mode);

        videoGroup = findViewById(R.id.video_mode);

        RadioButton left_mode = findViewById(R.id.left_mode);
        RadioButton right_mode = findViewById(R.id.right_mode);

        // Buttons are checked before each group gets its listener, so restoring the stored choices
        // writes nothing back.
        left_mode.setChecked(!rightmode);
        right_mode.setChecked(rightmode);

        handMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked button other than left_mode stores right-hand mode as true.
                if (group.getCheckedRadioButtonId() == R.id.left_mode) {
                    editor.putBoolean("right", false);
                } else {
                    editor.putBoolean("right", true);
                }
                editor.commit();
            }

        });
        RadioButton classical_mode = findViewById(R.id.classical_mode);
        RadioButton sensery_mode = findViewById(R.id.sensery_mode);
        RadioButton rocker_mode = findViewById(R.id.rocker_mode);
        RadioButton hide_mode = findViewById(R.id.hide_mode);
        classical_mode.setChecked(false);
        sensery_mode.setChecked(false);
        rocker_mode.setChecked(false);
        hide_mode.setChecked(false);
        // Values outside 0 to 3 leave every control mode button unchecked.
        if (operateMode == 0) {
            classical_mode.setChecked(true);
        } else if (operateMode == 1) {
            sensery_mode.setChecked(true);
        } else if (operateMode == 2) {
            rocker_mode.setChecked(true);
        } else if (operateMode == 3) {
            hide_mode.setChecked(true);
        }
        operateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The index written for each button matches the order that the checks above read
                // back.
                int id = group.getCheckedRadioButtonId();
                if (id == R.id.classical_mode) {
                    editor.putInt("operateMode", 0);
                } else if (id == R.id.sensery_mode) {
                    editor.putInt("operateMode", 1);
                } else if (id == R.id.rocker_mode) {
                    editor.putInt("operateMode", 2);
                } else if (id == R.id.hide_mode) {
                    editor.putInt("operateMode", 3);
                }
                editor.commit();
            }
        });

        RadioButton chinese = findViewById(R.id.chinese);
        RadioButton english = findViewById(R.id.english);
        RadioButton german = findViewById(R.id.german);
        RadioButton french = findViewById(R.id.fance);
        chinese.setChecked(false);
        english.setChecked(false);
        german.setChecked(false);
        french.setChecked(false);
        if (languageMode == 0) {
            chinese.setChecked(true);
        } else if (languageMode == 1) {
            english.setChecked(true);
        } else if (languageMode == 2) {
            german.setChecked(true);
        } else if (languageMode == 3) {
            french.setChecked(true);
        }
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Sets the field as well as the preference, so refresh sees a difference from
                // lastLanguage. Example: stored value 1, user taps german, so languageMode becomes
                // 2 and is committed. setLanguage(2) then runs, and refresh rebuilds the screen
                // through onCreate.
                int id = group.getCheckedRadioButtonId();
                if (id == R.id.chinese) {
                    languageMode = 0;
                    editor.putInt("languageMode", languageMode);
                } else if (id == R.id.english) {
                    languageMode = 1;
                    editor.putInt("languageMode", languageMode);
                } else if (id == R.id.german) {
                    languageMode = 2;
                    editor.putInt("languageMode", languageMode);
                } else if (id == R.id.fance) {
                    languageMode = 3;
                    editor.putInt("languageMode", languageMode);
                }
                editor.commit();
                setLanguage.setLanguage(languageMode);
                refresh();
            }
        });

        RadioButton save1m = findViewById(R.id.save_1m);
        RadioButton save2m = findViewById(R.id.save_2m);
        RadioButton save8m = findViewById(R.id.save_8m);
        RadioButton save4k = findViewById(R.id.save_4k);


        save1m.setChecked(false);
        save2m.setChecked(false);
        save8m.setChecked(false);
        save4k.setChecked(false);
        // Restoring the photo size also writes the matching pixel size into MainApplication, so it
        // applies even if the user never touches this group.
        if (pictureSize == 0) {
            save1m.setChecked(true);
            mApplication.PICTURE_WIDTH = 1280;
            mApplication.PICTURE_HEIGHT = 720;
        } else if (pictureSize == 1) {
            save2m.setChecked(true);
            mApplication.PICTURE_WIDTH = 1920;
            mApplication.PICTURE_HEIGHT = 1080;
        } else if (pictureSize == 2) {
            save8m.setChecked(true);
            mApplication.PICTURE_WIDTH = 3264;
            mApplication.PICTURE_HEIGHT = 2448;
        } else if (pictureSize == 3) {
            save4k.setChecked(true);
            mApplication.PICTURE_WIDTH = 4096;
            mApplication.PICTURE_HEIGHT = 3072;
        }
        pictureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                if (id == R.id.save_1m) {

                    // With 1080P video chosen, 1M is refused and 2M is set instead. Checking
                    // save2m fires this listener again with the 2M choice, which stores
                    // picturesize 1 and commits before the outer call finishes.
                    if (mApplication.VIDEO_SIZE == 1080) {
                        ToastUtils.show("Do not choose");
                        mApplication.PICTURE_WIDTH = 1920;
                        mApplication.PICTURE_HEIGHT = 1080;
                        save2m.setChecked(true);
                        editor.putInt("picturesize", 1);
                    } else {
                        mApplication.PICTURE_WIDTH = 1280;
                        mApplication.PICTURE_HEIGHT = 720;
                        editor.putInt("picturesize", 0);
                    }
                } else if (id == R.id.save_2m) {
                    mApplication.PICTURE_WIDTH = 1920;
                    mApplication.PICTURE_HEIGHT = 1080;
                    editor.putInt("picturesize", 1);
                } else if (id == R.id.save_8m) {
                    mApplication.PICTURE_WIDTH = 3264;
                    mApplication.PICTURE_HEIGHT = 2448;
                    editor.putInt("picturesize", 2);
                } else if (id == R.id.save_4k) {
                    mApplication.PICTURE_WIDTH = 4096;
                    mApplication.PICTURE_HEIGHT = 3072;
                    editor.putInt("picturesize", 3);
                }
                editor.commit();
            }
        });


        RadioButton save_720p = findViewById(R.id.save_720P);
        RadioButton save_2k = findViewById(R.id.save_2k);
        RadioButton save_1080p = findViewById(R.id.save_1080p);
        save_720p.setChecked(false);
        save_2k.setChecked(false);
        save_1080p.setChecked(false);
        // Video buttons follow MainApplication.VIDEO_SIZE rather than a stored preference. Sizes
        // other than 720, 2048 and 1080 leave all of them unchecked.
        if (mApplication.VIDEO_SIZE == 720) {
            save_720p.setChecked(true);
        } else if (mApplication.VIDEO_SIZE == 2048) {
            save_2k.setChecked(true);
        } else if (mApplication.VIDEO_SIZE == 1080) {
            save_1080p.setChecked(true);
        }
        videoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                // Video choices go into MainApplication.VIDEO_SIZE and into the stream level
                // through AppUtils, not through editor. 720P and 1080P both store level 1, and 2K
                // stores level 2.
                if (id == R.id.save_720P) {
                    mApplication.VIDEO_SIZE = 720;
                    AppUtils.saveStreamResolutionLevel(1);
                } else if (id == R.id.save_2k) {
                    // 2K needs both an encoder found by getEncodecSupport and the application's
                    // 1080P flag. If either check fails, VIDEO_SIZE falls back to 720 with level
                    // 1, and the method returns before the picture adjustment. In the encoder
                    // case, checking the 720P button also runs this listener again with the 720P
                    // choice.
                    if (supported2K == false) {
                        ToastUtils.show(R.string.nosupport_1080);
                        mApplication.VIDEO_SIZE = 720;
                        save_720p.setChecked(true);
                        AppUtils.saveStreamResolutionLevel(1);
                        return;
                    }
                    if (mApplication.VIDEO1080P_SUPPORT == false) {
                        ToastUtils.show(R.string.nosupport_1080);
                        mApplication.VIDEO_SIZE = 720;
                        AppUtils.saveStreamResolutionLevel(1);
                        return;
                    }
                    ToastUtils.show(R.string.choose_1080_tip);
                    mApplication.VIDEO_SIZE = 2048;
                    AppUtils.saveStreamResolutionLevel(2);
                    // A 1M picture, as chosen now, is raised to 2M.
                    if (save1m.isChecked()) {
                        mApplication.PICTURE_WIDTH = 1920;
                        mApplication.PICTURE_HEIGHT = 1080;
                        save2m.setChecked(true);
                        editor.putInt("picturesize", 1);
                    }

                } else if (id == R.id.save_1080p) {
                    ToastUtils.show(R.string.choose_1080_tip);
                    mApplication.VIDEO_SIZE = 1080;
                    AppUtils.saveStreamResolutionLevel(1);
                    // The putInt below is committed by the picture listener, which the save2m
                    // check triggers.
                    if (save1m.isChecked()) {
                        mApplication.PICTURE_WIDTH = 1920;
                        mApplication.PICTURE_HEIGHT = 1080;
                        save2m.setChecked(true);
                        editor.putInt("picturesize", 1);
                    }
                }
            }
        });

        // Without 1080P support, the inner test always holds: 8M and 4K are hidden but keep their
        // space, 1080P is shown and 2K is removed from the layout. With support, only 1080P is
        // removed.
        if (!mApplication.VIDEO1080P_SUPPORT) {
            save8m.setVisibility(View.INVISIBLE);
            save4k.setVisibility(View.INVISIBLE);
            if (!mApplication.VIDEO1080P_SUPPORT || mApplication.WIFI_Name == 2) {
                save_1080p.setVisibility(View.VISIBLE);
                save_2k.setVisibility(View.GONE);
            } else {
                save_1080p.setVisibility(View.GONE);
                save_2k.setVisibility(View.INVISIBLE);
            }
        } else {
            save_1080p.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds only when languageMode changed since the last onCreate. onCreate is called
     * directly, so the same activity re-reads preferences, re-inflates its views and starts a
     * fresh worker thread.
     */
    public void refresh() {
        if (lastLanguage != languageMode) {
            onCreate(savedInstanceState1);
        }
    }

    /**
     * Paints the outer areas low_blue1 and the section rows and radio groups low_blue2. It uses
     * the four radio group fields, so initRadioButton must have run first.
     */
    private void setColor() {
        setting_bg = findViewById(R.id.setting_bg);

        set_toolbar = findViewById(R.id.set_toolbar);
        scroll = findViewById(R.id.scroll);
        hs_bg = findViewById(R.id.hs_bg);
        hand = findViewById(R.id.hand);
        operation = findViewById(R.id.operation);
        help_bg = findViewById(R.id.help_bg);
        set_bg = findViewById(R.id.set_bg);
        lan_bg = findViewById(R.id.lan_bg);
        photo_bg = findViewById(R.id.photo_bg);
        video_bg = findViewById(R.id.video_bg);


        setting_bg.setBackgroundColor(getResources().getColor(R.color.low_blue1));
        set_toolbar.setBackgroundColor(getResources().getColor(R.color.low_blue1));
        scroll.setBackgroundColor(getResources().getColor(R.color.low_blue1));
        hs_bg.setBackgroundColor(getResources().getColor(R.color.low_blue1));
        hand.setBackgroundColor(getResources().getColor(R.color.low_blue2));
        operation.setBackgroundColor(getResources().getColor(R.color.low_blue2));
        operateGroup.setBackgroundColor(getResources().getColor(R.color.low_blue2));
        help_bg.setBackgroundColor(getResources().getColor(R.color.low_blue2));
        set_bg.setBackgroundColor(getResources().getColor(R.color.low_blue2));
        languageGroup.setBackgroundColor(getResources().getColor(R.color.low_blue2));
        lan_bg.setBackgroundColor(getResources().getColor(R.color.low_blue2));
        photo_bg.setBackgroundColor(getResources().getColor(R.color.low_blue2));
        pictureGroup.setBackgroundColor(getResources().getColor(R.color.low_blue2));
        video_bg.setBackgroundColor(getResources().getColor(R.color.low_blue2));
        videoGroup.setBackgroundColor(getResources().getColor(R.color.low_blue2));
    }


    /**
     * Step counter for the test view's resolution button; initTestView cycles it.
     */
    private int resolutionLevel = 0;

    /**
     * Type 0 parses the "device_version_msg" text cached in PreferencesHelper's preferences; other
     * types take the firmware version from MainApplication's DeviceDesc. Returns "-null" when the
     * parsed info or the DeviceDesc is missing.
     */
    private String getDeviceVersion() {
        String version = "-null";
        if (type == 0) {
            SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(getApplicationContext());
            String verInfo = sharedPreferences.getString("device_version_msg", null);
            DeviceVersionInfo deviceVersionInfo = ParseHelper.parseDeviceVersionText(verInfo);
            Dbug.i(tag, "ac52");
            if (null != deviceVersionInfo) {
                version = deviceVersionInfo.getFirmwareVersion();
            }
        } else {
            Dbug.i(tag, "ac54");
            DeviceDesc deviceDesc = MainApplication.getApplication().getDeviceDesc();
            if (deviceDesc != null) {
                version = deviceDesc.getFirmware_version();
                Dbug.i(tag, "ac56");
            }
        }
        return version;
    }

    /**
     * Joins Build fields into one multi-line text, one labelled field per line, starting with the
     * board.
     */
    private String getDeviceInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("主板：" + android.os.Build.BOARD);
        sb.append("\n系统启动程序版本号：" + android.os.Build.BOOTLOADER);
        sb.append("\n系统定制商：" + android.os.Build.BRAND);
        sb.append("\ncpu指令集：" + android.os.Build.CPU_ABI);
        sb.append("\ncpu指令集2：" + android.os.Build.CPU_ABI2);
        sb.append("\n设置参数：" + android.os.Build.DEVICE);
        sb.append("\n显示屏参数：" + android.os.Build.DISPLAY);
        sb.append("\n无线电固件版本：" + android.os.Build.getRadioVersion());
        sb.append("\n硬件识别码：" + android.os.Build.FINGERPRINT);
        sb.append("\n硬件名称：" + android.os.Build.HARDWARE);
        sb.append("\nHOST:" + android.os.Build.HOST);
        sb.append("\n修订版本列表：" + android.os.Build.ID);
        sb.append("\n硬件制造商：" + android.os.Build.MANUFACTURER);
        sb.append("\n版本：" + android.os.Build.MODEL);
        sb.append("\n硬件序列号：" + android.os.Build.SERIAL);
        sb.append("\n手机制造商：" + android.os.Build.PRODUCT);
        sb.append("\n描述Build的标签：" + android.os.Build.TAGS);
        sb.append("\nTIME:" + android.os.Build.TIME);
        sb.append("\nbuilder类型：" + android.os.Build.TYPE);
        sb.append("\nUSER:" + android.os.Build.USER);
        return sb.toString();
    }

    /**
     * Logs /proc/meminfo line by line. An IOException, such as a missing file, ends reading with
     * no log entry and no error.
     */
    public void getTotalMemory() {
        String path = "/proc/meminfo";
        String line;

        // Try-with-resources closes both readers even when reading fails.
        try (FileReader fr = new FileReader(path);
             BufferedReader reader = new BufferedReader(fr, 8192)) {
            while ((line = reader.readLine()) != null) {
                Log.i("deviceInfo", "---" + line);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Same pattern for /proc/hardware, with lines tagged "-hw-".
     */
    public void getHardware() {
        String path = "/proc/hardware";
        String line;

        try (FileReader fr = new FileReader(path);
             BufferedReader reader = new BufferedReader(fr, 8192)) {
            while ((line = reader.readLine()) != null) {
                Log.i("deviceInfo", "-hw-" + line);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Same pattern for /proc/fb, with lines tagged "-fb-".
     */
    public void getfb() {
        String path = "/proc/fb";
        String line;

        try (FileReader fr = new FileReader(path);
             BufferedReader reader = new BufferedReader(fr, 8192)) {
            while ((line = reader.readLine()) != null) {
                Log.i("deviceInfo", "-fb-" + line);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Logs /proc/cpuinfo line by line in the same way as getTotalMemory.
     */
    public void getCpuInfo() {
        String path = "/proc/cpuinfo";
        String line;

        try (FileReader fr = new FileReader(path);
             BufferedReader reader = new BufferedReader(fr, 8192)) {
            while ((line = reader.readLine()) != null) {
                Log.i("deviceInfo", "---" + line);
                if (line.contains("Hardware") && line.contains("Qualcomm") && line.contains("SDM")) {
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Divides by 1024 for KB, then up to twice more for MB and GB, and prints two decimals. The
     * first division is done on long, so the KB step drops its fraction: 1536 gives "1.00KB" and
     * 1048576 gives "1.00MB". Later divisions keep fractions, so 1572864 gives "1.50MB". 500 gives
     * "500.00" with no suffix.
     */
    public String formatSize(long size) {
        String suffix = null;
        float fSize = 0;
        if (size >= 1024) {
            suffix = "KB";
            fSize = size / 1024;
            if (fSize >= 1024) {
                suffix = "MB";
                fSize /= 1024;
            }
            if (fSize >= 1024) {
                suffix = "GB";
                fSize /= 1024;
            }
        } else {

            fSize = size;
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        StringBuilder resultBuffer = new StringBuilder(df.format(fSize));
        if (suffix != null)
            resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

}

/*
 * The flight screen on the HD link. onCreate binds the views, loads hand, operate mode and trims
 * from the "data" preferences, and wires the stick pads and direction images to the axes of one
 * shared Protocol1. While the screen is resumed and online, rcRunnable resends that packet every
 * 100 ms, so a touch, tilt, trim or flag change reaches the drone only on the next tick. Each
 * one-key action sets a flag1 bit and posts a delayed mHandler message whose what is that bit, and
 * the message clears it. Camera, recognition, music and panorama actions go through sendCameraCmd,
 * openCVJni, MediaPlayer and a stitching thread.
 */
package com.garmelor.rxdrone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvoro.CyvoRo;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.bean.Song;
import com.daldanex.service.ScanLocationService;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.UDPClientManager;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ToastUtils;
import com.garmelor.bean.FileInfo;
import com.garmelor.dialog.RxAlbumDialog;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.stream.tools.CommandHub;
import com.nortavel.openCVJni;

import org.opencv.android.OpenCVLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import butterknife.ButterKnife;

/**
 * The flight screen. Sticks, trims and flight flags fill a Protocol1 packet that a 100 ms loop
 * sends to the drone while the screen is shown and online; camera actions are commands to the
 * drone. This class drives the HD link; ManualCtrlActivity is the same screen on the 52 link.
 * Fields and handlers are not private: HDManualCtrlActivity$$ViewBinder reaches them.
 */
public class HDManualCtrlActivity extends Activity implements SensorEventListener {
    private static final String TAG = "HDManualCtrl";
    /**
     * Request code for MusicLibraryActivity; onActivityResult matches it before reading the chosen
     * Song from the "data" extra.
     */
    static final int REQUEST_MUSIC = 10086;
    /** Protocol1 axes. */
    static final int ROLL = 0, PITCH = 1, THROTTLE = 2, YAW = 3;
    /** Recognition modes, as handed to openCVJni.SetModel. */
    static final int MODE_NONE = 0, MODE_FACE = 1, MODE_PALM = 2, MODE_PALM_FOLLOW = 3, MODE_BODY = 4, MODE_PATH = 5;
    /**
     * Camera commands: on the HD link a SettingCmd of topic CAMERA_CONTROL with the key as
     * parameter name; on the 52 link CommandHub type "1" with code "004" + the key's index.
     */
    static final String CAM_PHOTO = "PHOTO", CAM_VIDEO = "VIDEO", CAM_LEVEL = "RESOLUTION",
            CAM_REVERSE = "REVERSE", CAM_VR = "VR", CAM_FILTER = "FILTER";
    /**
     * A key's index in this list builds the 52-link camera code: CAM_LEVEL at index 2 gives
     * "0042".
     */
    private static final List<String> CAM_KEYS = Arrays.asList(CAM_PHOTO, CAM_VIDEO, CAM_LEVEL, CAM_REVERSE, CAM_VR, CAM_FILTER);
    /**
     * The filter index cycles 0..3 in onClick; 0 leaves the con_filter button unselected.
     */
    static final int FILTER_COUNT = 4;
    /** Tilt: full deflection at about 30 degrees (g * sin 30 * 26 = 127). */
    private static final float TILT_GAIN = 26f;
    /**
     * 0x100 is above every flag1 bit (the highest is 0x80), so this message code cannot collide
     * with the one-key messages, whose what is the bit itself.
     */
    private static final int MSG_CALIBRATION_END = 0x100;
    /**
     * Upper bound on the number of photos that panorama hands to the stitcher.
     */
    private static final int MAX_PANORAMA_PHOTOS = 8;

    /**
     * View fields are set by ButterKnife.bind in onCreate; the handlers below expect them to be
     * bound.
     */
    TextView total_time;
    View left_layout_hide;
    View right_layout_hide;
    TextView current_time;
    TextView scale_num;
    TextView con_panorama;
    LinearLayout con_tips;
    LinearLayout con_tips1;
    ImageView tip_image1;
    TextView tip_text1;
    TextView tip_text3;
    ImageView tip_image2;
    TextView tip_text2;
    TextView waitting;
    TextView choose_hd;
    ImageView ivAddMusic;
    TextView tvMusicName;
    ImageView ivMusicDel;
    ImageView ptz_picture;
    LinearLayout ptz_layout;
    ImageView tranRudder;
    RelativeLayout hd_ac;
    LinearLayout mode_layout;
    TextView modeText;
    TextView onText;
    TextView con_drawline;
    FrameLayout pathview;
    TextView palm_follow;
    TextView flyText;
    TextView fileText;
    ImageView leftmotion;
    ImageView rightmotion;
    ImageView leftUp;
    ImageView leftDown;
    ImageView leftRLeft;
    ImageView leftRRight;
    ImageView leftRUp;
    ImageView leftRDown;
    ImageView rightUp;
    ImageView rightDown;
    ImageView rightLLeft;
    ImageView rightLRight;
    ImageView rightLUp;
    ImageView rightLDown;
    LinearLayout rocker_hide;
    ImageView topRudder;
    FrameLayout classicLeft;
    FrameLayout classicRight;
    FrameLayout rightClassicLeft;
    FrameLayout rightClassicRight;
    TextView tvRecTime;
    ImageView record_flag;
    LinearLayout rl_rec_time;
    RelativeLayout rl_manual;
    TextView manualBtn;
    RelativeLayout manualView;
    RelativeLayout motionView;
    TextView con_takeoff;
    TextView open_palmVideo;
    TextView con_face;
    TextView con_file;
    TextView con_music;
    TextView con_land;
    FrameLayout con_stop;
    TextView con_rockercon;
    TextView change_fix;
    TextView con_fix;
    TextView con_body;
    TextView calibration;
    TextView takephoto;
    TextView takevideo;
    LinearLayout ll_trim;
    SeekBar trim1;
    SeekBar trim2;
    SeekBar trim3;
    SeekBar trim4;
    TextView btn_speed;
    TextView vr;
    TextView rollView;
    TextView con_return;
    TextView hd_con_rev;
    TextView onhead;
    ProgressBar mLoadingView;
    TextView tv_time;
    ImageView gesture_thum;
    TextView switchCamera;
    TextView switchCamera2;
    TextView con_rotate;
    TextView con_backc;
    TextView con_menu;
    TextView return_control;
    TextView con_music_select;
    TextView con_hide;
    TextView con_file1;
    TextView con_filter;

    /** The packet the loop sends. */
    final Protocol1 protocol1 = new Protocol1();
    /**
     * Taken from the launching Intent's "online" extra; when false, the packet loop never runs and
     * calibration sends no immediate packet.
     */
    boolean online;
    /**
     * Selects the stick layout in showControls: 0 classic pads, 1 motion (tilt), 2 direction
     * images, 3 rocker_hide pads; the stored default is 2.
     */
    int operateMode;
    /**
     * True for the right-hand layout; Pad also reads it on every touch to decide which pad is the
     * throttle stick.
     */
    boolean right;
    /**
     * The current openCVJni mode; onDestroy switches the engine off when any other mode is on.
     */
    int recognition = MODE_NONE;
    /**
     * Toggled by takeVideo; recSeconds counts whole seconds since the last start and feeds
     * tvRecTime.
     */
    boolean recording;
    int recSeconds;
    /**
     * Local copies of the camera toggles: each click flips the copy and sends the new value.
     * reversed also mirrors the tilt axes in onSensorChanged.
     */
    private boolean flipped, vrOn, reversed;
    private int filter;
    private SharedPreferences share;
    /**
     * trim1..trim4 in Protocol1 axis order (roll, pitch, throttle, yaw), so index i is both the
     * axis and the preference key "trim" + (i + 1).
     */
    private SeekBar[] trims;
    private SensorManager sensorManager;
    /**
     * Created lazily by playOrPause for the current song, and released whenever the song changes
     * or the screen is destroyed.
     */
    private MediaPlayer player;
    private Song song;

    /**
     * A main-looper handler shared by the packet loop, the tick runnables and the delayed clear
     * messages; any what other than MSG_CALIBRATION_END is taken as flag1 bits to clear.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_CALIBRATION_END) {
                // As MainActivity.holdRunnable: the 52 link also gets its calibration codes back.
                if (is52Link()) {
                    CommandHub.getInstance().sendCommand("3", "068", "0");
                    CommandHub.getInstance().sendCommand("3", "0129", "0");
                }
                // Leaves only HEADLESS and RETURN in flag1, so a one-key bit that is still pending
                // is cleared here as well.
                protocol1.clearFlag1();
                protocol1.clearFlag2();
            } else {
                // msg.what is the bit set by oneKey, for example 0x01 for TAKEOFF, cleared one
                // second after the press.
                protocol1.setFlag1(msg.what, false);
            }
            return true;
        }
    });

    /** Sends the packet every 100 ms, as MainActivity.rcRunnable; runs from onResume to onPause. */
    private final Runnable rcRunnable = new Runnable() {
        @Override
        public void run() {
            sendPacket();
            // Removing before reposting keeps a single pending tick, so an extra post of this
            // runnable cannot start a second 100 ms chain.
            mHandler.removeCallbacks(rcRunnable);
            mHandler.postDelayed(rcRunnable, 100);
        }
    };

    /** Counts the recording time each second and blinks the record mark. */
    private final Runnable recTick = new Runnable() {
        @Override
        public void run() {
            // First runs one second after takeVideo shows 00:00, so the first tick reads 00:01.
            recSeconds++;
            tvRecTime.setText(mmss(recSeconds));
            // Alternates the record mark between visible and invisible on each tick, so it blinks
            // once per second.
            record_flag.setVisibility(record_flag.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            mHandler.postDelayed(this, 1000);
        }
    };

    private final Runnable musicTick = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once playback pauses or ends; playOrPause posts it again
            // when playback starts.
            if (player != null && player.isPlaying()) {
                // getCurrentPosition is in milliseconds: 75400 ms gives 75 s, shown as 01:15.
                current_time.setText(mmss(player.getCurrentPosition() / 1000));
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hd_manual_ctrl);
        // Binding must come before every view access below.
        ButterKnife.bind(this);
        online = getIntent().getBooleanExtra("online", false);
        share = getSharedPreferences("data", MODE_PRIVATE);
        // The defaults are the settings screen's.
        operateMode = share.getInt("operateMode", 2);
        right = share.getBoolean("right", false);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // Each array groups the pads by screen side; rocker_hide's child 0 is treated as its
        // left-side pad and child 1 as its right-side pad.
        for (View pad : new View[]{classicLeft, rightClassicLeft, leftmotion, rocker_hide.getChildAt(0)}) {
            pad.setOnTouchListener(new Pad(true));
        }
        for (View pad : new View[]{classicRight, rightClassicRight, rightmotion, rocker_hide.getChildAt(1)}) {
            pad.setOnTouchListener(new Pad(false));
        }
        // Each call wires the same direction on the left-hand and right-hand image sets; 255 means
        // full up or right, 0 full down or left.
        hold(THROTTLE, 255, leftUp, rightUp);
        hold(THROTTLE, 0, leftDown, rightDown);
        hold(ROLL, 0, leftRLeft, rightLLeft);
        hold(ROLL, 255, leftRRight, rightLRight);
        hold(PITCH, 255, leftRUp, rightLUp);
        hold(PITCH, 0, leftRDown, rightLDown);

        trims = new SeekBar[]{trim1, trim2, trim3, trim4};
        for (int i = 0; i < trims.length; i++) {
            final int axis = i;
            // A stored trim (default 128, no offset) goes to both the bar and the packet before
            // the listener is attached, so loading does not depend on a change callback.
            int value = share.getInt("trim" + (i + 1), 128);
            trims[i].setProgress(value);
            protocol1.setTrim(axis, value);
            trims[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The bar's progress becomes the trim directly; Protocol1 clamps it to 0..255.
                    protocol1.setTrim(axis, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        // Levels 1 and 3 are the two stream choices; any other saved level leaves both buttons
        // unselected.
        int level = AppUtils.getStreamResolutionLevel();
        switchCamera.setSelected(level == 1);
        switchCamera2.setSelected(level == 3);
        // Speed starts at Protocol1's default of 1 each time the screen is created; it is not
        // stored.
        btn_speed.setText(getString(R.string.fc_speed, protocol1.getSpeed()));
        showControls();
        // the album's photos, for the panorama
        Intent scan = new Intent(this, ScanLocationService.class);
        scan.putExtra(ScanLocationService.EXTRA_CMD, ScanLocationService.APP_GETDATA);
        MainApplication.sendToService(this, scan);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When offline the loop never starts, so stick input only changes the local packet.
        if (online) {
            mHandler.post(rcRunnable);
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered only in motion mode; onSensorChanged also requires
        // manualBtn to be selected.
        if (operateMode == 1 && accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loop and the tilt input while the screen is hidden; axes and flags keep their
        // values for the next resume.
        mHandler.removeCallbacks(rcRunnable);
        sensorManager.unregisterListener(this);
        // Trims are saved only while the "saveparam" preference is on; otherwise the next onCreate
        // reloads the previously saved values.
        if (share.getBoolean("saveparam", false)) {
            SharedPreferences.Editor editor = share.edit();
            for (int i = 0; i < trims.length; i++) {
                editor.putInt("trim" + (i + 1), trims[i].getProgress());
            }
            editor.apply();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops every pending runnable and message on mHandler, including rcRunnable, the tick
        // runnables and the delayed flag clears.
        mHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        // Switches the recognition engine off, so no mode stays active after the screen is
        // destroyed.
        if (recognition != MODE_NONE) {
            openCVJni.SetModel(MODE_NONE);
        }
        // Unbinding comes after releasePlayer, which still writes to the music views.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /** The link of this screen: false for the HD link, true (ManualCtrlActivity) for the 52 link. */
    boolean is52Link() {
        // In this class it routes the calibration codes and camera commands; sendPacket decides by
        // the TCP link's state instead.
        return false;
    }

    /** One packet, as MainActivity.rcRunnable sends it: UDP while the HD link is up, else CommandHub. */
    void sendPacket() {
        // Hex text of the 9-byte packet, 18 characters: centred sticks, neutral trims, no flags
        // and speed 1 give "668080808000010199".
        String hex = Protocol1.toHex(protocol1.packaging());
        // With the TCP link up, the packet goes by UDP, but only if the UDP socket is also aimed;
        // with the TCP link up and UDP down, this tick sends nothing. With the TCP link down, it
        // falls back to CommandHub.
        if (ClientManager.getClient().isConnected()) {
            if (UDPClientManager.getClient().isConnected()) {
                SettingCmd settingCmd = new SettingCmd();
                settingCmd.setTopic("FLIGHT_CONTROL");
                settingCmd.setOperation("PUT");
                settingCmd.setParams("DRONE_DATA", hex);
                // The send result is ignored; each tick packs the full current state, so the next
                // tick carries the same data again.
                UDPClientManager.getClient().tryToPut(settingCmd, new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                    }
                });
            }
        } else {
            CommandHub.getInstance().sendCommand("3", "0139", hex);
        }
    }

    /** Sends a camera command on this screen's link. */
    void sendCameraCmd(final String key, int value) {
        Dbug.i(TAG, "camera " + key + "=" + value + (is52Link() ? " on 52" : " on HD"));
        if (is52Link()) {
            // For example, CAM_VR (index 4) with value 1 becomes sendCommand("1", "0044", "1").
            CommandHub.getInstance().sendCommand("1", "004" + CAM_KEYS.indexOf(key), String.valueOf(value));
        } else {
            SettingCmd cmd = new SettingCmd();
            cmd.setTopic("CAMERA_CONTROL");
            cmd.setOperation("PUT");
            cmd.setParams(key, String.valueOf(value));
            // The device's answer is only logged, on the main thread; the caller's button state
            // does not depend on it.
            ClientManager.getClient().tryToPut(cmd, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    Dbug.i(TAG, "camera " + key + " answered " + code);
                }
            });
        }
    }

    /** Shows the sticks of the operate mode and hand, centred. */
    void showControls() {
        // Every group's visibility is recomputed from operateMode and right, so calling this again
        // after either changes leaves only the matching groups visible; leftmotion and rightmotion
        // follow the hand alone.
        show(operateMode == 0 && !right, classicLeft, classicRight);
        show(operateMode == 0 && right, rightClassicLeft, rightClassicRight);
        show(operateMode == 1, motionView);
        show(!right, leftmotion);
        show(right, rightmotion);
        show(operateMode == 2 && !right, leftUp, leftDown, leftRLeft, leftRRight, leftRUp, leftRDown);
        show(operateMode == 2 && right, rightUp, rightDown, rightLLeft, rightLRight, rightLUp, rightLDown);
        show(operateMode == 3, rocker_hide);
        modeText.setText(right ? R.string.fc_hand_right : R.string.fc_hand_left);
        // Centring drops any deflection left by controls that were just hidden.
        centreSticks();
    }

    private static void show(boolean shown, View... views) {
        for (View view : views) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the views when the first is not shown, else hides them; true when now shown. */
    private static boolean toggle(View... views) {
        // Only the first view decides, so all the views end up in the same state even if they were
        // out of step.
        boolean shown = views[0].getVisibility() != View.VISIBLE;
        show(shown, views);
        return shown;
    }

    private void centreSticks() {
        for (int axis = ROLL; axis <= YAW; axis++) {
            protocol1.setAxis(axis, 128);
        }
    }

    private void hold(int axis, int value, View... views) {
        for (View view : views) {
            view.setOnTouchListener(new Hold(axis, value));
        }
    }

    /**
     * A stick pad: across is yaw or roll, up and down throttle or pitch, while touched. The pad on
     * the left side is the throttle stick for the left hand, the one on the right for the right hand.
     */
    private class Pad implements View.OnTouchListener {
        private final boolean leftSide;

        Pad(boolean leftSide) {
            this.leftSide = leftSide;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Side differs from hand: the left pad with the left hand (right false) gives throttle
            // true, so it drives yaw across and throttle up and down; with right true, the same
            // pad drives roll and pitch.
            boolean throttle = leftSide != right;
            int across = throttle ? YAW : ROLL;
            int upDown = throttle ? THROTTLE : PITCH;
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                protocol1.setAxis(across, 128);
                protocol1.setAxis(upDown, 128);
            } else {
                // x maps 0..width onto 0..255: x = 150 on a 300-pixel pad gives round(127.5) =
                // 128. Math.max keeps a zero width from dividing by zero.
                protocol1.setAxis(across, Math.round(255 * event.getX() / Math.max(1, v.getWidth())));
                // y is inverted, so the top edge gives 255 (full up) and the bottom 0; drags
                // beyond the pad are clamped by Protocol1.
                protocol1.setAxis(upDown, 255 - Math.round(255 * event.getY() / Math.max(1, v.getHeight())));
            }
            // Consuming the DOWN event keeps the MOVE and UP events of the same gesture coming to
            // this pad.
            return true;
        }
    }

    /** A direction image: its axis is at value while pressed, centred on release. */
    private class Hold implements View.OnTouchListener {
        private final int axis;
        private final int value;

        Hold(int axis, int value) {
            this.axis = axis;
            this.value = value;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            // Every other action, MOVE included, counts as still pressed, even after the finger
            // slides off the image.
            boolean pressed = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            protocol1.setAxis(axis, pressed ? value : 128);
            // setPressed drives the image's pressed drawable state as visual feedback.
            v.setPressed(pressed);
            return true;
        }
    }

    /** Motion mode: while con_zhongli is on, the phone's tilt moves roll and pitch. */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // manualBtn can be null when the views are not bound; tilt counts only while the button is
        // selected.
        if (manualBtn == null || !manualBtn.isSelected()) {
            return;
        }
        // Landscape: the device's y axis points to the left edge, x to the far edge.
        float sign = reversed ? -1 : 1;
        // Values are in m/s²: a y reading of 4.9 adds round(26 × 4.9) = 127 to roll, giving 255
        // (full right). In reverse landscape both signs flip.
        protocol1.setAxis(ROLL, 128 + Math.round(sign * TILT_GAIN * event.values[1]));
        // Pitch subtracts, so a positive x reading lowers pitch below 128.
        protocol1.setAxis(PITCH, 128 - Math.round(sign * TILT_GAIN * event.values[0]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static String mmss(int seconds) {
        // Minutes are not wrapped into hours, so 3725 seconds show as 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Sets one-key bits of flag1 and clears them after ms; clearing first the bits in others. */
    private void oneKey(int bit, int others, long ms) {
        // Clearing the others first means that pressing takeoff while a land bit is still held
        // drops the land bit at once.
        protocol1.setFlag1(others, false);
        protocol1.setFlag1(bit, true);
        // Removing a pending clear for the same bit restarts the timer, so repeated presses keep
        // the bit set until ms after the last one.
        mHandler.removeMessages(bit);
        // The message's what is the bit itself, and mHandler's callback clears that bit when it
        // arrives.
        mHandler.sendEmptyMessageDelayed(bit, ms);
    }

    private void setRecognition(int mode) {
        recognition = mode;
        // The native side receives the mode number as is, so the MODE_ constants carry the values
        // it expects.
        openCVJni.SetModel(mode);
        con_face.setSelected(mode == MODE_FACE);
        open_palmVideo.setSelected(mode == MODE_PALM);
        palm_follow.setSelected(mode == MODE_PALM_FOLLOW);
        con_body.setSelected(mode == MODE_BODY);
        con_drawline.setSelected(mode == MODE_PATH);
        // The path canvas is shown only in path mode and hidden by every other switch.
        show(mode == MODE_PATH, pathview);
    }

    /** A recognition button: on when another mode (or none) is on, else off. */
    private void chooseRecognition(int mode) {
        // Pressing the active mode's button turns recognition off; pressing another switches
        // straight to it, so face then body leaves only body on.
        setRecognition(recognition == mode ? MODE_NONE : mode);
    }

    void onClick(View view) {
        switch (view.getId()) {
            case R.id.con_panorama:
            case R.id.con_panorama_t:
                panorama();
                break;
            case R.id.choose_hd:
                // choose_hd is selected exactly while the two stream buttons are shown.
                view.setSelected(toggle(switchCamera, switchCamera2));
                break;
            case R.id.iv_add_music:
            case R.id.con_music_select:
                MusicLibraryActivity.startForResult(this, REQUEST_MUSIC);
                break;
            case R.id.tv_music_name:
                playOrPause();
                break;
            case R.id.iv_music_del:
                // Stops playback and forgets the song, so tapping the name does nothing until
                // another song is chosen.
                releasePlayer();
                song = null;
                tvMusicName.setText(R.string.fc_no_song);
                break;
            case R.id.con_file:
            case R.id.con_file1:
                new RxAlbumDialog(this).show();
                break;
            case R.id.con_music:
                view.setSelected(toggle(findViewById(R.id.fc_music_bar)));
                break;
            case R.id.con_body:
                chooseRecognition(MODE_BODY);
                break;
            case R.id.con_rotate:
                reversed = !reversed;
                // Reverse landscape also flips the tilt signs, through reversed.
                setRequestedOrientation(reversed ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                view.setSelected(reversed);
                break;
            case R.id.con_return_control:
                setRecognition(MODE_NONE);
                break;
            case R.id.con_hide:
                // Here selected means hidden; the sticks are centred either way, so a hidden stick
                // cannot stay deflected.
                view.setSelected(!toggle(rl_manual));
                centreSticks();
                break;
            case R.id.con_filter:
                // Cycles 0, 1, 2, 3, 0 and sends the new index as the FILTER command.
                filter = (filter + 1) % FILTER_COUNT;
                view.setSelected(filter != 0);
                sendCameraCmd(CAM_FILTER, filter);
                break;
            case R.id.test:
                show(true, con_tips);
                break;
            case R.id.test2:
                show(true, con_tips1);
                break;
            case R.id.know:
                show(false, con_tips);
                break;
            case R.id.know1:
                show(false, con_tips1);
                break;
            case R.id.ptz:
                view.setSelected(toggle(ptz_layout));
                break;
            default:
                break;
        }
    }

    /** Swaps the sticks between left and right hand and stores the choice. */
    void setMode(View view) {
        // The hand also decides which pad acts as the throttle stick, since Pad reads right on
        // every touch.
        right = !right;
        share.edit().putBoolean("right", right).apply();
        showControls();
    }

    void drawline(View view) {
        chooseRecognition(MODE_PATH);
    }

    void setPalmFollow(View view) {
        chooseRecognition(MODE_PALM_FOLLOW);
    }

    /** Tilt control on or off; off centres roll and pitch. */
    void manualBtnClick(View view) {
        // Turning tilt off centres only roll and pitch, the two axes that onSensorChanged writes.
        boolean on = !manualBtn.isSelected();
        manualBtn.setSelected(on);
        if (!on) {
            protocol1.setAxis(ROLL, 128);
            protocol1.setAxis(PITCH, 128);
        }
    }

    void takeoff(View view) {
        // Clears land and stop and holds the takeoff bit for one second, about ten packets at the
        // loop's 100 ms.
        oneKey(Protocol1.TAKEOFF, Protocol1.LAND | Protocol1.STOP, 1000);
    }

    void openPalmVideo(View view) {
        chooseRecognition(MODE_PALM);
    }

    void chooseMode(View view) {
        chooseRecognition(MODE_FACE);
    }

    void land(View view) {
        oneKey(Protocol1.LAND, Protocol1.TAKEOFF | Protocol1.STOP, 1000);
    }

    /** Shows or hides the sticks; hidden sticks are centred. */
    void rockercon(View view) {
        // Selected means hidden, the reverse of toggle's result.
        boolean shown = toggle(manualView);
        view.setSelected(!shown);
        centreSticks();
    }

    void changeFix(View view) {
        // Altitude hold lives in flag2 and stays set until pressed again; clearFlag2 leaves it in
        // place.
        boolean on = !protocol1.hasFlag2(Protocol1.ALTITUDE_HOLD);
        protocol1.setFlag2(Protocol1.ALTITUDE_HOLD, on);
        view.setSelected(on);
    }

    void openFix(View view) {
        view.setSelected(toggle(ll_trim));
    }

    /** As the main screen's calibration: flags set, one packet now, cleared after 1.5 s. */
    void calibration(View view) {
        // Sets both calibration bits; the message 1.5 s later reduces flag1 to its toggles and
        // clears flag2's calibration bit.
        protocol1.calibration();
        if (is52Link()) {
            CommandHub.getInstance().sendCommand("3", "068", "1");
            CommandHub.getInstance().sendCommand("3", "0129", "1");
        }
        if (online) {
            // Sends immediately, so the flags go out without waiting up to 100 ms for the next
            // tick.
            sendPacket();
        }
        // A repeated press restarts the 1500 ms window instead of ending it early.
        mHandler.removeMessages(MSG_CALIBRATION_END);
        mHandler.sendEmptyMessageDelayed(MSG_CALIBRATION_END, 1500);
    }

    void takePhoto(View view) {
        sendCameraCmd(CAM_PHOTO, 1);
    }

    /** Starts or stops recording; while recording rl_rec_time counts mm:ss. */
    void takeVideo(View view) {
        // The button follows the local toggle; the camera's answer is only logged.
        recording = !recording;
        sendCameraCmd(CAM_VIDEO, recording ? 1 : 0);
        takevideo.setSelected(recording);
        // Removes any running counter first, so two ticks never run at once; stopping hides
        // rl_rec_time, and the count restarts from 0 on the next start.
        mHandler.removeCallbacks(recTick);
        show(recording, rl_rec_time);
        if (recording) {
            recSeconds = 0;
            tvRecTime.setText(mmss(0));
            show(true, record_flag);
            mHandler.postDelayed(recTick, 1000);
        }
    }

    /** Speed level 1, 2, 3, then 1 again. */
    void speed(View view) {
        // Steps 1 → 2 → 3 → 1: at level 3, 3 % 3 + 1 = 1.
        protocol1.setSpeed(protocol1.getSpeed() % 3 + 1);
        btn_speed.setText(getString(R.string.fc_speed, protocol1.getSpeed()));
    }

    void vr(View view) {
        vrOn = !vrOn;
        view.setSelected(vrOn);
        sendCameraCmd(CAM_VR, vrOn ? 1 : 0);
    }

    /** 360 degree flip. */
    void roll(View view) {
        // others is 0, so a flip leaves the takeoff, land and stop bits untouched.
        oneKey(Protocol1.ROLL, 0, 1000);
    }

    /** Return home (toggle). */
    void retrun(View view) {
        toggleFlag1(view, Protocol1.RETURN);
    }

    void hdRev(View view) {
        flipped = !flipped;
        view.setSelected(flipped);
        sendCameraCmd(CAM_REVERSE, flipped ? 1 : 0);
    }

    /** Headless mode (toggle). */
    void onHead(View view) {
        toggleFlag1(view, Protocol1.HEADLESS);
    }

    /**
     * Unlike oneKey, no timer clears the bit; it stays in every packet until pressed again, and
     * clearFlag1 keeps it.
     */
    private void toggleFlag1(View view, int bit) {
        boolean on = !protocol1.hasFlag1(bit);
        protocol1.setFlag1(bit, on);
        view.setSelected(on);
    }

    void switchCamera(View view) {
        setStreamLevel(1);
    }

    void switchCamera2(View view) {
        setStreamLevel(3);
    }

    private void setStreamLevel(int level) {
        // Saves the level for the next onCreate, collapses the two choices and sends the level as
        // the RESOLUTION command.
        AppUtils.saveStreamResolutionLevel(level);
        switchCamera.setSelected(level == 1);
        switchCamera2.setSelected(level == 3);
        show(false, switchCamera, switchCamera2);
        choose_hd.setSelected(false);
        sendCameraCmd(CAM_LEVEL, level);
    }

    void back(View view) {
        finish();
    }

    /** Shows or hides the side menus. */
    void setMenu(View view) {
        // Selected means the side menus are now hidden.
        view.setSelected(!toggle(left_layout_hide, right_layout_hide));
    }

    /** One-key stop. */
    void stop(View view) {
        oneKey(Protocol1.STOP, Protocol1.TAKEOFF | Protocol1.LAND, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or a missing Song leaves the current song as it is.
        if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK && data != null) {
            Song chosen = data.getParcelableExtra("data");
            if (chosen != null) {
                // The old player is released, so playOrPause creates a fresh MediaPlayer for the
                // new song and starts it.
                releasePlayer();
                song = chosen;
                tvMusicName.setText(song.getName());
                playOrPause();
            }
        }
    }

    /** Plays the chosen song, or pauses it while it plays. */
    private void playOrPause() {
        if (song == null) {
            return;
        }
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(song.getPath());
                // prepare is synchronous and blocks the main thread until the file is ready; the
                // duration is only known after it.
                player.prepare();
                total_time.setText(mmss(player.getDuration() / 1000));
            }
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
                // Starting reposts musicTick; pausing lets it stop on its own.
                mHandler.post(musicTick);
            }
            tvMusicName.setSelected(player.isPlaying());
        } catch (Exception e) {
            // On any failure the player is released, so the next tap tries a fresh player with the
            // same song.
            Dbug.e(TAG, "cannot play " + song.getPath() + ": " + e);
            releasePlayer();
        }
    }

    private void releasePlayer() {
        mHandler.removeCallbacks(musicTick);
        if (player != null) {
            player.release();
            player = null;
        }
        // Guards the view resets for when the music views are not bound.
        if (tvMusicName != null) {
            tvMusicName.setSelected(false);
            current_time.setText(R.string.fc_zero_time);
            total_time.setText(R.string.fc_zero_time);
        }
    }

    /**
     * Joins the newest photos of the album (at most 8, oldest first) into one JPEG beside them, on
     * a worker thread, and toasts its path.
     */
    void panorama() {
        // A copy of the app's album list, so sorting does not reorder the shared list.
        List<FileInfo> photos = new ArrayList<>(MainApplication.getApplication().snapshot_list);
        Collections.sort(photos, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                // Newest first by file time; a file that does not exist has time 0 and sorts last.
                return Long.compare(new File(b.getPath()).lastModified(), new File(a.getPath()).lastModified());
            }
        });
        // subList is a view of photos, and reversing it puts the chosen ones oldest first: 12
        // photos give the newest 8, oldest of those first.
        final List<FileInfo> newest = photos.subList(0, Math.min(MAX_PANORAMA_PHOTOS, photos.size()));
        Collections.reverse(newest);
        // Stitching needs at least two photos.
        if (newest.size() < 2) {
            ToastUtils.show(R.string.fc_pano_few);
            return;
        }
        // The result is written into the folder of the oldest chosen photo and named after the
        // current time in milliseconds.
        final String out = new File(new File(newest.get(0).getPath()).getParentFile(),
                "panorama_" + System.currentTimeMillis() + ".jpg").getPath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                // If OpenCV cannot be loaded, nothing is stitched and the toast reports failure.
                if (OpenCVLoader.initDebug()) {
                    CyvoRo cyvoRo = new CyvoRo();
                    // All photos except the last are fed one at a time and recycled right after;
                    // unreadable files are skipped, so fewer images may reach the stitcher.
                    for (int i = 0; i < newest.size() - 1; i++) {
                        Bitmap bitmap = BitmapFactory.decodeFile(newest.get(i).getPath());
                        if (bitmap != null) {
                            cyvoRo.setImage(bitmap);
                            bitmap.recycle();
                        }
                    }
                    Bitmap last = BitmapFactory.decodeFile(newest.get(newest.size() - 1).getPath());
                    // The last photo finishes the stitch and writes the output file; if that photo
                    // cannot be decoded, the run counts as failed without calling finishStitcher.
                    done = last != null && cyvoRo.finishStitcher(last, out);
                }
                // ToastUtils posts to the main thread, so it can be called from this worker.
                ToastUtils.show(done ? getString(R.string.fc_pano_saved, out) : getString(R.string.fc_pano_failed));
            }
        }, "panorama").start();
    }
}

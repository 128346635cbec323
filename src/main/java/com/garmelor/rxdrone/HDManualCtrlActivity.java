package com.garmelor.rxdrone;

import android.app.Activity;
import android.view.View;

/**
 * The flight screen.
 */
public class HDManualCtrlActivity extends Activity {
    View total_time;
    View left_layout_hide;
    View right_layout_hide;
    View current_time;
    View scale_num;
    View con_panorama;
    View con_tips;
    View con_tips1;
    View tip_image1;
    View tip_text1;
    View tip_text3;
    View tip_image2;
    View tip_text2;
    View waitting;
    View choose_hd;
    View ivAddMusic;
    View tvMusicName;
    View ivMusicDel;
    View ptz_picture;
    View ptz_layout;
    View tranRudder;
    View hd_ac;
    View mode_layout;
    View modeText;
    View onText;
    View con_drawline;
    View pathview;
    View palm_follow;
    View flyText;
    View fileText;
    View leftmotion;
    View rightmotion;
    View leftUp;
    View leftDown;
    View leftRLeft;
    View leftRRight;
    View leftRUp;
    View leftRDown;
    View rightUp;
    View rightDown;
    View rightLLeft;
    View rightLRight;
    View rightLUp;
    View rightLDown;
    View rocker_hide;
    View topRudder;
    View classicLeft;
    View classicRight;
    View rightClassicLeft;
    View rightClassicRight;
    View tvRecTime;
    View record_flag;
    View rl_rec_time;
    View rl_manual;
    View manualBtn;
    View manualView;
    View motionView;
    View con_takeoff;
    View open_palmVideo;
    View con_face;
    View con_file;
    View con_music;
    View con_land;
    View con_stop;
    View con_rockercon;
    View change_fix;
    View con_fix;
    View con_body;
    View calibration;
    View takephoto;
    View takevideo;
    View ll_trim;
    View trim1;
    View trim2;
    View trim3;
    View trim4;
    View btn_speed;
    View vr;
    View rollView;
    View con_return;
    View hd_con_rev;
    View onhead;
    View mLoadingView;
    View tv_time;
    View gesture_thum;
    View switchCamera;
    View switchCamera2;
    View con_rotate;
    View con_backc;
    View con_menu;
    View return_control;
    View con_music_select;
    View con_hide;
    View con_file1;
    View con_filter;

    void onClick(View view) {
    }

    void setMode(View view) {
    }

    void drawline(View view) {
    }

    void setPalmFollow(View view) {
    }

    void manualBtnClick(View view) {
    }

    void takeoff(View view) {
    }

    void openPalmVideo(View view) {
    }

    void chooseMode(View view) {
    }

    void land(View view) {
    }

    void rockercon(View view) {
    }

    void changeFix(View view) {
    }

    void openFix(View view) {
    }

    void calibration(View view) {
    }

    void takePhoto(View view) {
    }

    void takeVideo(View view) {
    }

    void speed(View view) {
    }

    void vr(View view) {
    }

    void roll(View view) {
    }

    void retrun(View view) {
    }

    void hdRev(View view) {
    }

    void onHead(View view) {
    }

    void switchCamera(View view) {
    }

    void switchCamera2(View view) {
    }

    void back(View view) {
    }

    void setMenu(View view) {
    }

    void stop(View view) {
    }

}

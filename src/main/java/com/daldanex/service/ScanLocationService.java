/*
 * Runs in the background and fills the application's shared media lists on command. The int extra
 * "cmd" picks the job: scanning DCIM for photos and videos, copying the bundled songs from raw
 * resources into SD_MUSIC_PATH and then rescanning system music, or loading local music.
 * onHandleIntent starts a new Thread for each job and returns at once, so several jobs can run at
 * the same time on MainApplication's lists. Photo and video lists are sorted newest first by
 * FileComparator, and music lists by size with FileComparatorOnSize; after that, MusicControlUtils
 * is told to notify or refresh.
 */
package com.daldanex.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.ToastUtils;
import com.garmelor.bean.FileInfo;
import com.garmelor.rxdrone.MainApplication;
import com.garmelor.rxdrone.R;
import com.micro.util.PreferencesHelper;
import com.daldanex.bean.Song;
import com.daldanex.fragment.LocationMusicFragment;
import com.daldanex.utils.MediaScannerUtils;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.ObjectUtils;
import com.daldanex.utils.PermissionUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class ScanLocationService extends IntentService implements IConstant {
    // 入参
    public static final String EXTRA_CMD = "cmd";
    // 定义cmd
    public static final int APP_GETDATA = 2000;//获取视频和照片数据
    public static final int APP_COPYDATA = 2001;//拷贝音乐数据
    public static final int APP_COPYDATA_AND_GETDATA = 2002;//拷贝音乐数据,                      获取音乐数据
    public static final int APP_GETMUSICDATA = 2003;//获取音乐数据
    public static final int APP_GETLOCALMUSIC = 2004;//获取本地音乐数据
    public final String TAG = ScanLocationService.class.getSimpleName();
    /**
     * Holds the APPADD preference read in initMp3; true means that run deletes the music folder
     * and fills it again.
     */
    boolean AppAdd = true;
    public ScanLocationService() {
        super("ScanLocationService");
    }
    @Override
    public void onHandleIntent(Intent intent) {
        int cmd = intent.getIntExtra(EXTRA_CMD, -1);
        switch (cmd) {
            //扫描本地数据
            case APP_GETDATA:
                // Each case hands its work to a new Thread rather than running it in
                // onHandleIntent's own worker. The IntentService therefore does not wait for the
                // work, and intents that overlap run side by side.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Dbug.i("ggppptime","线程-ser1: "+Thread.currentThread().getName ()+"-"+Thread.currentThread().getId());
                        ScanLocationService.this.getData();
                    }
                }).start();
                break;
            //拷贝音频文件
            case APP_COPYDATA:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Dbug.i("ggppptime","线程-ser4: "+Thread.currentThread().getName ()+"-"+Thread.currentThread().getId());
                        initMp3();
                    }
                }).start();

                break;

            //拷贝音频文件并获取音乐数据
            case APP_COPYDATA_AND_GETDATA:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Dbug.i("ggppptime","线程-ser5: "+Thread.currentThread().getName ()+"-"+Thread.currentThread().getId());
                        // Runs the same initMp3 as APP_COPYDATA, and initMp3 itself ends with a
                        // system music scan.
                        initMp3();
                    }
                }).start();
                break;

            //扫描系统音频文件
            case APP_GETMUSICDATA:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Dbug.i("ggppptime","线程-ser3: "+Thread.currentThread().getName ()+"-"+Thread.currentThread().getId());
                        ScanLocationService.this.getMusicData();
                    }
                }).start();
                break;
                //读取本地文件
            case APP_GETLOCALMUSIC:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Dbug.i("ggppptime","线程-ser2: "+Thread.currentThread().getName ()+"-"+Thread.currentThread().getId());
                        // Scans only while the cached local list is empty, so later requests reuse
                        // the earlier result.
                        if (MainApplication.getApplication().music_LocalList.isEmpty()){
                            ScanLocationService.this.getLocalMusic();
                        }

                    }
                }).start();
                break;
            default:
                // Reached for -1 or any unknown cmd.
                stopSelf();
                break;
        }
    }



    public void initMp3() {

        //项目启动之初首先读取配置
        AppAdd = PreferencesHelper.getSharedPreferences(getApplicationContext()).getBoolean("APPADD", true);

        // The folder is wiped only while the APPADD preference is still true. saveToSDCard sets
        // that preference to false once it writes a file, so later runs keep the existing copies
        // and add only the missing ones.
        File file = new File(SD_MUSIC_PATH);
        if (AppAdd && file.exists()) {
            //true 为第一次加载，删除音乐目录重新添加.
            FileUtil.deleteFile(file);
            AppAdd = false;
        }
        //重新添加
        MainApplication.getApplication().mMp3Map.put("Despacito", R.raw.s15_despacito);
        MainApplication.getApplication().mMp3Map.put("海草舞", R.raw.s15_haicaowu);
        MainApplication.getApplication().mMp3Map.put("Handclap", R.raw.s15_handclap);
        MainApplication.getApplication().mMp3Map.put("爱的故事上集", R.raw.s20_aidegushishangji);
        MainApplication.getApplication().mMp3Map.put("Faded", R.raw.s20_faded);
        MainApplication.getApplication().mMp3Map.put("not only like", R.raw.s20_not_only_like);
        MainApplication.getApplication().mMp3Map.put("远走高飞", R.raw.s20_yuanzougaofei);
        MainApplication.getApplication().mMp3Map.put("最美的期待", R.raw.s20_zuimeideqidai);
        MainApplication.getApplication().mMp3Map.put("带你去旅行", R.raw.s30_dainiqulvxing);
        MainApplication.getApplication().mMp3Map.put("Deve", R.raw.s30_deve);
        MainApplication.getApplication().mMp3Map.put("Friendships", R.raw.s30_friendships);
        MainApplication.getApplication().mMp3Map.put("空空如也", R.raw.s30_kongkongriye);
        MainApplication.getApplication().mMp3Map.put("That girl", R.raw.s30_that_girl);
        MainApplication.getApplication().mMp3Map.put("Time", R.raw.s30_time);
        MainApplication.getApplication().mMp3Map.put("追光者", R.raw.s30_zhuiguangzhe);
        MainApplication.getApplication().mMp3Map.put("雨刷", R.raw.s35_yushua);
        // Sixteen titles are put in the map above. Each one is copied as <title>.mp3: the key
        // becomes the file name and the value is the raw resource id.
        for (Map.Entry<String, Integer> entry : MainApplication.getApplication().mMp3Map.entrySet()) {
            saveToSDCard(this, entry.getValue(), entry.getKey() + ".mp3");
        }

        MainApplication.getApplication().music_list.clear();
        // clear() empties the old list object before the field is pointed at the new scan result.
        MainApplication.getApplication().music_list = MediaScannerUtils.getInstance(getApplicationContext()).getSystemMusicData();
        //排序
        Collections.sort(MainApplication.getApplication().music_list,new FileComparatorOnSize());
        // The map is emptied after copying, so it holds entries only while initMp3 runs.
        MainApplication.getApplication().mMp3Map.clear();
    }
    private void getLocalMusic() {
        MainApplication.getApplication().music_LocalList.clear();
        // Follows the same steps as getMusicData, but for music_LocalList and
        // MediaScannerUtils.getMusicData: the list is replaced, sorted by ascending size, and then
        // refreshMusicList is called.
        MainApplication.getApplication().music_LocalList = MediaScannerUtils.getInstance(getApplicationContext()).getMusicData(MainApplication.getApplication().getApplicationContext());
        //排序
        Collections.sort(MainApplication.getApplication().music_LocalList,new FileComparatorOnSize());
        MusicControlUtils.getInstance().refreshMusicList(MainApplication.getApplication().getApplicationContext());
    }
    /**
     * Copies a raw resource into SD_MUSIC_PATH only when no file of that name exists, so existing
     * files are never overwritten. The whole resource is buffered in memory before it is written.
     * Exceptions are printed and not rethrown; a file left part-written is deleted, so the next
     * run writes it again.
     */
    public void saveToSDCard(Context context, int id, String filename) {
        String stringPath = "";
        try (InputStream inputStream = context.getResources().openRawResource(id)) {
            File file = new File(SD_MUSIC_PATH);
            // Created here when missing, because initMp3 may have just deleted the folder.
            if (!file.exists()) {
                file.mkdirs();
            }
            File musicFile = new File(SD_MUSIC_PATH + File.separator + filename);
            // Files that already exist are skipped. Writing a new one also sets APPADD to false.
            if (!musicFile.exists()) {
                PreferencesHelper.putBooleanValue(getApplicationContext(), "APPADD", false);
                // stringPath is set before the output stream opens, so the catch block knows which
                // part-written file to delete.
                stringPath = file + "/" + filename;
                try (FileOutputStream fos = new FileOutputStream(stringPath)) {
                    // Reads in 10-byte chunks into memory. A 25-byte resource takes reads of 10,
                    // 10 and 5; then read returns -1, and all 25 bytes are written in one call.
                    byte[] buffer = new byte[10];
                    int count = 0;
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    while ((count = inputStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, count);
                    }
                    byte[] data = outStream.toByteArray();
                    fos.write(data);
                    outStream.close();
                    fos.flush();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // An empty stringPath means the failure came before any output file was opened, so
            // there is nothing to delete.
            if (!stringPath.isEmpty()) {
                new File(stringPath).delete();
            }
        }
    }

    public void getMusicData() {
        // Empties the current list, replaces it with the system scan, sorts it by ascending size
        // and then tells MusicControlUtils to refresh.
        MainApplication.getApplication().music_list.clear();
        MainApplication.getApplication().music_list = MediaScannerUtils.getInstance(this).getSystemMusicData();
        //排序
        Collections.sort(MainApplication.getApplication().music_list, new FileComparatorOnSize());
        MusicControlUtils.getInstance().refreshMusicList(MainApplication.getApplication().getApplicationContext());
    }


    public void getData() {
        long startTime = System.currentTimeMillis();    //获取开始时间
        // All three lists are cleared first; without storage permission they stay empty and only a
        // toast is shown.
        MainApplication.getApplication().All_list.clear();
        MainApplication.getApplication().snapshot_list.clear();
        MainApplication.getApplication().record_list.clear();
        if(PermissionUtil.hasSelfPermission(this, LocationMusicFragment.PERMISSIONS_STORAGE)){
            // Picks where to query: a path built under DCIM with "Camera" as the second argument
            // when cameraIsexit is true, or else the root path with "DCIM".
            if (AppUtils.cameraIsexit()){//内部路径是否存在
                String srcPath = AppUtils.splicingFilePath("DCIM", null, null, null);
                MainApplication.getApplication().All_list =  AppUtils.queryAllLocalFileList(srcPath, "Camera");
                long endTime = System.currentTimeMillis(); //获取结束时间
                Dbug.e("rxffmpeg","程序运行时间1： "+(endTime-startTime)+"ms");
            }else {
                MainApplication.getApplication().All_list = AppUtils.queryAllLocalFileList(AppUtils.getRootPath(), "DCIM");
                long endTime = System.currentTimeMillis(); //获取结束时间
                Dbug.e("rxffmpeg","程序运行时间2： "+(endTime-startTime)+"ms");

            }
            if(MainApplication.getApplication().All_list !=null){
                // Type 1 entries go to snapshot_list and type 2 entries to record_list. The timing
                // logs only report milliseconds since startTime.
                MainApplication.getApplication().snapshot_list = AppUtils.selectTypeList(MainApplication.getApplication().All_list,1);
                long endTime3 = System.currentTimeMillis(); //获取结束时间
                Dbug.e("rxffmpeg","程序运行时间3： "+(endTime3-startTime)+"ms");
                MainApplication.getApplication().record_list = AppUtils.selectTypeList(MainApplication.getApplication().All_list,2);
                long endTime4 = System.currentTimeMillis(); //获取结束时间
                Dbug.e("rxffmpeg","程序运行时间4： "+(endTime4-startTime)+"ms");
                Collections.sort(MainApplication.getApplication().snapshot_list,new FileComparator());
                Collections.sort(MainApplication.getApplication().record_list,new FileComparator());
                // Called after both lists are sorted, so anything that reads them next sees their
                // final order.
                MusicControlUtils.getInstance().sedScanMsg(this);
                long endTime5 = System.currentTimeMillis(); //获取结束时间
                Dbug.e("rxffmpeg","程序运行时间5： "+(endTime5-startTime)+"ms");
            }
        }else{
            ToastUtils.show(R.string.request_permissions);
        }
        // Leaves All_list empty after each scan; it serves only as the input to the split above.
        if(MainApplication.getApplication().All_list != null && !MainApplication.getApplication().All_list.isEmpty()){
            MainApplication.getApplication().All_list.clear();
        }
    }
    /**
     * Sorts newest first. Each createTime goes through ObjectUtils.convertTolong with a fallback
     * of 0, and the two values are compared in reverse; equal times sort by name, ignoring case.
     * It uses the same rule as the fragment's comparator, so lists sorted here and there agree.
     */
    class FileComparator implements Comparator<FileInfo> {

        @Override
        public int compare(FileInfo o1, FileInfo o2) {
            long flag_v1_ctreat_time = ObjectUtils.convertTolong(o1.getCreateTime(), 0);
            long flag_v2_ctreat_time = ObjectUtils.convertTolong(o2.getCreateTime(), 0);
            int flag = Long.compare(flag_v2_ctreat_time, flag_v1_ctreat_time);
            if (flag == 0) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            } else {
                return flag;
            }
        }
    }
    /**
     * Sorts songs by ascending size. The difference is reduced to its sign: sizes 300 and 100 give
     * a diff of 200 and return 1, so the 100-byte song comes first.
     */
    class FileComparatorOnSize implements Comparator<Song> {

        public boolean equals(Object object) {
            return true;
        }

        @Override
        public int compare( Song o1,Song o2) {
            long diff = o1.getSize() - o2.getSize();
            if(diff > 0)
                return 1;
            else if(diff == 0)
                return 0;
            else
                return -1;
        }
    }

}

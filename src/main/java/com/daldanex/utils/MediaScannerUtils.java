package com.daldanex.utils;

import android.content.Context;
import android.os.Environment;

import com.daldanex.bean.Song;
import com.fh.hdutil.IConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds music files on storage by walking the folders (MP3 only: the sound the videos can take).
 */
public class MediaScannerUtils {
    public static MediaScannerUtils getInstance(Context context) {
        return new MediaScannerUtils();
    }

    /** The app's bundled songs, copied to IConstant.SD_MUSIC_PATH. */
    public List<Song> getSystemMusicData() {
        List<Song> songs = new ArrayList<>();
        addSongs(new File(IConstant.SD_MUSIC_PATH), songs);
        return songs;
    }

    /** The phone's own songs: the Music folder of external storage and its sub-folders. */
    public List<Song> getMusicData(Context context) {
        List<Song> songs = new ArrayList<>();
        addSongs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), songs);
        return songs;
    }

    private static void addSongs(File folder, List<Song> songs) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                addSongs(file, songs);
            } else if (name.toLowerCase(Locale.US).endsWith(".mp3") && file.length() > 0) {
                songs.add(new Song(name.substring(0, name.length() - 4), file.getPath(), file.length()));
            }
        }
    }
}

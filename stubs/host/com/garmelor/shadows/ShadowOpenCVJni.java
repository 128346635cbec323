/* Stand-in for the native library native-lib (openCVJni's face and palm detection): called natives only. */
package com.garmelor.shadows;

import com.nortavel.openCVJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(openCVJni.class)
public class ShadowOpenCVJni {
    /** The model files the detection loads from the folder it is given. */
    public static final String[] MODEL_FILES = {"face.prototxt", "face.caffemodel",
            "haarcascade_frontalface.xml", "palm.xml", "vandhandobjs.caffemodel", "vandhandobjs.prototxt"};

    private static int initCount;
    private static String modelFolder;
    private static boolean modelsFound;
    private static Integer model;

    /** Notes the folder and whether all six model files are in it. */
    @Implementation
    protected static synchronized void DeteFaceAndPlamInit(String path) {
        initCount++;
        modelFolder = path;
        modelsFound = true;
        for (String name : MODEL_FILES) {
            modelsFound &= new File(path, name).isFile();
        }
    }

    @Implementation
    protected static synchronized void SetModel(int type) {
        model = type;
    }

    /** How many times DeteFaceAndPlamInit ran in this sandbox. */
    public static synchronized int getInitCount() {
        return initCount;
    }

    /** The folder the last DeteFaceAndPlamInit was given, or null. */
    public static synchronized String getModelFolder() {
        return modelFolder;
    }

    /** True when the last DeteFaceAndPlamInit found all six model files. */
    public static synchronized boolean modelsFound() {
        return modelsFound;
    }

    /** The last value given to SetModel, or null when it was never called. */
    public static synchronized Integer getLastModel() {
        return model;
    }
}

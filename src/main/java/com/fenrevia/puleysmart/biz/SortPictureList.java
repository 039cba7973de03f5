/*
 * Orders paths newest first by file modification time. Each object's toString() is taken as a
 * path, and a missing file reads as time 0, so it sorts last.
 */
package com.fenrevia.puleysmart.biz;

import java.io.File;
import java.util.Comparator;

public class SortPictureList implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        String f1 = o1.toString();
        String f2 = o2.toString();
        File file1 = new File(f1);
        File file2 = new File(f2);
        if(file1.lastModified() < file2.lastModified()){
            return 1;
        }else if(file1.lastModified() == file2.lastModified()){
            return 0;
        }else{
            return -1;
        }
    }
}

package com.fenrevia.puleysmart.adapter;

import android.content.Context;

import com.fenrevia.puleysmart.model.Family;

import java.util.List;

/**
 * Family list of the family management screen: the same rows, tick and position callback as the
 * home screen's family chooser, so it reuses MainFamilyAdapter.
 */
public class FamilyManageAdapter extends MainFamilyAdapter {

    public FamilyManageAdapter(Context context, List<Family> families) {
        super(context, families);
    }
}

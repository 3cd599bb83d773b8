package com.dralezo.flobber.module.download;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dralezo.flobber.R;
import com.google.android.exoplayer2.C;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/** A dialog for selecting tracks. */
public final class TrackSelectionDialog extends DialogFragment{

    /**
     * pages and pageTypes run in parallel: pageTypes.get(i) is the track type of pages.valueAt(i).
     * SparseArray orders values by ascending key, so pageTypes must follow that same key order or
     * tab titles will mismatch.
     */
    private final SparseArray<Object> pages;
    private final ArrayList<Integer> pageTypes;

    private int titleResId;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnDismissListener dismissListener;

    public TrackSelectionDialog() {
        pages = new SparseArray<>();
        pageTypes = new ArrayList<>();
        // The instance survives configuration changes, so pages and listeners, which are never
        // written to a Bundle, are kept.
        setRetainInstance(true);
    }

    /** Returns a string label for a track type (1 audio, 2 video, 3 text). */
    private static String getTabTitle(Resources resources, int trackType) {
        // Any other type throws IllegalArgumentException, so pageTypes may only hold types that
        // isSupportedType accepts.
        switch (trackType) {
            case C.TRACK_TYPE_VIDEO:
                return resources.getString(R.string.exo_track_selection_title_video);
            case C.TRACK_TYPE_AUDIO:
                return resources.getString(R.string.exo_track_selection_title_audio);
            case C.TRACK_TYPE_TEXT:
                return resources.getString(R.string.exo_track_selection_title_text);
            default:
                throw new IllegalArgumentException();
        }
    }

    /** Returns whether a track type is supported. */
    private static boolean isSupportedType(int trackType) {
        // Must accept exactly the types getTabTitle handles.
        return trackType == C.TRACK_TYPE_VIDEO
                || trackType == C.TRACK_TYPE_AUDIO
                || trackType == C.TRACK_TYPE_TEXT;
    }

    /** Returns whether the entry at the index has tracks of a supported type. */
    private static boolean hasTracksOfType(com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo trackInfo, int index) {
        // An entry whose getTrackGroups(index) array is empty counts as having no tracks, whatever its type.
        if (trackInfo.getTrackGroups(index).length == 0) {
            return false;
        }
        return isSupportedType(trackInfo.getRendererType(index));
    }

    /** Returns whether the provided track info has one or more supported entries. */
    public static boolean hasSupportedTracks(com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo trackInfo) {
        // Returns on the first match. A trackInfo whose getRendererCount() is 0 gives false.
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            if (hasTracksOfType(trackInfo, i)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.TrackSelectionDialogThemeOverlay);
        // 0 is no resource: without a title id the dialog has no title.
        if (titleResId != 0) {
            dialog.setTitle(titleResId);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.exo_track_selection_dialog, container, false);
        TabLayout tabPanel = dialogView.findViewById(R.id.exo_track_selection_dialog_tab_panel);
        ViewPager trackSelectionPager = dialogView.findViewById(R.id.exo_track_selection_dialog_view_pager);
        Button cancelButton = dialogView.findViewById(R.id.exo_track_selection_dialog_cancel_button);
        Button okButton = dialogView.findViewById(R.id.exo_track_selection_dialog_ok_button);
        trackSelectionPager.setAdapter(new TabsAdapter(getChildFragmentManager()));
        tabPanel.setupWithViewPager(trackSelectionPager);
        // The tab strip is hidden when there are zero or one pages, for example when only video
        // tracks exist.
        tabPanel.setVisibility(pages.size() <= 1 ? View.GONE : View.VISIBLE);
        cancelButton.setOnClickListener(v -> dismiss());
        okButton.setOnClickListener(v -> {
            // The positive callback, when one is set, runs while the dialog is still showing.
            if (positiveListener != null) {
                positiveListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
            }
            dismiss();
        });
        return dialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, OK and Cancel alike, when a dismissListener is set.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    // Internal methods.

    private final class TabsAdapter extends FragmentPagerAdapter {

        public TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The cast assumes every value stored in pages is a Fragment.
            return (Fragment) pages.valueAt(position);
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            // The position indexes pageTypes directly, so it needs an entry for every page.
            return getTabTitle(getResources(), pageTypes.get(position));
        }
    }

}

/*
 * Shows each entry of the faces string array as a text cell in a grid and reports a tapped cell to
 * the registered FaceAdapter.
 */
package com.quareto.sociax.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.Yuantuan.VCHome.R;

/**
 * The panel of faces (the string-array "faces"); choosing one hands it to the FaceAdapter.
 */
public class TSFaceView extends GridView {

    /**
     * Callback given the tapped cell's position and the face string at that position.
     */
    public interface FaceAdapter {
        void doAction(int faceIndex, String faceName);
    }

    private FaceAdapter faceAdapter;

    public TSFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final String[] faces = getResources().getStringArray(R.array.faces);
        // Cells follow the array's order, so the position indexes faces directly.
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, faces));
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no FaceAdapter set, taps are ignored.
                if (faceAdapter != null) {
                    faceAdapter.doAction(position, faces[position]);
                }
            }
        });
    }

    public void setFaceAdapter(FaceAdapter faceAdapter) {
        this.faceAdapter = faceAdapter;
    }
}

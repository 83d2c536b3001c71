/*
 * Plays a fixed MP4 by launching whichever external activity handles it, after forcing the host
 * activity into landscape. Control comes back through onActivityResult, which ignores the result
 * code and data. Both that callback and onCompletion pop every entry off the back stack.
 */
package com.bralador.mobile3.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bralador.mobile3.R;

/**
 * Hands a video off to an external player and leaves the back stack when it is done.
 */
public class VideoPlayerFragment extends Fragment implements MediaPlayer.OnCompletionListener {
    private String videoUrl = "http://qa3.mobile.reutersinsider.com/video/3/2013/04/24/2_1219248_6318477907658625635.mp4";

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager manager = getFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE empties the whole back stack, not just this
        // fragment's entry.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void onCompletion(MediaPlayer mp) {
        FragmentManager manager = getFragmentManager();
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_video_player, null, true);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
        // setDataAndType replaces the data set by the constructor and adds the video/mp4 type that
        // external players can match on.
        intent.setDataAndType(Uri.parse(videoUrl), "video/mp4");
        startActivityForResult(intent, 0);
        return view;
    }
}

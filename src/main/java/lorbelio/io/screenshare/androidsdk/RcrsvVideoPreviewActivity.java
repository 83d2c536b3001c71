/*
 * Full-screen player for one video whose URL arrives in the launching intent's "videoUrl" extra,
 * with a MediaController for play, pause and seek. The URL and the playback position are saved in
 * onSaveInstanceState and read back in onCreate, so a recreated activity resumes at the same
 * millisecond offset. onStart starts playback each time the activity becomes visible. Each
 * lifecycle and touch override reports the event to InstrumentationCallbacks before calling the
 * superclass.
 */
package lorbelio.io.screenshare.androidsdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.appdynamics.eumagent.runtime.BuildInfo;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

public class RcrsvVideoPreviewActivity extends Activity {
    private String videoUrl;
    /**
     * Playback offset in milliseconds. It stays 0 on a fresh launch.
     */
    private int videoPosition = 0;

    static {
        // Sets a BuildInfo flag when the class loads. Any Throwable is swallowed, so a problem
        // here never stops the activity class from loading.
        try {
            if (!BuildInfo.appdynamicsGeneratedBuildId_c4dac3af_efed_4b35_ac5d_3c07343b0dac) {
                BuildInfo.appdynamicsGeneratedBuildId_c4dac3af_efed_4b35_ac5d_3c07343b0dac = true;
            }
        } catch (Throwable e) {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InstrumentationCallbacks.onCreateCalled(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        // A null bundle means a fresh launch, so the URL comes from the intent. Otherwise the
        // activity is being recreated and both values come from the saved state.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                videoUrl= null;
            } else {
                videoUrl= extras.getString("videoUrl");
            }
        }
        else {
            // The URL is stored as a String, which is Serializable, so getSerializable returns it
            // and the cast is valid.
            videoUrl = (String) savedInstanceState.getSerializable("videoUrl");
            videoPosition = savedInstanceState.getInt("videoPosition");
        }

        VideoView videoView = (VideoView)findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        // The controller is placed over the video view and controls its playback.
        mediaController.setAnchorView(videoView);

        mediaController.setMediaPlayer(videoView);
        Uri video = Uri.parse(videoUrl);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(video);
        // Seeks to the restored offset, or 0 on a first launch, before onStart begins playback.
        videoView.seekTo(videoPosition);

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("videoUrl", videoUrl);
        VideoView videoView = (VideoView)findViewById(R.id.videoView);
        // The current offset in milliseconds is saved, so a rotation or process restore continues
        // from the same point.
        savedInstanceState.putInt("videoPosition", videoView.getCurrentPosition());
        super.onSaveInstanceState(savedInstanceState);
    }

    protected void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
        VideoView videoView = (VideoView)findViewById(R.id.videoView);
        videoView.requestFocus();
        // Playback restarts on every onStart, for example after the user comes back from another
        // app.
        videoView.start();
    }

    public void onConfigurationChanged(Configuration configuration) {
        InstrumentationCallbacks.onConfigurationChangedCalled(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar home/up button closes the preview. The superclass still handles the item
        // afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The View parameter gives this the shape of a click handler that a layout can bind to.
     */
    public void endVideoPreviewActivity(View view) {
        finish();
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        InstrumentationCallbacks.dispatchTouchEventCalled(this, event);
        return super.dispatchTouchEvent(event);
    }

    protected void onDestroy() {
        InstrumentationCallbacks.onDestroyCalled(this);
        super.onDestroy();
    }

    protected void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    protected void onRestart() {
        InstrumentationCallbacks.onRestartCalled(this);
        super.onRestart();
    }

    protected void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    protected void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}

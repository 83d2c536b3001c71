// Stand-in for Mitek's MiSnap check-capture workflow (an outside SDK no registry serves): a device
// (camera) stand-in. It takes the same intent extras as the real workflow and at once returns a
// "still camera" capture: a JPEG of a plain check-sized picture labelled with the document type.
package com.miteksystems.misnap.misnapworkflow_UX2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

public class MiSnapWorkflowActivity_UX2 extends Activity {

    public static final String EXTRA_JOB_SETTINGS = "misnap.miteksystems.com.JobSettings";
    public static final String EXTRA_CAPTURE_MODE = "MiSnapCaptureMode";
    public static final String RESULT_CODE = "com.miteksystems.misnap.ResultCode";
    public static final String RESULT_PICTURE = "com.miteksystems.misnap.PICTURE";
    public static final String RESULT_SUCCESS_STILL_CAMERA = "SuccessStillCamera";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String docType = "Check";
        String settings = getIntent().getStringExtra(EXTRA_JOB_SETTINGS);
        if (settings != null) {
            try {
                docType = new JSONObject(settings).optString("MiSnapDocumentType", docType);
            } catch (JSONException ignored) {
            }
        }
        Intent result = new Intent();
        result.putExtra(RESULT_CODE, RESULT_SUCCESS_STILL_CAMERA);
        result.putExtra(RESULT_PICTURE, capture(docType));
        if (getIntent().hasExtra(EXTRA_CAPTURE_MODE)) {
            result.putExtra(EXTRA_CAPTURE_MODE, getIntent().getIntExtra(EXTRA_CAPTURE_MODE, 2));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /** The "camera" picture: a white check-sized image with the document type written on it. */
    private static byte[] capture(String docType) {
        Bitmap bitmap = Bitmap.createBitmap(1200, 540, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(48f);
        canvas.drawText(docType, 60f, 120f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}

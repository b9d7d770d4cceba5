/*
 * Tests the photo popover: it shows the title, comment and color it is given, and its save button
 * writes the image into Downloads only once. openPhoto stores the joined event and points the
 * image URL at a file the stub server serves. It also remembers the Downloads path where the copy
 * should land. The other tests cover a missing storage grant, a failed download and a failed
 * write.
 */
package com.valmerel.imdcf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.Host;

public class PhotoTest extends AppTest {
    private File saved;

    /**
     * Downloads is created first, and the saved file is named after the last segment of the image
     * URL.
     */
    private Activity openPhoto(String name) throws Exception {
        joinedEvent();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        saved = new File(downloads, name);
        return Host.open(new Intent(app, Act_PhotoView.class)
                .putExtra("title", "Stage")
                .putExtra("color", "%23ff0000")
                .putExtra("imageName", "https://s3.ap-northeast-2.amazonaws.com/example-bucket/event/nif2018/photo/" + name)
                .putExtra("comment", "Opening"));
    }

    @Test
    public void photoShowsItsExtrasAndSavesOnce() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity photo = openPhoto("stage.png");

        assertEquals("Stage", ((TextView) photo.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Opening", ((TextView) photo.findViewById(R.id.tv_comment)).getText().toString());
        // The "%23ff0000" extra is decoded to #ff0000, so the background is pure red.
        assertEquals(Color.RED, ((ColorDrawable) photo.findViewById(R.id.ll_layout).getBackground()).getColor());
        assertEquals(ImageView.ScaleType.MATRIX, ((ImageView) photo.findViewById(R.id.iv_photo)).getScaleType());

        // The first save downloads the image and writes the stub's bytes. The second save finds
        // the file and only reports that it is already saved.
        photo.findViewById(R.id.tv_save).performClick();
        Host.idleUntil(() -> "행사사진이 저장 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/example-bucket/event/nif2018/photo/stage.png").toPath()),
                Files.readAllBytes(saved.toPath()));

        photo.findViewById(R.id.tv_save).performClick();
        assertEquals("사진이 이미 저장 되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithoutTheStorageGrantAsksForIt() throws Exception {
        Activity photo = openPhoto("stage.png");

        // Without the grant, a save only requests the permission. The pause gives any stray write
        // time to appear before the test checks that none happened.
        photo.findViewById(R.id.tv_save).performClick();

        assertTrue(Arrays.asList(shadowOf(photo).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        Thread.sleep(300);
        assertFalse(saved.exists());
    }

    @Test
    public void failedDownloadOrWriteIsReported() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity missing = openPhoto("missing.png");
        missing.findViewById(R.id.tv_save).performClick();
        // A missing image ends with the download failure toast and with the progress bar hidden
        // again.
        Host.idleUntil(() -> "사진을 받지 못했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, missing.findViewById(R.id.pb_progress).getVisibility());

        Activity photo = openPhoto("stage.png");
        // A dangling link makes the existence check see no file, while writing through it fails
        // because its target folder does not exist. As a result, the write error dialog and the
        // failure toast both appear.
        Files.createSymbolicLink(saved.toPath(), new File(saved.getParentFile(), "gone/stage.png").toPath());
        photo.findViewById(R.id.tv_save).performClick();
        assertEquals("이미지 파일이 없습니다.", dialogMessage());
        assertEquals("사진을 받지 못했습니다.", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives JSBNativeUtils' photo calls under Robolectric and checks what reaches the native side.
 * Each call reports to the native side as log lines under the "native" tag, which handedOn and
 * saveAnswers read back. Activity results are faked through the shadow activity: the test takes
 * the intent the app started, registers bytes for the content URI it should read, and then
 * delivers the result. The scaled copy kept in the static JSBNativeUtils.CurrPhotoImg outlives a
 * test, so every test starts from a fresh launch with a cleared log and ends by releasing that
 * copy.
 */
package com.tencent.jaltalio.Utils;

import static com.tencent.jaltalio.xq.AppLaunchTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.tencent.jaltalio.xq.AppActivity;
import com.tencent.jaltalio.xq.AppLaunchTest;
import com.tencent.jaltalio.xq.QQChessHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The chess-record photo for the AI and the album save, called the way the game's JavaScript calls them. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoTest {
    /**
     * The launched activity; its shadow supplies the started intents, the granted permissions and
     * the content resolver whose registered streams hold the picked files.
     */
    private AppActivity app;

    @Before
    public void startGame() {
        app = AppLaunchTest.launch().get();
        // Cleared after launch so the lists built from the log hold only this test's messages, and
        // index 0 is this test's first call.
        ShadowLog.clear();
    }

    @After
    public void dropPhoto() {
        // Releases the kept photo so a later test cannot crop a photo it never picked; after this
        // call GetCropRectPhoto answers with an empty string.
        JSBNativeUtils.ClearPickQipuPhotot();
    }

    /** A JPEG photo, red on its left half and blue on its right. */
    private static byte[] photo(int width, int height) {
        // The bitmap is filled red first and then its right half is overwritten with blue; for
        // 1200 × 900 the blue block is 600 × 900 starting at x = 600, with a stride of width / 2
        // matching the array's row length.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        int[] blue = new int[width / 2 * height];
        Arrays.fill(blue, Color.BLUE);
        bitmap.setPixels(blue, 0, width / 2, width / 2, 0, width / 2, height);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 90 is lossy, so colours come back only near red and blue, which is why isBlue
        // tests ranges instead of exact values.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    private static Bitmap decode(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static boolean isBlue(int pixel) {
        // A blue channel above 200 with a red channel below 60 marks the right half; a
        // JPEG-shifted red pixel fails the red test.
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
    }

    /** What the native side was handed: the JPEG's size line, the path and the 416 image. */
    private static List<String> handedOn() {
        // Only lines starting with onPickPicture are kept, so other native messages cannot shift
        // the indexes the tests read.
        return logged("native").stream().filter(m -> m.startsWith("onPickPicture")).collect(Collectors.toList());
    }

    private static List<String> saveAnswers() {
        // The tests compare this list whole, so each save must report exactly once.
        return logged("native").stream().filter(m -> m.startsWith("onSaveAlbum")).collect(Collectors.toList());
    }

    /** The album app answers the pick with one of its images. */
    private void pickFromAlbum(byte[] image) {
        // The pick is started first: a result can only be delivered against the intent the app
        // itself started, taken from the shadow's queue.
        JSBNativeUtils.pickFromAlbum();
        ShadowActivity.IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(AppActivity.CODE_REQUEST_PICK_ALBUM, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The bytes are registered before receiveResult, since handling the result reads from this
        // URI.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void albumPhotoIsScaledKeptAndHandedToNative() {
        // A cancelled pick with no data must hand nothing on.
        JSBNativeUtils.pickFromAlbum();
        Intent cancelled = shadowOf(app).getNextStartedActivityForResult().intent;
        shadowOf(app).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertTrue(handedOn().isEmpty());

        // 2048 × 1536 is larger than both sizes checked below.
        pickFromAlbum(photo(2048, 1536));

        List<String> call = handedOn();
        // The byte count depends on the encoder, so only the form of this line is matched.
        assertTrue(call.get(0), call.get(0).matches("onPickPicture: true, \\d+ bytes"));
        // Only the URI's path is handed on, without its scheme or authority.
        assertEquals("onPickPicture path: /external/images/media/7", call.get(1));
        Bitmap small = decode(call.get(2).substring("onPickPicture base64: ".length()));
        // The photo is scaled to a height of 416: 2048 × 416 / 1536 = 554.67, which comes out as
        // 554.
        assertEquals(554, small.getWidth());
        assertEquals(416, small.getHeight());
        // The kept copy is scaled to a height of 1024: 2048 × 1024 / 1536 = 1365.33, which comes
        // out as 1365.
        assertEquals(1365, JSBNativeUtils.CurrPhotoImg.getWidth());
        assertEquals(1024, JSBNativeUtils.CurrPhotoImg.getHeight());

        ShadowLog.clear();
        // Without this, Robolectric's BitmapFactory returns a placeholder bitmap for any bytes;
        // with it, the text below fails to decode and the pick must report false.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        pickFromAlbum("not a photo".getBytes());
        assertEquals("onPickPicture: false, no bytes", handedOn().get(0));
    }

    @Test
    public void croppedPictureIsHandedToNative() {
        Uri cropped = Uri.parse("content://media/external/images/media/8");
        // Set by reflection to the URI the crop is read from; the result intent passed below
        // carries no data, so this field is the only source of the image.
        ReflectionHelpers.setStaticField(JSBNativeUtils.class, "CurrCropURL", cropped);
        shadowOf(app.getContentResolver()).registerInputStream(cropped, new ByteArrayInputStream(photo(300, 200)));
        JSBNativeUtils.pickPictureComplete(new Intent());

        List<String> call = handedOn();
        assertTrue(call.get(0), call.get(0).matches("onPickPicture: true, \\d+ bytes"));
        assertEquals("onPickPicture path: /external/images/media/8", call.get(1));
        // At 300 × 200 the image is under the 416 bound and comes back 300 wide, so small images
        // are not enlarged.
        assertEquals(300, decode(call.get(2).substring("onPickPicture base64: ".length())).getWidth());

        ShadowLog.clear();
        // Set again so this call does not depend on the field surviving the first one.
        ReflectionHelpers.setStaticField(JSBNativeUtils.class, "CurrCropURL", cropped);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A new stream is registered for the same URI because the first one was read to its end.
        shadowOf(app.getContentResolver()).registerInputStream(cropped, new ByteArrayInputStream("not a photo".getBytes()));
        JSBNativeUtils.pickPictureComplete(new Intent());
        assertEquals("onPickPicture: false, no bytes", handedOn().get(0));
    }

    @Test
    public void cameraPhotoIsTurnedByItsExifOrientation() throws Exception {
        // Granted before the pick, so the next started activity is the camera intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        JSBNativeUtils.pickPicture();
        ShadowActivity.IntentForResult camera = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(AppActivity.CODE_REQUEST_PICK_PICTURE, camera.requestCode);
        // The app chooses where the camera writes; the test writes the shot there itself.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The camera app writes a landscape shot taken with the phone upright.
        File shot = new File(app.getCacheDir(), "shot.jpg");
        // The shot is written to a file first because ExifInterface edits a file path here; the
        // tagged bytes are then copied to the output URI.
        Files.write(shot.toPath(), photo(2048, 1536));
        ExifInterface exif = new ExifInterface(shot.getPath());
        // ROTATE_90 makes the stored 2048 × 1536 pixels an upright 1536 × 2048 picture.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(shot.toPath()));
        }
        // The result carries no data, so the photo can only be read from the output URI the app
        // chose.
        shadowOf(app).receiveResult(camera.intent, Activity.RESULT_OK, null);

        List<String> call = handedOn();
        assertTrue(call.get(0), call.get(0).matches("onPickPicture: true, \\d+ bytes"));
        assertEquals("onPickPicture path: " + output.getPath(), call.get(1));
        Bitmap small = decode(call.get(2).substring("onPickPicture base64: ".length()));
        // Turned before scaling: 1536 × 2048 becomes 416 wide and 554 high, and the kept copy
        // becomes 1024 × 1365.
        assertEquals(416, small.getWidth());
        assertEquals(554, small.getHeight());
        assertEquals(1024, JSBNativeUtils.CurrPhotoImg.getWidth());
        assertEquals(1365, JSBNativeUtils.CurrPhotoImg.getHeight());
    }

    @Test
    public void cropRectangleOfTheKeptPhotoUntilReleased() {
        // The 1200 × 900 photo is red for x below 600 and blue from 600 on.
        pickFromAlbum(photo(1200, 900));

        // The arguments are x, y, width and height: x from 400 to 499 lies in the red half and x
        // from 1000 to 1099 in the blue half.
        Bitmap redSide = decode(JSBNativeUtils.GetCropRectPhoto(400, 100, 100, 100));
        assertEquals(100, redSide.getWidth());
        assertFalse(isBlue(redSide.getPixel(50, 50)));
        assertTrue(isBlue(decode(JSBNativeUtils.GetCropRectPhoto(1000, 700, 100, 100)).getPixel(50, 50)));

        // A 600 × 600 square inside the photo is scaled down to 416 × 416, while the 100 × 100
        // crops came back at their own size.
        Bitmap board = decode(JSBNativeUtils.GetCropRectPhoto(400, 100, 600, 600));
        assertEquals(416, board.getWidth());
        assertEquals(416, board.getHeight());
        // Here x = 1000 plus a width of 600 runs past the 1200-pixel width; the answer is 555 ×
        // 416, the shape of the whole photo at a height of 416 (1200 × 416 / 900 ≈ 555).
        Bitmap outside = decode(JSBNativeUtils.GetCropRectPhoto(1000, 0, 600, 600));
        assertEquals(555, outside.getWidth());
        assertEquals(416, outside.getHeight());

        JSBNativeUtils.ClearPickQipuPhotot();
        // After the photo is released, every crop answers with an empty string.
        assertEquals("", JSBNativeUtils.GetCropRectPhoto(0, 0, 100, 100));
    }

    @Test
    public void screenshotIsSavedToTheAlbum() throws Exception {
        // The screenshot is 2048 wide so it can be told apart in the album from the 1200-wide file
        // saved later.
        File screenshot = new File(app.getExternalCacheDir(), "external_storage_root/screenshot.jpg");
        screenshot.getParentFile().mkdirs();
        Files.write(screenshot.toPath(), photo(2048, 1536));

        JSBNativeUtils.saveImgToAlbum(screenshot.getPath());
        // Without the write permission, the save asks for it and reports false at once.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(List.of("onSaveAlbum: false"), saveAnswers());

        ShadowLog.clear();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSBNativeUtils.saveImgToAlbum(screenshot.getPath());

        assertEquals(List.of("onSaveAlbum: true"), saveAnswers());
        // The MediaStore insert carries no column values.
        assertEquals(0, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().size());
        // albumWidths decodes what the album holds, so the saved bytes are the screenshot's own.
        assertEquals(List.of(2048), albumWidths());

        ShadowLog.clear();
        // External storage is marked mounted before the SD-card path is taken from QQChessHelper.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File onSdCard = new File(QQChessHelper.getSDCardWriteablePath(), "record.jpg");
        Files.write(onSdCard.toPath(), photo(1200, 800));
        JSBNativeUtils.saveImgToAlbum(onSdCard.getPath());
        assertEquals(List.of("onSaveAlbum: true"), saveAnswers());
        // Both saves are kept; the widths are sorted, so the order of saving does not matter.
        assertEquals(List.of(1200, 2048), albumWidths());

        ShadowLog.clear();
        JSBNativeUtils.saveImgToAlbum(new File(screenshot.getParentFile(), "missing.jpg").getPath());
        // A path with no file behind it reports false.
        assertEquals(List.of("onSaveAlbum: false"), saveAnswers());
    }

    private List<Integer> albumWidths() throws Exception {
        List<Integer> widths = new ArrayList<>();
        // Only _ID is read; each row's image is reopened through its content URI and decoded for
        // its width.
        try (Cursor album = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, null, null, null)) {
            while (album.moveToNext()) {
                Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getLong(0));
                try (InputStream in = app.getContentResolver().openInputStream(saved)) {
                    widths.add(BitmapFactory.decodeStream(in).getWidth());
                }
            }
        }
        // A null comparator sorts the widths in natural ascending order.
        widths.sort(null);
        return widths;
    }
}

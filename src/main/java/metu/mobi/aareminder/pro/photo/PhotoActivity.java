package metu.mobi.aareminder.pro.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import metu.mobi.aareminder.pro.R;

/**
 * Picks the reminder's photo. It starts from the photo in "filePath", copies a picked image under
 * Reminder/Images and hands the new path back under "returnkey".
 */
public class PhotoActivity extends AppCompatActivity {
    private static final int REQUEST_PICK_IMAGE = 1;

    private String mFilePath;
    private ImageView mPhotoImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        mFilePath = getIntent().getStringExtra("filePath");
        mPhotoImage = findViewById(R.id.photo_image);
        showPhoto();

        findViewById(R.id.pick_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        findViewById(R.id.confirm_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("returnkey", mFilePath);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Named by the current time in milliseconds, as the form names its voice notes.
        File imageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Reminder/Images");
        if (!imageDir.exists())
            imageDir.mkdirs();
        File photo = new File(imageDir, System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(photo)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            mFilePath = photo.getAbsolutePath();
            showPhoto();
        } catch (IOException e) {
            Toast.makeText(this, R.string.error_sth_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    private void showPhoto() {
        if (mFilePath != null && mFilePath.length() > 0) {
            Picasso.get().load(new File(mFilePath)).into(mPhotoImage);
        }
    }
}

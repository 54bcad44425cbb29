package metu.mobi.aareminder.pro.photo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import metu.mobi.aareminder.pro.R;

/**
 * Shows the photo at "filePath" on the whole screen, or the placeholder when there is none.
 */
public class PhotoViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);

        ImageView imageView = findViewById(R.id.photo_viewer_image);
        String filePath = getIntent().getStringExtra("filePath");
        if (filePath != null && filePath.length() > 0) {
            Picasso.get().load(new File(filePath)).error(R.drawable.ic_reminder_6).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.ic_reminder_6);
        }
    }
}

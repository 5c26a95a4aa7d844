package com.zalbero.multiplephotoblender;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.zalbero.multiplephotoblender.activity.zalbero_ImageEditActivity;

/**
 * Shows the picture that the editor saved. Home finishes with RESULT_OK, which closes the editor,
 * the blend screen and the erase screen in turn; Back returns to the editor without a result.
 */
public class zalbero_SaveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zalbero_activity_save);

        ImageView savedImage = findViewById(R.id.iv_saved);
        savedImage.setImageBitmap(BitmapFactory.decodeFile(zalbero_ImageEditActivity.savedPath));

        findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
